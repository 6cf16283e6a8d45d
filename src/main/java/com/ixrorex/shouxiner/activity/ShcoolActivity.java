/*
 * An activity that only runs the base onCreate; its bind, listener and title helpers are all
 * empty.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;

public class ShcoolActivity extends ActivityBase {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    private void bindView(){}

    private void setListener(){

    }

    private void setTitle(){

    }
}

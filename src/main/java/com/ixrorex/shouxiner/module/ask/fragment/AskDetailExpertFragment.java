/*
 * Behaves as AskDetailNormalFragment except that its constructor sets the inherited mType to 1.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

public class AskDetailExpertFragment extends AskDetailNormalFragment{

    public AskDetailExpertFragment() {
        super();
        mType = 1;
    }

}

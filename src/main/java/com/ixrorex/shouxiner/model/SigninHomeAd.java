/*
 * Holds an entry with an id, an image URL and a target URI.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class SigninHomeAd implements IJsonModel {

    public int id;

    public String imgUrl;

    public String targetUri;

    public SigninHomeAd() {

    }
}

/*
 * Plain data holder with public fields and no behaviour, marked IJsonModel; it nests a
 * RedpackMetadata under redpacket and mixes strings, ints, doubles and flags.
 */
package com.ixrorex.shouxiner.interactiveclass.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.model.RedpackMetadata;

public class Metadata implements IJsonModel {
    public long message_filter;
    public long type;
    public String dst;
    public String title;
    public String uuid;
    public String from;
    public String url;
    public String uname;
    public int duration;
    public int buffer;
    public int zindex;
    public String wisid;
    public String src;
    public int probesize;
    public boolean visible;
    public String style;
    public String avatar;
    public RedpackMetadata redpacket;
    public String height;
    public boolean canChangeStyle;
    public String onExit;

    /**
     * default is a reserved word in Java and cannot name a field, so the value lives in
     * default_img and the annotation supplies the key name default.
     */
    @JsonAlias("default")
    public String default_img;
    public int share_circle_type;
    public String share_title;
    public String share_content;
    public String share_image;
    public String share_url;
    public boolean share_enable;
    public double rotateButtonY;
    public int version;
    public double videoHeightScale;
    public boolean fixedTitle;

}

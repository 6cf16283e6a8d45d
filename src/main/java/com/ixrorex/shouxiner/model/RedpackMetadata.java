package com.ixrorex.shouxiner.model;

import android.text.TextUtils;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

/**
 * Serializable JSON model naming the receiver uid, scene info text and integer scene of a red
 * pack.
 */
public class RedpackMetadata implements IJsonModel, Serializable {
    public String toUid;
    public String sceneInfo;
    public int scene;

    /**
     * True when either string is null or empty or scene is 0; for example, both strings set with
     * scene 0 still gives true.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(toUid)
                || TextUtils.isEmpty(sceneInfo) || scene == 0;
    }
}

/*
 * Upgrade description read from JSON; a custom hook turns the force and recommend flags into a
 * single upgradeLevel.
 */
package com.ixrorex.shouxiner.model;

import android.text.TextUtils;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonCustomFill;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 升级信息
 */
@JsonCustomFill
public class UpgradeInfo implements Serializable, IJsonModel {
	public static final int UPGRADE_LEVEL_NORMAL = 0;
	public static final int UPGRADE_LEVEL_RECOMMEND = 1;
	public static final int UPGRADE_LEVEL_FORCE = 2;
	/** 升级标题 */
	public String title;
	/** 升级内容 */
	public String content;
	/** 版本 */
	public String version;
	/** 是否最后版本 */
	public boolean isLastVer;
	/** 下载地址 */
	public String url;

	public int upgradeLevel;

	/**
	 * True whenever url is non-null and non-empty; upgradeLevel is not consulted.
	 */
	public boolean hasUpgrade() {
		return !TextUtils.isEmpty(url);
	}
	
	
	
	private void onAfterFillJsonModel(JSONObject json) {
		Boolean recommend = json.optBoolean("recommend");
        // force outranks recommend, and missing keys read as false: force and recommend both true
        // give 2, recommend alone gives 1, neither gives 0.
        if (Boolean.valueOf(json.optBoolean("force"))) {
        	this.upgradeLevel = UPGRADE_LEVEL_FORCE;
        }else if (recommend) {
        	this.upgradeLevel = UPGRADE_LEVEL_RECOMMEND;
        }else {
        	this.upgradeLevel = UPGRADE_LEVEL_NORMAL;
        }
    }

}

/*
 * Verification question model: an id with captcha URL and image fields, Serializable.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

/** 验证问题 */
public class VerifyInfo implements IJsonModel, Serializable {
	public long id;
	public String captchaUrl;
	public String captchaImg;
}

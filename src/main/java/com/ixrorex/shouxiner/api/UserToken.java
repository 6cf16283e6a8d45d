package com.ixrorex.shouxiner.api;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

import java.io.Serializable;

/**
 * OAuth 登录(/api/login)返回的令牌
 */
public class UserToken implements IJsonModel, Serializable {
	private static final long serialVersionUID = 1L;

	@JsonAlias("access_token")
	public String accessToken;
	@JsonAlias("refresh_token")
	public String refreshToken;
	@JsonAlias("expires_in")
	public long expiresIn;
}

/*
 * Lazily created singleton over a ConfigFileBase store at "cache_config". It holds cached banner,
 * ad-page and system-service strings, plus an ad image URL and its expiry timestamp. Each getter
 * returns an empty string or 0 when nothing was stored. The constructor calls init() before any
 * property is read or written.
 */
package com.ixrorex.shouxiner.util;

import com.ixrorex.common.ConfigFileBase;

public class CacheUtil extends ConfigFileBase{

	public static final String BANNER_CACHE_KEY = "banner_key";//banner列表缓存
	public static final String AD_CACHE_KEY = "ad_key";//广告页
	public static final String SERVICE_CACHE_KEY = "service_key";//系统服务
	
	private static final String AD_IMAGE_URL = "ad_image_url"; //广告图片
	private static final String AD_IMAGE_EXPIRETS = "ad_image_expireTs"; //广告图片过期时间

	/**
	 * Public field; getInstance creates the instance only while this is still null.
	 */
	public static CacheUtil mInstance;

	public static CacheUtil getInstance() {
		if (mInstance == null) {
			mInstance = new CacheUtil();
		}
		return mInstance;
	}

	private CacheUtil() {
		init();
	}
	
	public void setBannerCache(String cache){
		setProperty(BANNER_CACHE_KEY, cache);
	}
	
	public String getBannerCache(){
		return getProperty(BANNER_CACHE_KEY, "");
	}
	
	public void setAdCache(String cache){
		setProperty(AD_CACHE_KEY, cache);
	}
	
	public String getAdCache(){
		return getProperty(AD_CACHE_KEY, "");
	}
	
	public void setServiceCache(String cache){
		setProperty(SERVICE_CACHE_KEY, cache);
	}
	
	public String getServiceCache(){
		return getProperty(SERVICE_CACHE_KEY, "");
	}

	@Override
	protected String getConfigFilePath() {
		return "cache_config";
	}

	public boolean isEnable() {
		return true;
	}

	
	public void setAdUrl(String url){
		setProperty(AD_IMAGE_URL, url);
	}
	
	public String getAdUrl(){
		return getProperty(AD_IMAGE_URL, "");
	}
	
	public void setAdExpireTs(long ts){
		setProperty(AD_IMAGE_EXPIRETS, ts);
	}
	
	public long getAdExpireTs(){
		// The cast makes the default a long 0, so a missing value reads as zero.
		return getProperty(AD_IMAGE_EXPIRETS,(long) 0);
	}
}

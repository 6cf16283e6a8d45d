package com.lanratix.shouxinparent.json;

import com.lanratix.bean.Result;

/**
 * 活动广告配置（adbox.json）
 */
public class Ad extends Result {
}

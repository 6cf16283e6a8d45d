/*
 * Rebuilds a given URL with Uri.Builder and appends integer theme settings (padding, font size,
 * font color) as extra query parameters under short fixed keys. Each add method returns the same
 * instance so calls can be chained, and build or toString renders the accumulated URL.
 */
package com.ixrorex.shouxiner.util;

import android.net.Uri;

/**
 * 主题token小工具，用于拼接主题URL专用的。
 */
public class ThemeURL
{
    //主题内边距。top right bottom left为上右下左
    public static final String THEME_SETTING_PADDING_TOP = "_tpt";
    public static final String THEME_SETTING_PADDING_RIGHT = "_tpr";
    public static final String THEME_SETTING_PADDING_BOTTOM = "_tpb";
    public static final String THEME_SETTING_PADDING_LEFT = "_tpl";

    /**
     * Key for a single padding value, kept separate from the four per-side keys above.
     */
    public static final String THEME_SETTING_PADDING = "_tp";

    //字号
    public static final String THEME_SETTING_FONT_SIZE = "_fs";
    //前景色
    public static final String THEME_SETTING_FONT_COLOR = "_fc";

    private Uri.Builder builder;

    /**
     * 给一个URL，复制其scheme、path、query参数和authority
     * @param url 原始URL
     */
    public ThemeURL(String url) {
        // Query names come from a set and getQueryParameter returns only the first value, so a
        // name repeated in the input keeps just its first value in the copy.
        builder = new Uri.Builder();
        Uri uri = Uri.parse(url);
        builder.scheme(uri.getScheme());
        builder.path(uri.getPath());

        for (String query: uri.getQueryParameterNames()) {
            builder.appendQueryParameter(query, uri.getQueryParameter(query));
        }

        builder.authority(uri.getAuthority());
    }

    /**
     * 添加主题设置属性
     *
     * @param settingName 参数名
     * @param value 参数值
     */
    public ThemeURL addThemeIntSetting(final String settingName, final int value)
    {
        // Appends rather than replaces, so setting the same key twice yields two entries; the int
        // is written as a decimal string, e.g. addFontColor(0xFF000000) adds "_fc=-16777216".
        builder.appendQueryParameter(settingName, "" + value);
        return this;
    }

    /**
     * 添加主题设置padding值， static常量定义在上面
     */
    public ThemeURL addPaddingTop(final int value)
    {
        return addThemeIntSetting(THEME_SETTING_PADDING_TOP, value);
    }

    public ThemeURL addPaddingRight(final int value)
    {
        return addThemeIntSetting(THEME_SETTING_PADDING_RIGHT, value);
    }

    public ThemeURL addPaddingBottom(final int value)
    {
        return addThemeIntSetting(THEME_SETTING_PADDING_BOTTOM, value);
    }

    public ThemeURL addPaddingLeft(final int value)
    {
        return addThemeIntSetting(THEME_SETTING_PADDING_LEFT, value);
    }

    public ThemeURL addPadding(final int value)
    {
        return addThemeIntSetting(THEME_SETTING_PADDING, value);
    }

    public ThemeURL addFontSize(final int value)
    {
        return addThemeIntSetting(THEME_SETTING_FONT_SIZE, value);
    }

    public ThemeURL addFontColor(final int value)
    {
        return addThemeIntSetting(THEME_SETTING_FONT_COLOR, value);
    }


    /**
     * 打包生产URL
     */
    public String build(){
        // Renders scheme, authority, path and every appended parameter as one encoded string.
        return builder.toString();
    }

    @Override
    public String toString()
    {
        return build();
    }
}

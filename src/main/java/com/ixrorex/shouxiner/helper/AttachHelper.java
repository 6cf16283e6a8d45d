package com.ixrorex.shouxiner.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.ScreenUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件附件帮助方法
 */
public class AttachHelper {

    /**
     * Group 0 is the whole prefix up to and including the 50-character code and its trailing "..".
     * Anything after that is outside the match. Only hosts of the form att<digits>.<label>.example
     * qualify.
     */
    private static Pattern mUrlPattern = Pattern.compile("^https?://att\\d+\\.([^.]+)\\.example/attachment/get/([^/]{50}\\.\\.)");

    /**
     * 根据后缀获取文件文件附件地址
     */
    private static String getUrlByExt(String url, String ext) {
        // Empty input yields "". Strings that do not start with http, or do not match the pattern,
        // come back unchanged. On a match any existing suffix is replaced, so .../get/<code>../raw
        // with ext small becomes .../get/<code>../small.
        if (TextUtils.isEmpty(url)) return "";
        if (!url.startsWith("http")) return url;
        Matcher matcher = mUrlPattern.matcher(url);
        if (!matcher.find()) return url;
        return matcher.group(0) + "/" + ext;
    }

    /**
     * 判断是否为文件附件地址
     */
    public static boolean isAttachUrl(String url) {
        // The http prefix check is only a quick filter; the pattern makes the decision.
        if (TextUtils.isEmpty(url)) return false;
        if (!url.startsWith("http")) return false;
        return mUrlPattern.matcher(url).find();
    }

    /**
     * 从附件地址中获取文件ID
     */
    public static String getFileId(String url) {
        if (TextUtils.isEmpty(url)) return "";
        if (!url.startsWith("http")) return "";
        Matcher matcher = mUrlPattern.matcher(url);
        if (!matcher.find()) return "";
        return matcher.group(1);
    }

    public static String getRawUrl(String url) {
        return getUrlByExt(url, "raw");
    }

    public static String getMetaDataUrl(String url) {
        return getUrlByExt(url, "metadata");
    }

    public static String getLogo1Url(String url) {
        return getUrlByExt(url, "logo1");
    }

    public static String getLogo2Url(String url) {
        return getUrlByExt(url, "logo2");
    }

    public static String getLogo3Url(String url) {
        return getUrlByExt(url, "logo3");
    }

    public static String getLogo4Url(String url) {
        return getUrlByExt(url, "logo4");
    }

    public static String getLogomUrl(String url) {
        return getUrlByExt(url, "logom");
    }

    public static String getBLogoUrl(String url) {
        return getUrlByExt(url, "blogo");
    }

    /**
     * Requests the bpic variant, which getImageUrlAuto uses for the 721 to 1080 width band.
     */
    public static String getbpicmUrl(String url) {
        return getUrlByExt(url, "bpic");
    }

    public static String getSmallUrl(String url) {
        return getUrlByExt(url, "small");
    }

    public static String getMiddleUrl(String url) {
        return getUrlByExt(url, "middle");
    }

    public static String getBigUrl(String url) {
        return getUrlByExt(url, "big");
    }

    public static String getSlideUrl(String url) {
        return getUrlByExt(url, "slide");
    }

    public static String getBbannerUrl(String url) {
        return getUrlByExt(url, "bbanner");
    }

    public static String getMbannerUrl(String url) {
        return getUrlByExt(url, "mbanner");
    }

    public static String getSbannerUrl(String url) {
        return getUrlByExt(url, "sbanner");
    }

    public static String getWlogoUrl(String url) {
        return getUrlByExt(url, "wlogo");
    }

    public static String getGlogoUrl(String url) {
        return getUrlByExt(url, "glogo");
    }

    public static String getMlogoUrl(String url) {
        return getUrlByExt(url, "mlogo");
    }

    public static String getMmlogoUrl(String url) {
        return getUrlByExt(url, "mmlogo");
    }

    public static String getMblogoUrl(String url) {
        return getUrlByExt(url, "mblogo");
    }

    public static String getMmpicUrl(String url) {
        return getUrlByExt(url, "mmpic");
    }

    public static String getMbpicUrl(String url) {
        return getUrlByExt(url, "mbpic");
    }

    public static String getPreviewUrl(String url) {
        return getUrlByExt(url, "preview");
    }

    public static String getMp4Url(String url) {
        return getUrlByExt(url, "mp4");
    }

    public static String getMp3Url(String url) {
        return getUrlByExt(url, "mp3");
    }

    public static String getAmrUrl(String url) {
        return getUrlByExt(url, "amr");
    }

    public static String geHonorUrl(String url) {
        return getUrlByExt(url, "medal");
    }

    public static final String IMAGE_LOC_ONE = "image_one";

    public static String getImageUrl(String url, String loc) {
        return getUrlByExt(url, getImageExt(loc));
    }

    public static String getImageExt(String loc) {
        // A switch on a String throws NullPointerException when loc is null, so loc must be
        // non-null. Every path falls back to mlogo, except a usable first entry of R.array.test1.
        switch (loc) {
            case IMAGE_LOC_ONE:
                if (App.getInstance() != null) {
                    String[] list = App.getInstance().getResources().getStringArray(R.array.test1);
                    if (list != null && list[0] != null)
                        return list[0];
                }
                return "mlogo";
            default:
                return "mlogo";
        }
    }

    /**
     * 获取附件辨析码（50个字符）
     */
    public static String getAttachUri(String url) {
        if (TextUtils.isEmpty(url)) return "";
        if (!url.startsWith("http")) return url;
        // Only URLs ending in ".." or "./" are cut. The result is everything after the first
        // /get/, which is the 50-character code plus its trailing characters.
        if (!url.endsWith("..") && !url.endsWith("./")) return url;
        return url.substring(url.indexOf("/get/") + "/get/".length());
    }

    /**
     * 配置图片显示
     */
    public static String getImageUrlAuto(Context context,String attImageUrl){
        // Width bands are: above 1920 raw, 1081 to 1920 big, 721 to 1080 bpic, 641 to 720 middle,
        // and 640 or below small. A width of exactly 1080 therefore gets bpic.
        int screenWidth = ScreenUtil.getScreenWidthCache(context);
        if (screenWidth > 1920) {
            return AttachHelper.getRawUrl(attImageUrl);
        } else if (screenWidth > 1080) {
            return AttachHelper.getBigUrl(attImageUrl);
        } else if (screenWidth > 720) {
            return AttachHelper.getbpicmUrl(attImageUrl);
        } else if (screenWidth > 640) {
            return AttachHelper.getMiddleUrl(attImageUrl);
        } else {
            return AttachHelper.getSmallUrl(attImageUrl);
        }

    }

}

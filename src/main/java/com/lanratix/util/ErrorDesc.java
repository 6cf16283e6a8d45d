/*
 * Maps numeric result codes to Chinese user messages about file uploads, phone-number binding and
 * general failure.
 */
package com.lanratix.util;

public class ErrorDesc {
    public static final int SUCCESS = 0;
    public static final int FORMAT_ERROR = 1401;
    public static final int UPPERBOUND_LIMIT = 1402;
    public static final int COUNT_LIMIT = 1403;
    public static final int SIMILAR = 1404;
    public static final int ALREADY_BIND_PHONE = 1500;
    public static final int ERROR_BIND_CODE = 1501;
    public static final int INVALID_BIND_CODE = 1504;
    public static final int UPLOAD_FAILED = 1400;
    public static final int FAILED = 404;


    /**
     * Unlisted codes, SUCCESS (0) included, fall to the default branch and return the
     * unknown-error text. Only the listed failure codes get a specific message.
     */
    public static String getErrorDesc(int code) {
        String ret;
        switch (code) {
            case FORMAT_ERROR:
                ret = "文件格式不正确";
                break;
            case UPPERBOUND_LIMIT:
                ret = "文件大小超限";
                break;
            case COUNT_LIMIT:
                ret = "文件个数超限";
                break;
            case UPLOAD_FAILED:
                ret = "文件上传失败";
                break;
            case FAILED:
                ret = "操作失败";
                break;
            case SIMILAR:
                ret = "此文件已经上传过";
                break;
            case ALREADY_BIND_PHONE:
                ret = "手机号已绑定其他用户";
                break;
            case ERROR_BIND_CODE:
                ret = "手机验证码不正确";
                break;
            case INVALID_BIND_CODE:
                ret = "手机验证码已过期";
                break;
            default:
                ret = "未知错误";
                break;
        }
        return ret;
    }
}

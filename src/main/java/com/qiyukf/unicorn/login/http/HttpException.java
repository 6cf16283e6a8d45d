package com.qiyukf.unicorn.login.http;

/**
 * 请求失败：code 为 HTTP 状态码，或 408（发送失败）、204（读取响应失败）
 */
public class HttpException extends Exception {

    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}

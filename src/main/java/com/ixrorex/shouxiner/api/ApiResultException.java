/*
 * Unchecked exception carrying an API result code and message, plus a showMsg flag. The
 * constructors without the flag set it to true.
 */
package com.ixrorex.shouxiner.api;

public class ApiResultException extends RuntimeException {

    public int resultCode;

    public String resultMsg;

    public boolean showMsg;

    /**
     * Copies the code and message from the result; every constructor ends in the three-argument
     * one.
     */
    public ApiResultException(ApiResult result, boolean showMsg) {
        this(result.resultCode, result.resultMsg, showMsg);
    }

    public ApiResultException(ApiResult result) {
        this(result.resultCode, result.resultMsg);
    }

    public ApiResultException(int resultCode, String resultMsg) {
        this(resultCode, resultMsg, true);
    }

    public ApiResultException(int resultCode, String resultMsg, boolean showMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.showMsg = showMsg;
    }
}

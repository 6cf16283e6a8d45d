/*
 * Holds the status that every API response carries: resultCode, where RESULT_CODE_SUCCEED (0)
 * means success, resultMsg and a timestamp, aliased as errno, error and ts.
 */
package com.ixrorex.shouxiner.api;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

public class ApiResult implements IJsonModel {

    public static final int RESULT_CODE_SUCCEED = 0;

    public static final int RESULT_CODE_NO_RESULT = -99;

    public ApiResult() {
        resultCode = -1;
        resultMsg = "unknown";
    }

    /**
     * A null message falls back to "unknown", as in the no-argument constructor, so resultMsg is
     * not null after construction.
     */
    public ApiResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        if (resultMsg != null)
            this.resultMsg = resultMsg;
        else
            this.resultMsg = "unknown";
    }

    @JsonAlias("errno")
    public int resultCode;

    @JsonAlias("error")
    public String resultMsg;

    @JsonAlias("ts")
    public long timestamp;

}

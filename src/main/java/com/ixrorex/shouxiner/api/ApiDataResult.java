/*
 * Extends the API status with list and page totals and a typed data payload.
 */
package com.ixrorex.shouxiner.api;

import com.ixrorex.shouxiner.json.JsonIgnore;

public class ApiDataResult<T> extends ApiResult {

    public int totalListCount;
    public int totalPageCount;

    /**
     * AppClient fills this separately, after mapping the status and totals.
     */
    @JsonIgnore
    public T data;

}

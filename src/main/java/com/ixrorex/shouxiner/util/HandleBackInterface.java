/*
 * Contract for a component that may handle a back press before its host does.
 */
package com.ixrorex.shouxiner.util;

public interface HandleBackInterface {

    /**
     * 返回true 表示Fragment已经处理了回退事件  否则Fragment没有处理
     */
    boolean onBackPressed();
}

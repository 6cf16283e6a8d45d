package com.ixrorex.shouxiner.view.listviewfilter;

import android.view.View;

/**
 * IPinnedHeader
 * @ClassName: IPinnedHeader 
 */
public interface IPinnedHeader {
    
    /**
     * 不显示Header
     */
    int PINNED_HEADER_GONE = 0;
    
    /**
     * Header显示
     */
    int PINNED_HEADER_VISIBLE = 1;
    
    /**
     * Header往上顶
     */
    int PINNED_HEADER_PUSHED_UP = 2;
    
    /**
     * 配置悬浮Header
     * @param header
     * @param alpha
     */
    void configurePinnedHeader(View header, int alpha);
    
    /**
     * 通过position取得Pinned Header的状态
     * @param position
     * @return
     */
    int getPinnedHeaderState(int position);
}

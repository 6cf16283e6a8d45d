/*
 * Basic web container controls; setTitleBarVisible replies through the callback it is given.
 */
package com.lanratix.shouxinparent.biz.shouxiner;
import com.ixrorex.shouxiner.scheme.shouxiner.FunctionResult;

public interface IWebViewContainer {
    public void close(String cmdSeq);

    public void setTitleBarVisible(String cmdSeq, Boolean isVisible, IAsyncComplete<FunctionResult> onComplete);
}

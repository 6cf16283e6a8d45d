package com.lanratix.shouxinparent.biz.shouxiner;

public interface IWebViewContainer {
    public void close(String cmdSeq);

    public void setTitleBarVisible(String cmdSeq, Boolean isVisible, IAsyncComplete<FunctionResult> onComplete);
}

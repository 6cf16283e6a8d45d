/*
 * Declares what a web view host must provide: title bar text and visibility, closing, and live
 * video playback, each targeted by a container string.
 */
package com.ixrorex.shouxiner.scheme.shouxiner;

import com.ixrorex.common.IAsyncComplete;

public interface IWebViewContainer {
    void setTitleBarText(String container, String titleText, IAsyncComplete<FunctionResult> c);
    void setTitleBarVisible(String container, Boolean titleBarVisible, IAsyncComplete<FunctionResult> c);
    void close(String container);
    void playLiveVideo(String videourl, String container, IAsyncComplete<FunctionResult> c);
}

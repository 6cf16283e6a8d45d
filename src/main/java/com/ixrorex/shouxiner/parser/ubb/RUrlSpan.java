/*
 * A clickable link span that, on tap, hands its URL to the scheme handler along with a home-page
 * title, first wrapping http and https addresses in an in-site web view address. When drawn it
 * never underlines, and it paints a background only while the pressed flag is set; callers set
 * that flag through setPressed and it is read at draw time.
 */
package com.ixrorex.shouxiner.parser.ubb;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

import java.util.HashMap;

public class RUrlSpan extends URLSpan implements View.OnClickListener,IUbbObject {
    private boolean mIsPressed;

    public RUrlSpan(String url) {
        super(url);

    }

    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;
    }

	@Override
	public void setArgs(String[] args) {
		
	}

	@Override
	public void onClick(View v) {
		String url = getURL();

        // A null or empty URL makes a tap do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("title", Resource.getResourceString(R.string.select_recommendto_activity_homepage));
		String lowerUrl;
		if (url != null)
			lowerUrl = url.toLowerCase();
		else
			lowerUrl = "";
		// 外部链接经站内页面打开
		if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
			url = "https://www.webapp.example/webview/outsite?url=" + url;
		}

        SchemeParserManager.showScheme(v.getContext(), url, params);
	}

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        //去掉下划线
        ds.setUnderlineText(false);
        // An opaque ARGB background while pressed; 0 leaves the background transparent.
        ds.bgColor = mIsPressed ? 0xFFFFE4D2 : 0;
    }
}

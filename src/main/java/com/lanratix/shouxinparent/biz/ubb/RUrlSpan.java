package com.lanratix.shouxinparent.biz.ubb;

import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.lanratix.shouxinparent.biz.activity.WebViewActivity;
import com.lanratix.shouxinparent.biz.shouxiner.ShouxinerParserImpl;

public class RUrlSpan extends URLSpan implements View.OnClickListener , IUbbObject{
	public RUrlSpan(String url) {
		super(url);
	}

	public void onClick(View v) {
        String url = this.getURL();
        // A null or empty URL makes the click do nothing.
        if (TextUtils.isEmpty(url)) {
			return;
		}
        if (url.startsWith("shouxiner://")) {
			ShouxinerParserImpl parser = new ShouxinerParserImpl();
			parser.execute(url);
		} else if (url.startsWith("http")) {
			Intent intent = new Intent(v.getContext(), WebViewActivity.class);
			// The new-task flag lets startActivity work when the view's context is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("webview_title", "示例网");
			intent.putExtra("webview_url", url);
			v.getContext().startActivity(intent);
		}
	}
	
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

	/**
	 * Arguments are ignored; the span keeps only the URL passed to its constructor.
	 */
	public void setArgs(String[] values) {
		//do nothing
	}
}

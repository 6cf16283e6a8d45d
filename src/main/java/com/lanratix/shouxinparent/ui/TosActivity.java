/*
 * Shows the terms of service: a WebView loads the URL from the tos_url string resource, under a
 * fixed title, with an up button in the action bar.
 */
package com.lanratix.shouxinparent.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanratix.shouxinparent.R;

public class TosActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tos);
		setTitle("用户协议");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(getString(R.string.tos_url));
	}

}

/*
 * Screen for trying out rich text and image loading. It fills an EditText with a string carrying
 * an image span and a link span, logs the plain text of an HTML link, and loads a remote image
 * into an ImageView when the button is tapped.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;

public class TestActivity extends ActivityBase
{
	private static final String TAG = TestActivity.class.getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		EditText et = (EditText) findViewById(R.id.et);
		
		et.setMovementMethod(RichTextMovementMethod.getInstance());
		
		String content = "go[url=https://www.abc.com]我是链接[/url]..";
		SpannableString spannableString = new SpannableString(content);
		// Span bounds index the raw string with an exclusive end: 2 to 7 covers "[url=", which is
		// drawn as the drawable in place of that text.
		spannableString.setSpan(new ImageSpan(this, R.drawable.button_add, ImageSpan.ALIGN_BASELINE), 2, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// 8 to 13 covers "ttps:", so the link sits on those five characters and points to its own
		// URL, not to the one written in the text.
		spannableString.setSpan(new URLSpan("https://www.baidu.com/"), 8, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		
		
		Spanned t = Html.fromHtml("<a href=\"https://www.abc.com\">click</a>");
		// toString drops the markup, so only the anchor text "click" is logged.
		Log.d(TAG, t.toString());
		
		et.setText(spannableString);
		
		Button btn = (Button)findViewById(R.id.btnOk);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ImageManager.displayImageByCutBlank("https://att1.files.example/attachment/get/F001b3cAAObyCQaqLwpVAAFwbmcguXXarlIJAges50-qCdTCZw../raw", (ImageView)findViewById(R.id.imgView), 0, 0);
			}
		});
	}
}

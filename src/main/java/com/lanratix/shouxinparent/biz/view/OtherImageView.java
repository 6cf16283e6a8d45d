package com.lanratix.shouxinparent.biz.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lanratix.shouxinparent.biz.api.AttachFetch;

import java.io.File;

/**
 * 文件类附件：点击后下载（AttachFetch 类型 200）并用系统里能打开它的应用打开
 */
public class OtherImageView extends SquareImageView implements View.OnClickListener {
	private String url;
	private final Handler mHandler = new Handler();

	public OtherImageView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public OtherImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public OtherImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	void setDataSource(String url) {
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		if (url == null) {
			return;
		}
		AttachFetch fetcher = new AttachFetch();
		fetcher.setmFinishedListener(new AttachFetch.OnDownloadResultListener() {
			@Override
			public void onSuccess(final String localpath) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						open(localpath);
					}
				});
			}

			@Override
			public void onFailed() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		fetcher.beginDownloadAttachment(url, 200);
	}

	private void open(String localpath) {
		File file = new File(localpath);
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getContext(), "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}

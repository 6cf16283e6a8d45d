package com.lanratix.common.view.multiselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 多选图片的第一步：列出手机里的相册，选一个相册后进入 ImageGridActivity 选图，
 * 选好的路径（EXTRA_IMAGE_LIST）原样返回给调用者
 */
public class MultiPictureSelectActivity extends Activity {
	private static final int REQUEST_PICK_IN_BUCKET = 1;

	private List<ImageBucket> mBuckets;
	private int mMaxSelectCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("相册");
		mMaxSelectCount = getIntent().getIntExtra(ImageGridActivity.EXTRA_MAX_SELECT_COUNT, 9);

		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		mBuckets = helper.getImagesBucketList(true);

		List<String> names = new ArrayList<String>();
		for (ImageBucket bucket : mBuckets) {
			names.add(bucket.bucketName + "（" + bucket.count + "）");
		}
		ListView listView = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText("没有找到图片");
		listView.setEmptyView(empty);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MultiPictureSelectActivity.this, ImageGridActivity.class);
				intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST,
						(Serializable) new ArrayList<ImageItem>(mBuckets.get(position).imageList));
				intent.putExtra(ImageGridActivity.EXTRA_MAX_SELECT_COUNT, mMaxSelectCount);
				startActivityForResult(intent, REQUEST_PICK_IN_BUCKET);
			}
		});
		setContentView(listView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IN_BUCKET && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}

/*
 * Lets the user pick up to a caller-given number of images from a grid and returns their paths.
 * onCreate reads the item list and the limit from the launching intent, then builds the grid
 * through ImageGridAdapter and sets up the title bar. The adapter reports each selection change
 * through a callback, which adds or removes a 50 dp thumbnail in a horizontal strip keyed by image
 * path. When the limit blocks a new pick, the adapter posts message 0 to mHandler. The confirm
 * button returns the adapter's ordered path list as a string array with RESULT_OK and finishes;
 * with nothing picked it does nothing.
 */
package com.lanratix.common.view.multiselect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanratix.common.R;
import com.lanratix.shouxinparent.biz.view.TitleView;

import java.util.HashMap;
import java.util.List;

public class ImageGridActivity extends Activity {

    /**
     * Key used both for the incoming serialized ImageItem list and for the outgoing string array
     * of chosen paths.
     */
    public static final String EXTRA_IMAGE_LIST = "com.lanratix.imagelist";

    /**
     * Key for the selection limit; when absent, max stays 0 and every tap on an unselected image
     * only shows the limit toast.
     */
    public static final String EXTRA_MAX_SELECT_COUNT = "com.lanratix.maxSelectCount";
    private ProgressDialog mProgressDialog;

    private List<ImageItem> dataList;

	private GridView gridView;

	private ImageGridAdapter adapter;

	private AlbumHelper helper;
	private LinearLayout selectedImageLayout;

	private int max = 0;
	/**
	 * Maps each selected image path to its thumbnail view in the strip, so deselection can find
	 * and remove the right view.
	 */
	private HashMap<String,ImageView> selected = new HashMap<String,ImageView>();

	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
	public void showProcessDialog(int messageResId){

		String message = getString(messageResId);
		showProcessDialog(message);
	}
	/**
	 * Any dialog still showing is dismissed first, so only one spinner is visible and the field
	 * always points at the newest one; it is not cancelable, so it stays until
	 * dismissProcessDialog runs.
	 */
	public void showProcessDialog(String message){
		if(mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {

				if (mProgressDialog.getWindow() != null) {
					mProgressDialog.dismiss();
				}
			}
		}
		ProgressDialog dialog =  new ProgressDialog(this);
		mProgressDialog = dialog;
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * Errors from dismissing are printed and swallowed, and the reference is cleared either way,
	 * so a later call does nothing.
	 */
	public void dismissProcessDialog(){
		if(mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				if(mProgressDialog.getWindow() != null){
					try{
						mProgressDialog.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		mProgressDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hkcomm_image_grid);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// Must run before initView, which reads dataList.size() and hands the list and max to the
		// adapter.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		max=getIntent().getIntExtra(EXTRA_MAX_SELECT_COUNT,0);


        initView();

		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mTitleBar.setTitle("选择图片");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
		// Closes the screen only when at least one path is selected; the array keeps the order in
		// which images were picked.
		mTitleBar.setRightButton("确定", new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View button) {
				if(adapter.getImagesPath()!=null && adapter.getImagesPath().size()>0){
					String[] ret  = adapter.getImagesPath().toArray(new String[0]);
					Intent data = new Intent();

					Bundle bundle = new Bundle();
					bundle.putStringArray(EXTRA_IMAGE_LIST,ret);
					data.putExtras(bundle);
					ImageGridActivity.this.setResult(RESULT_OK,data);
					ImageGridActivity.this.finish();
				}
			}
		});

		// The back arrow finishes without setting a result.
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,
				new TitleView.OnButtonClickListener() {
					@Override
					public void onClick(View button) {
						ImageGridActivity.this.finish();
					}
				});
	}

	/**
	 * Rounds to the nearest pixel: at density 2.0, 50 dp gives 50*2+0.5 = 100.5, truncated to 100;
	 * at 1.5 it gives 75.5, so 75.
	 */
	public  int dip2px(Context context,float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private TitleView mTitleBar;

	/**
	 * UI OPERATION
	 */
	private void initView() {

		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		selectedImageLayout.setGravity(Gravity.CENTER_VERTICAL);

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// With more than 12 images the grid fills from the bottom, so 13 or more items open
		// showing the end of the list.
		if (dataList.size()>12) {
			gridView.setStackFromBottom(true);
		} else {
			gridView.setStackFromBottom(false);
		}

		adapter = new ImageGridAdapter(ImageGridActivity.this, dataList,mHandler,max);
		gridView.setAdapter(adapter);
		// The count callback is left empty; the strip of chosen images is driven only by the
		// selection callback below.
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
			}
		});

		adapter.setImageViewSelectedCallback(new ImageGridAdapter.ImageViewSelectedCallback() {
			@Override
			public void onSelected(String path, Bitmap bp, boolean select) {
				if (select) {//add
					// Inflated without a parent, so layout params are set by hand: 50 dp square,
					// vertically centred, 5 px left margin.
					ImageView iv =(ImageView) LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.hkcomm_choose_imageview,null,false);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dip2px(ImageGridActivity.this,50), dip2px(ImageGridActivity.this, 50));
					param.gravity = Gravity.CENTER_VERTICAL;
					param.setMargins(5,0,0,0);
					iv.setLayoutParams(param);
					iv.setImageBitmap(bp);
					selected.put(path,iv);
					selectedImageLayout.addView(iv);

				} else {//remove
					// Removal is by path; a path with no strip view is ignored.
					ImageView iv = selected.get(path);
					if (iv != null ) {
						selected.remove(path);
						iv.setImageBitmap(null);
						selectedImageLayout.removeView(iv);
					}
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rebinds the visible cells so their selection marks match each item's flag.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Receives message 0 from the adapter when a new pick would go past max, and shows how many
	 * images are allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
                case 0:
				Toast.makeText(ImageGridActivity.this, "最多选择"+Integer.toString(max)+"张图片", 400).show();
					break;

				default:
					break;
			}
		}
	};
}

/*
 * Shows a service account's published messages as a list of cards. onCreate reads the account and
 * an optional chat target from the intent extras, then MyAsyncTask fetches a ServeBean while a
 * spinner dialog is shown. When a chat target is given, it requests the messages found in that
 * target's recent direct history and marks them read; otherwise it requests the account's latest
 * messages. onPostExecute orders the returned groups newest first and hands them to setList, which
 * builds one card per group through createBanner and createItem. Tapping any entry opens a web
 * page activity through IntentWeb, passing the entry's link, mid, content and image.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.httpmsg.data.AlravanDirectMsg;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.ui.bean.ServeBean;
import com.lanratix.shouxinparent.ui.bean.ServeItemBean;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServeListActivity extends Activity{
	
	private TitleView mTitle;
	private LinearLayout mServeList;
	
	private String mStr_Account_Name; 
	private String mStr_Account_Logo;
	private Long mLng_Account_ID;
	
	public static final String EXTRA_SERVICENUMBER_ACCOUNT_NAME = "account_name";		
	public static final String EXTRA_SERVICENUMBER_ACCOUNT_ID = "account_id";
	/**
	 * When this extra is non-empty, MyAsyncTask builds its request from the direct chat history
	 * instead of the account's message list.
	 */
	public static final String EXTRA_TARGET_JID = "extra_direct_target_jid";
	public static final String SERVERTYPE1 = "1";
	public static final String SERVERTYPE2 = "2";
	
	private ProgressDialog mLoading;
	/**
	 * A single loader serves both the banner images and the child row images of every card.
	 */
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	private String mChatTarget;
	private String MSTR_ACCOUNT_Introduction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serve);
		
		Bundle bd=new Bundle();
		// The Bundle made on the line above is replaced at once, and the extras are read below
		// without a null check, so the launching intent must carry extras.
		bd = getIntent().getExtras();
		mChatTarget = getIntent().getStringExtra(ServeListActivity.EXTRA_TARGET_JID);
		
		// Bundle.getLong yields 0 when the id extra is absent, and that 0 is then sent as the
		// account parameter.
		mLng_Account_ID = bd.getLong(EXTRA_SERVICENUMBER_ACCOUNT_ID);
		mStr_Account_Name = bd.getString(EXTRA_SERVICENUMBER_ACCOUNT_NAME);//获取聊天页面传来的信息
		mStr_Account_Logo = bd.getString("account_logo");
		MSTR_ACCOUNT_Introduction = bd.getString("account_introduction");
		
		
		mServeList = (LinearLayout) findViewById(R.id.serve_list);
		
		mTitle = (TitleView)findViewById(R.id.title);
		mTitle.setTitle(mStr_Account_Name+"");
		mTitle.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	
		// Loading starts once the views exist; the task fills mServeList on the main thread in
		// onPostExecute.
		new MyAsyncTask().execute();		
	}


	/**
	 * Each inner list becomes one inflated card, appended to mServeList in list order. The first
	 * item fills the card's banner views and each later item adds a child row. The time label is
	 * rewritten for every item, so it ends up showing the last item's timestamp.
	 */
	private void setList(List<List<ServeItemBean>> list){
		for (List<ServeItemBean> list2 : list) {
			View convertView = getLayoutInflater().inflate(R.layout.activity_hkcomm_serve_item, null);
			TextView serve_time = (TextView) convertView.findViewById(R.id.serve_time);
			View serve_line =convertView.findViewById(R.id.serve_line);
			ImageView serve_img = (ImageView) convertView.findViewById(R.id.serve_img);
			serve_img.setBackgroundResource(R.drawable.bg_chat_loading_default);
			TextView serve_imagename = (TextView) convertView.findViewById(R.id.serve_imagename);//图文名称
			TextView serve_description = (TextView) convertView.findViewById(R.id.serve_description);
			LinearLayout serve_item_layout = (LinearLayout) convertView.findViewById(R.id.serve_item_layout);
			RelativeLayout all_layout = (RelativeLayout) convertView.findViewById(R.id.all_layout);
			int i = 0;
			for (final ServeItemBean serveItemBean : list2) {
				serve_time.setText(getTime(serveItemBean.getTs())+"");
				if (i == 0) {
					createBanner(serve_line, serve_img, serve_imagename, serve_description, all_layout, serveItemBean);
				}else {
					createItem(list2, serve_item_layout, i, serveItemBean);
				}
				i++;
			}
			// Example: with three items, item 0 fills the banner and items 1 and 2 become child
			// rows, then all_layout and the description are hidden. A single-item group keeps both
			// and hides the divider line and the title instead. An empty group adds a card with
			// all_layout and the description hidden.
			if (1 != list2.size()) {
				all_layout.setVisibility(View.GONE);
			}
			if (1 == list2.size()) {
				serve_description.setVisibility(View.VISIBLE);
				serve_line.setVisibility(View.GONE);
				serve_imagename.setVisibility(View.GONE);
			}else {
				serve_description.setVisibility(View.GONE);
			}
			mServeList.addView(convertView);
		}
		
	}
	/**
	 * Adds one child row for an item after the first and routes a tap to IntentWeb. i is the
	 * item's position in list2, so only the last row hides its bottom divider: with 3 items, only
	 * i == 2 loses it.
	 */
	private void createItem(List<ServeItemBean> list2,
			LinearLayout serve_item_layout, int i, final ServeItemBean serveItemBean) {
		
		View view_child = getLayoutInflater().inflate(R.layout.activity_hkcomm_serve_item_child, null);
		TextView text = (TextView) view_child.findViewById(R.id.child_text);
		ImageView image = (ImageView) view_child.findViewById(R.id.child_image);
		
		text.setText(serveItemBean.getTitle());
		image.setBackgroundResource(R.drawable.bg_chat_loading_default);
		mImageLoader.displayImage(serveItemBean.getImage(),image);
		View buttom_line = (View) view_child.findViewById(R.id.buttom_line);
		if (i == list2.size()-1) {
			buttom_line.setVisibility(View.GONE);
		}
		serve_item_layout.addView(view_child);
		view_child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentWeb(serveItemBean.getLink(),mStr_Account_Name,serveItemBean.getMid(),serveItemBean.getContent(),serveItemBean.getImage());
			}
		});
	}


	/**
	 * These extra keys equal the EXTRA_ constants read by ServeWebViewActivity. The page title
	 * passed is always the account name, not the item title.
	 */
	private void IntentWeb(String url,String title,String mid,String content,String imgUrl){
		Intent intent = new Intent(ServeListActivity.this,WebViewActivity.class);
		intent.putExtra("webview_title", title);
		intent.putExtra("webview_url", url);
		intent.putExtra("webview_mid", mid);
		intent.putExtra("webview_conetnt", content);
		intent.putExtra("webview_imagurl", imgUrl);
		startActivity(intent);
	}
	
	/**
	 * Fills the card header from the group's first item; tapping either the header layout or the
	 * image opens the same page.
	 */
	private void createBanner(View serve_line, ImageView serve_img,
			TextView serve_imagename, TextView serve_description,
			RelativeLayout all_layout, final ServeItemBean serveItemBean) {
		// showBanner first makes every header view visible, and setList then hides some of them by
		// group size, so this call must run before those checks.
		showBanner(serve_line, serve_imagename, serve_img, serve_description,all_layout);
		mImageLoader.displayImage(serveItemBean.getImage(),serve_img);
		
		
		
		serve_imagename.setVisibility(View.VISIBLE);
		serve_imagename.setText(serveItemBean.getTitle());
		serve_description.setText(serveItemBean.getContent());
		all_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				IntentWeb(serveItemBean.getLink(),mStr_Account_Name,serveItemBean.getMid(),serveItemBean.getContent(),serveItemBean.getImage());
			}
		});
		serve_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentWeb(serveItemBean.getLink(),mStr_Account_Name,serveItemBean.getMid(),serveItemBean.getContent(),serveItemBean.getImage());
			}
		});
	}


	private void showBanner(View line,
			TextView serve_imagename, ImageView serve_img,
			TextView serve_description,RelativeLayout all_layout) {
		line.setVisibility(View.VISIBLE);
		serve_img.setVisibility(View.VISIBLE);
		serve_imagename.setVisibility(View.VISIBLE);
		serve_description.setVisibility(View.VISIBLE);
		all_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 异步获取数据
	 */
	class MyAsyncTask extends AsyncTask<String,String,ServeBean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so that onPostExecute can dismiss it on every path, including a null
			// result.
			mLoading = new ProgressDialog(ServeListActivity.this);
			mLoading.setCanceledOnTouchOutside(false); // 设定不能点击空白区域取消进度条
			mLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoading.setMessage("数据载入中,请稍候!");
			mLoading.show();
		}
		@Override
		protected ServeBean doInBackground(String... arg0) {
			ServeBean bean = null;
			if (!TextUtils.isEmpty(mChatTarget)) {
				// Reads the direct history of mChatTarget with the arguments 0L and 12, and marks
				// each fetched message read before the request is sent.
				List<AlravanMsg> list =MessageCenter.getInstance().getDirectHistory(mChatTarget, 0L, 12);
				Map<String,Object> params = new HashMap<String, Object>();
				StringBuffer bff = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					// Every history message must carry an AlravanDirectMsg, or this cast throws.
					// The mids are joined with commas: x, y and z give "x,y,z"; an empty history
					// gives an empty buffer.
					AlravanDirectMsg direct = (AlravanDirectMsg) list.get(i).getMsgObj();
					MessageCenter.getInstance().changeMessageToReaded(list.get(i).getMsgID());
					if (i == 0) {
						bff.append(direct.getMid());
					}else {
						bff.append(","+direct.getMid());
					}
				}
				params.put("mids", bff);
				bean = HttpClient.postForm("http://www.app.example/mapi/pubMessageBatch", params, ServeBean.class,DefaultHttpErrorHandler.INSTANCE);
			}else{
				// Account path: asks for up to 10 of the account's messages and passes an empty
				// mid.
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("account", mLng_Account_ID);
				params.put("size", 10);;
				params.put("mid", "");
				bean = HttpClient.postForm("http://www.app.example/mapi/pubAccountMessages", params, ServeBean.class,DefaultHttpErrorHandler.INSTANCE);
			}
			return bean;
		}
		
		
		@Override
		protected void onPostExecute(ServeBean result) {
			super.onPostExecute(result);
			// With no result or no list, the dialog is closed and the screen stays empty.
			if (null == result) {
				mLoading.dismiss();
				return;
			}
			if (null == result.getList()) {
				mLoading.dismiss();
				return;
			}
			List<List<ServeItemBean>> list = new ArrayList<List<ServeItemBean>>();
			// Each map entry becomes a pair keyed by the timestamp of its first item, because
			// index stays 0. Every group must therefore hold at least one item.
			List<Map.Entry<Long, List<ServeItemBean>>> infoIds = new ArrayList<Map.Entry<Long, List<ServeItemBean>>>();//为了排序
			int index = 0;
			for (Map.Entry<String, List<ServeItemBean>> map : result.getList().entrySet()){
				infoIds.add(new AbstractMap.SimpleEntry<Long, List<ServeItemBean>>(map.getValue().get(index).getTs(), map.getValue()));
			}
			// Sorts in descending order of timestamp. For keys 300 and 500, comparing the 300
			// entry against the 500 entry gives 500 - 300 = 200, which is positive, so 500 comes
			// first.
			Collections.sort(infoIds, new Comparator<Map.Entry<Long, List<ServeItemBean>>>(){
	  			public int compare(Map.Entry<Long, List<ServeItemBean>> obj1,
	  					Map.Entry<Long, List<ServeItemBean>> obj2){
	  				return (int)(obj2.getKey() - obj1.getKey());
	  			}
			});
			for (Map.Entry<Long, List<ServeItemBean>> map : infoIds) {
				list.add(map.getValue());
			}
			// The dialog closes before the cards are built.
			mLoading.dismiss();
				setList(list);
		}
	}

	
	/**
	 * Timestamps arrive in seconds and are multiplied by 1000, so 90 becomes 90000 ms. The result
	 * is formatted as month, day, 24-hour hour and minute, using the default locale and time zone.
	 */
	private String getTime(long currentTime) {
		SimpleDateFormat formatter  = new SimpleDateFormat("MM月dd日 HH:mm");
		Date curDate = new Date(currentTime*1000);//秒转换为毫秒
		String dateString = formatter.format(curDate);
    return dateString;
	}
}

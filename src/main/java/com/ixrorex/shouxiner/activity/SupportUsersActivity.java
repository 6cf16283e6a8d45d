/*
 * Opens a grid of the users passed in by the caller, titled with their count, and a tap on a user
 * opens that user's home page by uid. start wraps the list in a Serializable PassClass inside a
 * map passed to IntentUtil.newIntent, and onCreate reads it back as a serializable extra under the
 * same key before building the title and grid.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.SupportUsersAdapter;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SupportUsersActivity extends ActivityBase {
	/**
	 * Extra key under which the wrapped list travels between start and getInfo.
	 */
	private static final String EXTA_DATA = "l";
	private SupportUsersAdapter adapter;
	private TitleView mTitle;
	private List<UserBase> list;
	private int supportNumber;
	private GridView support_gv;
	
	/**
	 * The list is wrapped because a List itself is not a Serializable type.
	 */
	public static void start(Context context, List<UserBase> list) {
		HashMap<String, Object> data = new HashMap<>();
		PassClass passClass = new PassClass();
		passClass.userBaseList = list;
		data.put(EXTA_DATA, passClass);
		IntentUtil.newIntent(context, SupportUsersActivity.class, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_support_users_layout);

		getInfo();
		initTitle();
		initView();
	}

	private void getInfo() {
		// This code expects the activity to be opened through start; a missing extra or a null
		// list would throw here.
		PassClass passClass = (PassClass)(getIntent().getSerializableExtra(EXTA_DATA));
		list = passClass.userBaseList;
		// The title shows this count, which is taken once and not updated.
		supportNumber = list.size();
	}

	private void initTitle() {
		mTitle = (TitleView)findViewById(R.id.mTitleBar);
		mTitle.setTitle(supportNumber + getString(R.string.news_support_number_title));
		mTitle.setLeftButtonAsFinish(this);
		mTitle.setTitleColor(getResources().getColor(R.color.white1));
		mTitle.setTitleTextColor(getResources().getColor(R.color.orange3));
	}

	private void initView() {
		support_gv = (GridView) findViewById(R.id.support_gv);
		adapter = new SupportUsersAdapter(this, list);
		support_gv.setAdapter(adapter);
		
		support_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the adapter's list directly, because the grid has no header
				// rows.
				long uid = adapter.getList().get(position).uid;
				Intent intent = new Intent();
				intent.setClass(SupportUsersActivity.this,MyHomePageActivity.class);
				intent.putExtra("EXTRA_DATA_UID", uid);
				startActivity(intent);
			}
		});
	}

	/**
	 * For the intent to carry it, the list and its UserBase items must be serializable as well.
	 */
	public static class PassClass implements Serializable{
		public List<UserBase> userBaseList;
	}
}

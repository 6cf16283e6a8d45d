/*
 * Lists the users of type 1 from the current user's database in a grid, and opens
 * ServiceListActivity for the tapped user. The load callback stores the list in mResultData and
 * builds the adapter from it. The click handler reads the same list by grid position, so grid
 * positions and list indexes always match.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.ServiceNumberAdapter;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.List;

public class ServiceNumberActivity extends ActivityBase implements AdapterView.OnItemClickListener {
	private TitleView mMTitleBar;
	private GridView mServiceNumber_grid;
	/**
	 * Filled only by the load callback; onItemClick indexes it with the tapped grid position.
	 */
	private List<User> mResultData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicenumber);
		bindViews();
		// Loads asynchronously; until it completes the grid has no adapter and so shows no items
		// to tap.
		UserDbService.getCurrentUserInstance().getUserListByUserTypeAsync(1, new IAsyncCallback<List<User>>() {
			@Override
			public void onComplete(List<User> list) {
				mResultData = list;
				// A null result leaves the grid without an adapter, so onItemClick cannot be
				// reached with a null list.
				if (mResultData != null) {
					ServiceNumberAdapter serviceNumberAdapter = new ServiceNumberAdapter(ServiceNumberActivity.this, mResultData);
					mServiceNumber_grid.setAdapter(serviceNumberAdapter);
				}
			}

			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {

			}
		});
	}
	private void bindViews() {
		mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mServiceNumber_grid = (GridView) findViewById(R.id.serviceNumber_grid);
		mServiceNumber_grid.setOnItemClickListener(this);
		mMTitleBar.setLeftButtonAsFinish(this);
		mMTitleBar.setTitle(R.string.service_title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent serviceDetailsActivity = new Intent(this, ServiceListActivity.class);
		// Passes the tapped User under the key that ServiceListActivity requires.
		serviceDetailsActivity.putExtra(ServiceListActivity.EXTRA_DATA, mResultData.get(position));
		startActivity(serviceDetailsActivity);
	}
}

/*
 * Shows the list of new messages fetched from the server. The page size comes from the
 * EXTRA_PAGE_SIZE extra (0 if absent) and is passed to getNewMessageListAsync. A loading indicator
 * starts before the request and is stopped in both callbacks. On success an adapter wrapping
 * result.data is set on the list; on error the list is left without an adapter.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.NewMessgaeAdapter2;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.NewMessage;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.List;

public class NewMessageActivity extends ActivityBase {

	public static final String EXTRA_PAGE_SIZE = "pagesize";
	private TitleView mTitleView;
	private ListView mNewListView;
	private int pageSize=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_message);
		pageSize=getIntent().getIntExtra(EXTRA_PAGE_SIZE, 0);
		mNewListView=(ListView) findViewById(R.id.new_message_list);
		mTitleView=(TitleView) findViewById(R.id.title);
		mTitleView.setTitle(R.string.circle_newmsg);
		mTitleView.setLeftButtonAsFinish(this);
		// Must be paired with stopLoading in both onComplete and onError, or the indicator would
		// stay up.
		showLoading(this);
		AppService.getInstance().getNewMessageListAsync(new IAsyncCallback<ApiDataResult<List<NewMessage>>>() {

			@Override
			public void onComplete(ApiDataResult<List<NewMessage>> result) {
				NewMessgaeAdapter2 adapter=new NewMessgaeAdapter2(result.data, NewMessageActivity.this);
				mNewListView.setAdapter(adapter);
				stopLoading();
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				stopLoading();
			}
		}, pageSize);
		
		
	}
}

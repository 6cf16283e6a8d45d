/*
 * Handles the exchange button of a student honor item. The item is marked received and the button
 * disabled before receiveHonorAsync is called with the item's topicId. A result code of 0
 * re-applies the received state and raises the flower count shown in mExchange_flower_count by
 * one. A null result, a non-zero code or an error restores the unreceived state and re-enables the
 * button.
 */
package com.ixrorex.shouxiner.listenter;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.PersonalHonorFileAdapter;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.StudentHonorListItem;
import com.ixrorex.shouxiner.util.ViewUtil;

public class ExchangeFlowersListenter implements View.OnClickListener {

	private PersonalHonorFileAdapter.ViewHolder mViewHolder;
	private StudentHonorListItem classHonorItem;
	private TextView mExchange_flower_count;

	public ExchangeFlowersListenter(PersonalHonorFileAdapter.ViewHolder viewHolder,
			StudentHonorListItem classHonorItem, TextView mExchange_flower_count) {
		this.mViewHolder = viewHolder;
		this.classHonorItem = classHonorItem;
		this.mExchange_flower_count = mExchange_flower_count;
	}

	@Override
	public void onClick(final View v) {
		// State is set before the request so the button cannot be tapped again while it is
		// pending.
		classHonorItem.isReceived = true;
		mViewHolder.mHonor_item_honor_exchange.setEnabled(false);
		mViewHolder.mHonor_item_honor_exchange.setText(Resource.getResourceString(R.string.honor_button_exchange_already));
		AppService.getInstance().receiveHonorAsync(classHonorItem.topicId,
				new IAsyncCallback<ApiResult>() {

					@Override
					public void onError(IAsyncCallback.ErrorInfo e) {
						classHonorItem.isReceived = false;
						mViewHolder.mHonor_item_honor_exchange.setEnabled(true);
						mViewHolder.mHonor_item_honor_exchange
								.setText(Resource.getResourceString(R.string.honor_button_exchange));
					}

					@Override
					public void onComplete(ApiResult r) {
						if (r != null && r.resultCode == 0) {
							classHonorItem.isReceived = true;
							mViewHolder.mHonor_item_honor_exchange
									.setEnabled(false);
							mViewHolder.mHonor_item_honor_exchange
									.setText(Resource.getResourceString(R.string.honor_button_exchange_already));
							// The count is read back from the view text by stripping the unit
							// string, e.g. "12" plus unit parses to 12 and is written back as 13
							// with the unit in R.color.red.
							String numString = mExchange_flower_count.getText()
									.toString();
							try {
								int flowerCount = Integer.parseInt(numString
										.replace(Resource.getResourceString(R.string.honor_unit) , ""));

								String unitString = Resource.getResourceString(R.string.honor_unit);
								ViewUtil.setTestViewStyle(
										mExchange_flower_count,
										"",
										(flowerCount + 1) + "",
										unitString,
										v.getContext().getResources()
												.getColor(R.color.red));

							} catch (NumberFormatException e) {
								// If the stripped text is not a plain integer, the count stays as
								// it was while the button still shows exchanged.
								e.printStackTrace();
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							}
						} else {
							// A null result shows no toast but still restores the button.
							if (r != null) {
								Toast.makeText(v.getContext(), r.resultMsg, 0)
										.show();
							}
							classHonorItem.isReceived = false;
							mViewHolder.mHonor_item_honor_exchange
									.setEnabled(true);
							mViewHolder.mHonor_item_honor_exchange
									.setText(Resource.getResourceString(R.string.honor_button_exchange));
						}
					}
				});
	}

}

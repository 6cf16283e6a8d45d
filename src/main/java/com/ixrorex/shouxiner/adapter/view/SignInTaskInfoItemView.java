/*
 * Empty row view for SigninTaskInfo items: it inflates no layout, and bind ignores the position
 * and items it receives, so nothing is displayed.
 */
package com.ixrorex.shouxiner.adapter.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ixrorex.shouxiner.adapter.IAdapterView;
import com.ixrorex.shouxiner.model.SigninTaskInfo;

public class SignInTaskInfoItemView extends RelativeLayout implements IAdapterView<SigninTaskInfo> {

	public SignInTaskInfoItemView(Context context) {
		super(context);
	}

	@Override
	public void bind(int position, SigninTaskInfo... taskInfos) {
	}
}

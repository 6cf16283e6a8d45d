/*
 * A vertical LinearLayout that, once inflated from XML, adds a row of four tabs opening the honor
 * file, course list, sign-in and class culture screens. Each tap is ignored when DeviceHelper
 * reports a fast double click. Otherwise the last selected group is read from RuntimeConfig at tap
 * time. The first two tabs need a group and do nothing without one, while the last two open their
 * screens regardless.
 */
package com.ixrorex.shouxiner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.activity.ClassCultureActivity;
import com.ixrorex.shouxiner.activity.ClassHonorFileActivity;
import com.ixrorex.shouxiner.activity.CourseListActivity;
import com.ixrorex.shouxiner.activity.SignInActivity;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.util.IntentUtil;

import java.util.HashMap;

public class CirceTopTableLayout extends LinearLayout implements View.OnClickListener
{
	/**
	 * Prompt badge on the second tab; this class only hides it, on that tab's tap.
	 */
	private TextView mTab_new_prompt;
	@SuppressLint("NewApi")
	public CirceTopTableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CirceTopTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CirceTopTableLayout(Context context) {
		super(context);
	}

	/**
	 * The tab row is added only here, so a layout created in code rather than inflated stays
	 * empty.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		setOrientation(LinearLayout.VERTICAL);
		initView(getContext());
	}

	private void initView(Context context)
    {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a root, so the tab layout's root params are dropped and addView uses
		// LinearLayout defaults.
		View tabView = inflater.inflate(R.layout.view_circle_top_table, null);
		RelativeLayout rlyTab1 = (RelativeLayout) tabView.findViewById(R.id.circle_tab1);
		RelativeLayout rlyTab2 = (RelativeLayout) tabView.findViewById(R.id.circle_tab2);			
		RelativeLayout rlyTab3 = (RelativeLayout) tabView.findViewById(R.id.circle_tab3);
		RelativeLayout rlyTab4 = (RelativeLayout) tabView.findViewById(R.id.circle_tab4);
		mTab_new_prompt = (TextView) tabView.findViewById(R.id.tab_new_prompt);
		rlyTab1.setOnClickListener(this);
		rlyTab2.setOnClickListener(this);
		rlyTab3.setOnClickListener(this);
		rlyTab4.setOnClickListener(this);
		addView(tabView);
	}

	@Override
    public void onClick(View v)
    {
        if(DeviceHelper.isFastDoubleClick())
            return;
        
        // Read on each tap, so a group chosen after inflation is picked up; it may be null.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        HashMap<String, Object> map = null;
        switch (v.getId())
        {
            case R.id.circle_tab1:
                // The map is built before the null check, but it is only passed on when a group
                // exists.
                map = new HashMap<String, Object>();
                if(group != null)
                {
                    map.put("honor_group_id",group.gid);
                    map.put("honor_group_name", group.nickName);
                    IntentUtil.newIntent(v.getContext(), ClassHonorFileActivity.class, map);
                }
                break;
            case R.id.circle_tab2:
            	// The badge is cleared on any tap of this tab, even when there is no group to
            	// open.
            	if(mTab_new_prompt.getVisibility() == View.VISIBLE)
            	{
            		mTab_new_prompt.setVisibility(View.GONE);
            	}
                if(group != null)
                    CourseListActivity.start(v.getContext(), group.gid);
                break;
            case R.id.circle_tab3:
            	IntentUtil.newIntent(v.getContext(), SignInActivity.class);
                break;
            case R.id.circle_tab4:
            	IntentUtil.newIntent(v.getContext(), ClassCultureActivity.class);
                break;
        }
    }



}

package com.ixrorex.shouxiner.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.ProjectVersion;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ApplyClassActivity;
import com.ixrorex.shouxiner.activity.SearchClassSetup1NewActivity;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * Shown in the circle tab while the user belongs to no class: a few slides about the class
 * circle and the ways into one, joining a class by the teacher's mobile and, for teachers,
 * applying to open a class. Once a class is joined MainActivity gets the group_list_change
 * broadcast and shows the circle instead.
 */
public class OpenRegisterSlideShowFragment extends FragmentBase {

    private static final int[] SLIDES = {
            R.string.open_register_slide_show_text1,
            R.string.open_register_slide_show_text2,
            R.string.open_register_slide_show_text3
    };

    /**
     * Shared instance returned by newInstance, so MainActivity shows the same fragment again.
     * onDestroy clears it.
     */
    private static OpenRegisterSlideShowFragment mInstance;

    private int mNewMessageCount = 0;

    public static OpenRegisterSlideShowFragment newInstance(int newMessageCount) {
        if (mInstance == null) {
            mInstance = new OpenRegisterSlideShowFragment();
        }
        mInstance.mNewMessageCount = newMessageCount;
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TitleView titleView = new TitleView(mActivity);
        titleView.setTitle(R.string.open_register_slide_show_title);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitUtil.dip2px(48)));

        ViewPager pager = new ViewPager(mActivity);
        pager.setAdapter(new SlideAdapter());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button join = newButton(R.string.activity_search_class_setup2_join);
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, SearchClassSetup1NewActivity.class));
            }
        });
        root.addView(join, buttonParams());

        if (ProjectVersion.isTeacher()) {
            Button apply = newButton(R.string.activity_apply_class_title_new);
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, ApplyClassActivity.class));
                }
            });
            root.addView(apply, buttonParams());
        }
        return root;
    }

    private Button newButton(int textRes) {
        Button button = new Button(mActivity);
        button.setText(textRes);
        button.setTextSize(16);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(getResources().getColor(R.color.orange));
        return button;
    }

    private LinearLayout.LayoutParams buttonParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitUtil.dip2px(44));
        params.leftMargin = UnitUtil.dip2px(30);
        params.rightMargin = UnitUtil.dip2px(30);
        params.bottomMargin = UnitUtil.dip2px(16);
        return params;
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return SLIDES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(mActivity);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(18);
            page.setTextColor(getResources().getColor(R.color.srs_text));
            page.setPadding(UnitUtil.dip2px(30), 0, UnitUtil.dip2px(30), 0);
            page.setText(SLIDES[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }
}

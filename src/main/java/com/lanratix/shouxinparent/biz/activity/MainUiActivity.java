package com.lanratix.shouxinparent.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.fragment.CirclesFragment;
import com.lanratix.shouxinparent.biz.fragment.DiscoverFragment;
import com.lanratix.shouxinparent.biz.fragment.MessageFragment;
import com.lanratix.shouxinparent.biz.fragment.MyselfFragment;
import com.lanratix.shouxinparent.biz.view.OnTabGroupVisbleChange;
import com.lanratix.shouxinparent.biz.view.ResizeLayout;

/**
 * 主界面：底部四个标签（圈子、消息、发现、我），intent 里的 "tab_index" 指定打开哪个标签
 */
public class MainUiActivity extends FragmentActivity implements OnTabGroupVisbleChange {
	public static final String EXTRA_TAB_INDEX = "tab_index";

	private static final String[] TAB_TITLES = { "班级圈", "消息", "发现", "我" };

	private final Fragment[] mFragments = new Fragment[TAB_TITLES.length];
	private RadioGroup mTabGroup;
	private int mContainerId;
	private int mCurrentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout container = new FrameLayout(this);
		mContainerId = R.id.fragment_container;
		container.setId(mContainerId);
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		mTabGroup = new RadioGroup(this);
		mTabGroup.setOrientation(RadioGroup.HORIZONTAL);
		for (int i = 0; i < TAB_TITLES.length; i++) {
			RadioButton tab = new RadioButton(this);
			tab.setId(View.generateViewId());
			tab.setTag(i);
			tab.setText(TAB_TITLES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setButtonDrawable(null);
			mTabGroup.addView(tab, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View tab = group.findViewById(checkedId);
				if (tab != null) {
					showTab((Integer) tab.getTag());
				}
			}
		});
		root.addView(mTabGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		for (int i = 0; i < TAB_TITLES.length; i++) {
			Fragment restored = getSupportFragmentManager().findFragmentByTag(TAB_TITLES[i]);
			if (restored instanceof CirclesFragment) {
				((CirclesFragment) restored).setChanger(this);
			}
			mFragments[i] = restored;
			if (restored != null && !restored.isHidden()) {
				mCurrentIndex = i;
			}
		}

		selectTab(getIntent().getIntExtra(EXTRA_TAB_INDEX, 0));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.hasExtra(EXTRA_TAB_INDEX)) {
			selectTab(intent.getIntExtra(EXTRA_TAB_INDEX, 0));
		}
	}

	private void selectTab(int index) {
		if (index < 0 || index >= TAB_TITLES.length) {
			index = 0;
		}
		((RadioButton) mTabGroup.getChildAt(index)).setChecked(true);
	}

	private Fragment createFragment(int index) {
		switch (index) {
		case 0:
			CirclesFragment circles = new CirclesFragment();
			circles.setChanger(this);
			return circles;
		case 1:
			return new MessageFragment();
		case 2:
			return new DiscoverFragment();
		default:
			return new MyselfFragment();
		}
	}

	private void showTab(int index) {
		if (index == mCurrentIndex) {
			return;
		}
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrentIndex >= 0 && mFragments[mCurrentIndex] != null) {
			ft.hide(mFragments[mCurrentIndex]);
		}
		if (mFragments[index] == null) {
			mFragments[index] = createFragment(index);
			ft.add(mContainerId, mFragments[index], TAB_TITLES[index]);
		} else {
			ft.show(mFragments[index]);
		}
		ft.commitAllowingStateLoss();
		mCurrentIndex = index;
	}

	/**
	 * 还没有加入任何班级圈时，进入开通（加入班级）页面
	 */
	public void enterOpenRegisterSlideShowPage() {
		startActivity(new Intent(this, OpenRegister0401Activity.class));
	}

	/**
	 * 软键盘弹起时隐藏底部标签栏，收起时再显示
	 */
	@Override
	public void onTabGroupVisbleChange(int bigger) {
		mTabGroup.setVisibility(bigger == ResizeLayout.BIGGER ? View.VISIBLE : View.GONE);
	}
}

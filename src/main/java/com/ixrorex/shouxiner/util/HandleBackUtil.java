package com.ixrorex.shouxiner.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 把返回键交给页面中可见的 Fragment（实现了 HandleBackInterface 的）处理
 */
public class HandleBackUtil {

	/**
	 * @param includeHidden 为 true 时隐藏的 Fragment 也参与处理
	 * @return true 表示已有 Fragment 处理了返回键
	 */
	public static boolean handleBackPress(FragmentActivity activity, boolean includeHidden) {
		return handleBackPress(activity.getSupportFragmentManager(), includeHidden);
	}

	private static boolean handleBackPress(FragmentManager fm, boolean includeHidden) {
		List<Fragment> fragments = fm.getFragments();
		if (fragments == null)
			return false;
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment fragment = fragments.get(i);
			if (fragment == null || !fragment.isAdded())
				continue;
			if (!includeHidden && !fragment.isVisible())
				continue;
			if (fragment instanceof HandleBackInterface && ((HandleBackInterface) fragment).onBackPressed())
				return true;
		}
		return false;
	}
}

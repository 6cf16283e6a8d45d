package com.lanratix.shouxinparent.ui.fragment;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 下拉框的数据：可以在末尾加一个提示项（如“请选择...”），提示项能被选中显示，但不出现在下拉列表里
 */
public class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {
	private boolean mHasHint;

	public SpinnerArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	/**
	 * hint 为 true 时 item 作为提示项加在最后；它的位置等于 getCount()
	 */
	public void add(T item, boolean hint) {
		super.add(item);
		mHasHint = hint;
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		return mHasHint && count > 0 ? count - 1 : count;
	}
}

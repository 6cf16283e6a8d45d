package com.lanratix.shouxinparent.biz.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选联系人列表：按拼音首字母分组，记录每个联系人（按 SortModel 的 id）是否选中
 */
public class MultiChoiceSortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list;
	private Context mContext;
	private final HashMap<Integer, Boolean> itemStatus = new HashMap<Integer, Boolean>();

	public MultiChoiceSortAdapter(Context context, List<SortModel> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		final SortModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.student_multi_choice_list_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkBoxEdit);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getUsername());
		Boolean state = itemStatus.get(mContent.getId());
		viewHolder.checkbox.setChecked(state != null && state.booleanValue());
		return view;
	}

	/**
	 * 记录 position 行的选中状态
	 */
	public void updateSelected(int position, boolean isChecked) {
		itemStatus.put(list.get(position).getId(), isChecked);
	}

	/**
	 * 被选中联系人的 id 列表，一个都没有记录时返回 null
	 */
	public List<Integer> getSelectedItemIndexes() {
		if (itemStatus.isEmpty()) {
			return null;
		}
		List<Integer> temp = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> entry : itemStatus.entrySet()) {
			if (entry.getValue()) {
				temp.add(entry.getKey());
			}
		}
		return temp;
	}

	public int getSelectedItemCount() {
		int sum = 0;
		for (Boolean b : itemStatus.values()) {
			if (b) {
				sum++;
			}
		}
		return sum;
	}

	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public static class ViewHolder {
		public TextView tvTitle;
		public TextView tvLetter;
		public CheckBox checkbox;
	}
}

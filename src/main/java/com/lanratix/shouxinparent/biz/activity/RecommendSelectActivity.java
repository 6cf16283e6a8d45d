/*
 * Shows a two-row checkbox list for choosing where something is recommended and returns the choice
 * to the caller as one scope number. onCreate builds two fixed items, binds them to the list
 * through the inner adapter and preselects rows from the incoming "Default" extra. A row click
 * toggles its checkbox and records the new state in the adapter's map, keyed by item id. The
 * confirm button reads the checked ids back from that map, turns them into the 0–3 scope and
 * finishes with RESULT_OK; the back button finishes without setting a result.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecommendSelectActivity extends Activity {
	/**
	 * Result scope: 0 none, 1 first channel, 2 second channel, 3 both
	 */
	public static final String EXTRA_SELECT_RECOMMEND_SCOPE = "extra_select_recommend_scope";
	
	protected static final String TAG = RecommendSelectActivity.class.getSimpleName();
	
	/**
	 * Initial selection from the "Default" extra, using the same 0–3 encoding as the result scope;
	 * any other value preselects nothing.
	 */
	private int mInt_Default=0;
	
	private MultiRecommendChoiceAdapter mMultiChoiceadapter;
	
	private ListView mListView;
	
	/**
	 * Each entry's id equals its list position, so ids returned by the adapter can be used
	 * directly as indexes into this list.
	 */
	private List<Item> mItems;
	
	private TitleView mTitleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouxin_recommend_select);
		
        mInt_Default =getIntent().getIntExtra("Default", 0);

        
        mTitleBar=(TitleView)findViewById(R.id.mTitleBar);
        mTitleBar.setTitle("推荐范围");
        mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
        mTitleBar.setTitleSize(22);
        mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
        mTitleBar.setRightButtonTextSize(20);
        mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View button)
			{
				finish();
			}
		
		}); 
        mTitleBar.setRightButton("确认", new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View v)
			{
				// Holds ids of checked items, or null if no state was ever recorded; both null and
				// an empty list give scope 0.
				List<Integer> ids = mMultiChoiceadapter.getSelectedItemIndexes();
				int scope = 0;
				// Example: only the second row checked gives ids [1]; mItems.get(1) has type 2, so
				// scope is 2. Two checked ids means both rows, so map iteration order does not
				// matter.
				if (ids!=null && ids.size() == 2) {
					scope = 3;
				} else if (ids!=null && ids.size() == 1) {
					if(mItems.get(ids.get(0)).getType() == 1){
						scope = 1;
					}else{
						scope = 2;
					}
				}
                
				Intent intent = new Intent();
				intent.putExtra(EXTRA_SELECT_RECOMMEND_SCOPE, scope);
			
                setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}); 	
        
        // Type 1 maps to scope 1 and type 2 maps to scope 2, matching the encoding of the result
        // extra.
        mItems = new ArrayList<Item>(2);
        Item item;
        item = new Item();
        item.id=0;
        item.type=1;
        item.label = "手心网";
        mItems.add(item);
        
        item = new Item();
        item.id=1;
        item.type=2;
        item.label = "校园圈";
        mItems.add(item);
        
        // initViews must run before updateUI because updateUI sets the adapter on the list view
        // that initViews looks up.
        initViews();
        updateUI();
	}
	
	private void initViews() {
		mListView = (ListView) findViewById(R.id.mLL_Country);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The holder is the one getView stored as the row's tag. Toggling the visible
				// checkbox first lets its new state be copied straight into the adapter's map.
				MultiRecommendChoiceAdapter.ViewHolder holder = (MultiRecommendChoiceAdapter.ViewHolder) view.getTag();
				holder.checkbox.toggle();
				mMultiChoiceadapter.updateSelected(position,holder.checkbox.isChecked());	
			}
		});
	}
	
	private void updateUI() {
		mMultiChoiceadapter = new MultiRecommendChoiceAdapter(this, mItems);
		mListView.setAdapter(mMultiChoiceadapter);
		//默认设置 
		if (mInt_Default==0) {
			mMultiChoiceadapter.updateSelected(0,false);	
			mMultiChoiceadapter.updateSelected(1,false);	
		} else if (mInt_Default ==1) {
			mMultiChoiceadapter.updateSelected(0,true);	
			mMultiChoiceadapter.updateSelected(1,false);	
		} else if (mInt_Default ==2) {
			mMultiChoiceadapter.updateSelected(0,false);	
			mMultiChoiceadapter.updateSelected(1,true);	
		} 
		if (mInt_Default == 3) {
			mMultiChoiceadapter.updateSelected(0,true);	
			mMultiChoiceadapter.updateSelected(1,true);	
		}
	}
	
	
	class Item {
		/**
		 * item id
		 */
		public int id;
		
		/**
		 * item type
		 */
		public int type;
		
		/**
		 * item value
		 */
		public String label;
		
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}
	
   
	class MultiRecommendChoiceAdapter extends BaseAdapter{
	
		private Context mContext;
		private List<Item> list = null;
		/**
		 * Checked state keyed by item id, not by position; a missing key is treated as unchecked
		 * in getView.
		 */
		private HashMap<Integer,Boolean> itemStatus = new HashMap<Integer,Boolean>();

		public  MultiRecommendChoiceAdapter(Context mContext, List<Item> list){
			this.mContext = mContext;
			this.list = list;
		}
		
		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * @param list
		 */
		public void updateListView(List<Item> list){
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return this.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder;
			if(view == null){
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				view = inflater.inflate(R.layout.recommend_multi_choice_list_item, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkBoxEdit);
				view.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
            viewHolder.tvTitle.setText(this.list.get(position).getLabel());
            // get returns null for an id never recorded, so the null test keeps unboxing from
            // failing and shows that row unchecked.
            if(itemStatus.get(this.list.get(position).getId()) != null && itemStatus.get(this.list.get(position).getId())){
            	viewHolder.checkbox.setChecked(true);
            } else {
            	viewHolder.checkbox.setChecked(false);
            }
			return view;
		}

		
		/**
		 * 获取选中项的id
		 * @return
		 */
		public List<Integer> getSelectedItemIndexes(){
			Iterator<Map.Entry<Integer, Boolean>> it;
			StringBuffer selectedIndexes = new StringBuffer();
			List<Integer> ids = null;
			// Returns null when nothing was ever recorded, and otherwise a list of only the ids
			// whose value is true.
			if(itemStatus != null && itemStatus.size() != 0){
				ids = new ArrayList<Integer>();
				it = itemStatus.entrySet().iterator();
				for(;it.hasNext();){
					Map.Entry<Integer,Boolean> entry = it.next();
					int itemID = entry.getKey();
					Boolean value = entry.getValue();
					if(value){
						ids.add(itemID);
					}
				}
				return ids;
			}else {
				return ids;
			}
		}
		
		
		/**
		 * 获取选中项数量
		 * @return
		 */
		public int getSelectedItemCount(){
			// Counts entries stored as true; ids stored as false are ignored.
			int i=0;
			Iterator<Map.Entry<Integer, Boolean>> it;
			if(itemStatus.size()>0){
				it = itemStatus.entrySet().iterator();
				for(;it.hasNext();){
					Map.Entry<Integer, Boolean> entry = it.next();
					int itemID = entry.getKey();
					Boolean value = entry.getValue();
					if(value){
						i++;
					}
				}
			}
			return i;
		
		}
		
		/**
		 * 更新选项状态
		 * @param index
		 */
		public void updateSelected(int index, boolean isUseBackground){
			// index is a list position, but the state is stored under that item's id, which is the
			// key getView and getSelectedItemIndexes read.
			if(isUseBackground)
				itemStatus.put(this.list.get(index).getId(), true);
			else 
				itemStatus.put(this.list.get(index).getId(), false);
		}
		
	     class ViewHolder {
			public TextView tvTitle;
			public CheckBox checkbox;
		}
	}
	
}

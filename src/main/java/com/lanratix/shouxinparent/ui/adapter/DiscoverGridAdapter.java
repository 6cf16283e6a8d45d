/*
 * Feeds a grid of discover entries, one cell per item of the list it was given, each with an
 * image, a title and a red dot for new entries. Cells are recycled through a Viewholder kept in
 * each view's tag. The list is held by reference, so changes the caller makes to it show after
 * notifyDataSetChanged.
 */
package com.lanratix.shouxinparent.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.json.DiscoverItemBean;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * discover list Adapter
 *
 */
public class DiscoverGridAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it only refers to the holder of the cell currently
	 * being bound.
	 */
	private Viewholder viewholder;
	private ImageLoader mImageLoader=ImageLoaderFactory.getInstance().createImageLoader();
	private List<DiscoverItemBean> discoverItemBeans=null;
	private int discoverItemBeansCount = 0;
	public DiscoverGridAdapter(LayoutInflater linflater, List<DiscoverItemBean> discoverItemBeans, int showItemsCount)
	{
		super();
		inflater = linflater;
		this.discoverItemBeans = discoverItemBeans;
	}
	public List<DiscoverItemBean> getDiscoverItemBeans() {
		return discoverItemBeans;
	}

	@Override
	public int getCount() 
	{
		
		return discoverItemBeans.size();
	}
	@Override
	public Object getItem(int position) 
	{
		return discoverItemBeans.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A new cell looks up its child views once and stores them in its tag; a recycled cell
		// gets them back from the tag.
		if(convertView==null)
		{
			viewholder=new Viewholder();
			convertView=inflater.inflate(R.layout.fragment_hkcomm_discover_gridimg,null);
			viewholder.imageView=(ImageView)convertView.findViewById(R.id.topimg);
			viewholder.name=(TextView)convertView.findViewById(R.id.name);
			viewholder.red_view=(TextView)convertView.findViewById(R.id.red_view);
			convertView.setTag(viewholder);
		}
		else
		{
			viewholder=(Viewholder)convertView.getTag();
		}
		DiscoverItemBean bean=discoverItemBeans.get(position);
		mImageLoader.displayImage(bean.getImage(),viewholder.imageView);
		viewholder.name.setText(bean.getTitle());
		// The dot shows only when isNew is exactly "true"; null or any other value hides it.
		// Hiding has to be explicit because a recycled cell may still show the previous item's
		// dot.
		if(bean.getIsNew()!=null){
			if(bean.getIsNew().equals("true")){
				viewholder.red_view.setVisibility(View.VISIBLE);
			}else{
				viewholder.red_view.setVisibility(View.GONE);
			}
		}else{
			viewholder.red_view.setVisibility(View.GONE);
		}
		convertView.setTag(viewholder);
		return convertView;
	}
	
	
	public static class Viewholder
	{
		ImageView imageView;
		TextView name;
		/**
		 * 红点
		 */
		TextView red_view;
	}
	
	
}

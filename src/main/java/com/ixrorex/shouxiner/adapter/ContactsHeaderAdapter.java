/*
 * Backs a contact list in which section header rows are mixed with contact rows, and drives the
 * pinned header of a PinnedHeaderListView. mListSectionPos holds the adapter positions that are
 * headers. Those positions are disabled, use the second view type, and show the entry's
 * username_initial. Contact rows run in one of two modes: selection mode, where a marker shows
 * whether the uid is in mSelectUsers, and normal mode, where the action buttons get click
 * listeners and the user's activation state sets the background. While scrolling, onScroll asks
 * the list view to reconfigure its header, which calls back into getPinnedHeaderState and
 * configurePinnedHeader.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.ContactListListenter;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.listviewfilter.IPinnedHeader;
import com.ixrorex.shouxiner.view.listviewfilter.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsHeaderAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, IPinnedHeader {

	private LayoutInflater 		   mLayoutInflater;
	/**
	 * Has one entry per adapter position, header positions included, so mUsers.get(position) is
	 * valid for section rows too.
	 */
	public  List<ContactUser> 	   mUsers;
	//是否选择
	private boolean   			   mShowSelsect = false;
	/**
	 * Keyed by uid. A uid counts as selected when it maps to a non-null User.
	 */
	public  HashMap<Long, User>    mSelectUsers;
	private LoginUser loginUser;
	/**
	 * Controls whether contact rows show the avatar. It stays true unless the six-argument
	 * constructor passes false.
	 */
	public boolean mShowHeadImage=true;

  /*区分item*/
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;
    /**
     * There are 2 view types, and getItemViewType returns only 0 or 1, which keeps the ListView
     * rule that types lie in 0..getViewTypeCount()-1.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

    private Activity mActivity;
    /**
     * getNextSectionPosition treats the next element as the next header, so the positions are
     * expected in ascending order.
     */
    private ArrayList<Integer> mListSectionPos;
    /**
     * mCurrentSectionPosition and mNextSectionPostion are overwritten by the pinned-header
     * callbacks and only cache their most recent result.
     */
    private int mCurrentSectionPosition = 0;
    private int mNextSectionPostion = 0;


	public ContactsHeaderAdapter(Activity activity, ArrayList<Integer> list , List<ContactUser> users,boolean ShowSelsect,HashMap<Long, User>   selectUsers) {

		this.mActivity        = activity;
		mListSectionPos       = list;
		mUsers 			      = users;
		mSelectUsers          = selectUsers;
		mShowSelsect          = ShowSelsect;
		mLayoutInflater       = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
		// The signed-in user is read once here and later used to hide actions on the row for the
		// user's own contact.
		loginUser = AppService.getInstance().getCurrentUser();;

	}

	public ContactsHeaderAdapter(Activity activity, ArrayList<Integer> list , List<ContactUser> users,boolean ShowSelsect,HashMap<Long, User>   selectUsers,boolean showHeadImage) {
		
		this.mActivity        = activity;
		mListSectionPos       = list;
		mUsers 			      = users;
		mSelectUsers          = selectUsers;
		mShowSelsect          = ShowSelsect;
		// Same setup as the five-argument constructor, except that it also decides whether avatars
		// are shown.
		this.mShowHeadImage   = showHeadImage;
		mLayoutInflater       = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
		loginUser = AppService.getInstance().getCurrentUser();;
		
	}
	@Override
	public int getCount() {
		return  mUsers.size();
	}
	

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the list that some rows (the headers) are not clickable, and
        // isEnabled names which ones.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // contains compares the boxed position by equals against the stored Integer values, which
        // is a linear scan on each call.
        return !mListSectionPos.contains(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

	@Override
	public Object getItem(int arg0) {
		return  mUsers.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the entry's hashCode, so it is only as stable and distinct as ContactUser's
		// hashCode.
		return  mUsers.get(arg0).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// The type picks the layout. Recycled views are drawn from a per-type pool, so a reused
		// convertView's holder matches its layout.
		int type = getItemViewType(position);

		ViewHolder viewHolder;
		if (convertView == null) {

			// Both layouts share one holder class. In a section row the ids that layout does not
			// contain leave their fields null, and only mContact_name is used there.
			viewHolder = new ViewHolder();
			switch (type) {
			case TYPE_ITEM:
				convertView = mLayoutInflater.inflate(R.layout.view_contact_item, null);
				break;
			case TYPE_SECTION:
				convertView = mLayoutInflater.inflate(R.layout.view_section_row, null);
				break;
			}

			viewHolder.mContact_name   = (TextView)convertView.findViewById(R.id.contact_name);
			viewHolder.mContact_image  = (RoundImageView)convertView.findViewById(R.id.contact_image);
			viewHolder.mContact_phone  = (TextView)convertView.findViewById(R.id.contact_phone);
			viewHolder.mContact_add    = (TextView)convertView.findViewById(R.id.contact_add);
			viewHolder.mContact_message= (TextView)convertView.findViewById(R.id.contact_message);
			viewHolder.mContact_select_view = (TextView)convertView.findViewById(R.id.contact_select_view);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ContactUser contactUser = mUsers.get(position);
		// Read before the type switch, so user and userName must be non-null for every entry,
		// section entries included.
		String userName = contactUser.user.userName.toString();

		switch (type) {
		case TYPE_ITEM:
			viewHolder.mContact_name.setText(userName);
			if(mShowHeadImage){
				viewHolder.mContact_image.setVisibility(View.VISIBLE);
				ImageManager.displayImage(contactUser.user.icon,viewHolder.mContact_image, R.drawable.default_avatar,R.drawable.default_avatar);
			}else{
				viewHolder.mContact_image.setVisibility(View.GONE);
			}
			
		/*按钮设置*/
			showSelectView(mShowSelsect, viewHolder);
		if(mShowSelsect){

            if(mSelectUsers.get(contactUser.user.uid)!=null){
                viewHolder.mContact_select_view.setSelected(true);
            }else{
                viewHolder.mContact_select_view.setSelected(false);
            }
        }else{
        	// New listeners are created on each bind, so they always refer to the contact now
        	// shown in the row.
        	viewHolder.mContact_phone.setOnClickListener(new ContactListListenter(contactUser.user, mActivity));
    		viewHolder.mContact_add.setOnClickListener(new ContactListListenter(contactUser.user, mActivity));
    		viewHolder.mContact_message.setOnClickListener(new ContactListListenter(contactUser.user, mActivity));
			
			// Activated users get a white background and the message action. Others get gray5 and
			// the add action.
			if (contactUser.user.activated) {
				convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.white1));
				viewHolder.mContact_message.setVisibility(View.VISIBLE);
				viewHolder.mContact_add.setVisibility(View.GONE);
			}else {
				convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray5));
				viewHolder.mContact_message.setVisibility(View.GONE);
				viewHolder.mContact_add.setVisibility(View.VISIBLE);
			}

			// The row for the signed-in user hides both message and add.
			if (contactUser.user.uid == loginUser.uid) {
				viewHolder.mContact_message.setVisibility(View.GONE);
				viewHolder.mContact_add.setVisibility(View.GONE);
			}
			// These run last in normal mode, so add and phone always end INVISIBLE (keeping their
			// space), and only the message button's visibility depends on the checks above.
			viewHolder.mContact_add.setVisibility(View.INVISIBLE);
			viewHolder.mContact_phone.setVisibility(View.INVISIBLE);
       }
			break;
		case TYPE_SECTION:
			viewHolder.mContact_name.setText(contactUser.username_initial);
			break;
		default:break;
		}
		return convertView;
	}

    @Override
    public int getPinnedHeaderState(int position) {
        // 0: 隐藏, 1: 显示, 2: 被下一个分组顶起
        if (getCount() == 0 || position < 0 || mListSectionPos.indexOf(Integer.valueOf(position)) != -1) {
            return PINNED_HEADER_GONE;
        } else {
            mCurrentSectionPosition = getCurrentSectionPosition(position);
            mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);

            // With headers at [0, 5, 12], position 4 has current 0 and next 5, and 4 == 5 - 1
            // returns PUSHED_UP. Position 3 returns VISIBLE.
            if (mNextSectionPostion != -1 && position == mNextSectionPostion - 1) {
                return PINNED_HEADER_PUSHED_UP;
            }

            return PINNED_HEADER_VISIBLE;
        }
    }

    /**
     * Returns the largest header position not after position: with [0, 5, 12], 8 gives 5. When no
     * header lies at or before position, it returns position itself.
     */
    public int getCurrentSectionPosition(int position) {
        int sectionPosition = -1;
        for (Integer sectionPos : mListSectionPos) {
            if (sectionPos <= position && sectionPos > sectionPosition) {
                sectionPosition = sectionPos;
            }
        }
        return sectionPosition != -1 ? sectionPosition : position;
    }

    /**
     * Returns the element after sectionPosition in the list. For the last header it returns that
     * same header, so with [0, 5, 12] and 12 the result is 12 and the last section is never pushed
     * up.
     */
    public int getNextSectionPosition(int sectionPosition) {
    	    int nextSectionPosition = mListSectionPos.indexOf(sectionPosition) + 1;
			if(nextSectionPosition < mListSectionPos.size()){
				return mListSectionPos.get(nextSectionPosition);
	    	    }
			else{
				int currSectionPosition = mListSectionPos.indexOf(sectionPosition);
				return mListSectionPos.get(currSectionPosition);
				}

    }

     
    @Override
    public void configurePinnedHeader(View v, int position) {
        // The header view passed in must be a TextView.
        TextView header = (TextView) v;

        mCurrentSectionPosition = getCurrentSectionPosition(position);
        // The text comes from the entry at the current section's position, which is a header entry
        // whenever one lies at or before position.
        header.setText( mUsers.get(mCurrentSectionPosition).username_initial);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView gets told about the new first visible item. Other list views
        // are ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }


    /**
     * 是否显示选择按钮
     * @param showSelect  显示
     * @param viewHolder
     */
    private void showSelectView(boolean showSelect, ViewHolder viewHolder) {
        // Selection mode shows only the marker. Otherwise all three actions start visible, and
        // getView then adjusts them.
        if (showSelect) {
            viewHolder.mContact_select_view.setVisibility(View.VISIBLE);
            viewHolder.mContact_phone.setVisibility(View.GONE);
            viewHolder.mContact_add.setVisibility(View.GONE);
            viewHolder.mContact_message.setVisibility(View.GONE);
        } else {
            viewHolder.mContact_select_view.setVisibility(View.GONE);
            viewHolder.mContact_phone.setVisibility(View.VISIBLE);
            viewHolder.mContact_add.setVisibility(View.VISIBLE);
            viewHolder.mContact_message.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the contact and section layouts. Fields whose ids a layout lacks stay null.
     */
    public static class ViewHolder{
    	public TextView                  mContact_select_view;
		public RoundImageView 			 mContact_image;
		public TextView                  mContact_name;
		public TextView                  mContact_phone;
		public TextView                  mContact_add;
		public TextView                  mContact_message;
	}

}

/*
 * Lists videos from the device's external media store in a grid and lets the user pick one.
 * onCreateView queries the store, filtered by a bucket name when a "name" argument exists, and
 * setAdapter copies each row into a MediaModel before closing the cursor. The choice lives in the
 * shared static MediaStoreConstants.SelectedVideoItem, which marks the matching item when the grid
 * is built and changes on checkbox taps. Each change is reported to the host activity, which must
 * implement OnVideoSelectedListener. The fragment is retained, so it keeps its view across
 * activity recreation.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video.Media;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.VideoGridViewAdapter;
import com.ixrorex.shouxiner.adapter.VideoGridViewAdapter.OnCheckBoxItemClickListener;
import com.ixrorex.shouxiner.adapter.VideoGridViewAdapter.OnImageListItemViewClickListener;
import com.ixrorex.shouxiner.adapter.VideoGridViewAdapter.OnImageListItemViewLongClickListener;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.model.MediaModel;

import java.io.File;
import java.util.ArrayList;

/**
 * 类说明：显示视频文件列表的Fragment
 */
public class VideoFragment extends FragmentBase implements AbsListView.OnScrollListener
{
	/**
	 * Kept after the first onCreateView and returned again on later calls.
	 */
	private View mView;
	private GridView mGV_DataList;
	private VideoGridViewAdapter mAdapter;
	private ArrayList<MediaModel> mDataList;
	private Cursor mCursor;

	private static final String MEDIA_DISPLAY_NAME = Media.DISPLAY_NAME;
	private static final String MEDIA_DURATION = Media.DURATION;
	private static final String MEDIA_DATA = Media.DATA;
	private static final String MEDIA_SIZE = Media.SIZE;
	private final static Uri MEDIA_EXTERNAL_CONTENT_URI = Media.EXTERNAL_CONTENT_URI;

	/**
	 * The host activity, cast in onAttach; it receives every selection change.
	 */
	private OnVideoSelectedListener mCallback;
	
	private ArrayList<String> mSelectedItems = new ArrayList<String>();
	
	public interface OnVideoSelectedListener
	{
		public void onVideoSelected(MediaModel SelectedVideoItem);
	}

	public VideoFragment()
	{
		super();
		// A retained instance survives configuration changes, so mView and mAdapter are still set
		// when onCreateView runs again.
		setRetainInstance(true);
	}

	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try 
		{
			mCallback = (OnVideoSelectedListener) activity;
		} 
		catch (ClassCastException e)
		{
			// Rethrows with the host's name followed by a string-resource message, so the failure
			// names the activity that lacks the interface.
			throw new ClassCastException(activity.toString() + getString(R.string.image_fragment_class_cast_exception));
		}
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// First call: inflate and query. Later calls: detach the kept view from its old parent
		// before returning it, since a view can have only one parent.
		if (mView == null)
		{
			mView = super.onCreateView(inflater, container, savedInstanceState);
			mGV_DataList = (GridView) mView.findViewById(R.id.mGV_MediaStore_ImageList);

			if (getArguments() != null)
				initVideos(getArguments().getString("name"));
			else
				initVideos();
		}
		else
		{
			if (mView.getParent() != null)
				((ViewGroup)mView.getParent()).removeView(mView);

			if (mAdapter != null)
			{
				mAdapter.getCount();
			}
		}
		return mView;
	}
	
	/**
	 * Selects only rows whose bucket display name equals dir_path, newest first by date taken.
	 */
	private void initVideos(String dir_path)
	{
		try
		{
			String selection = Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
			String[] selectionArgs = new String[] { String.valueOf(dir_path) };
			String[] projection = new String[] { Images.ImageColumns.DATA, Images.ImageColumns._ID, Images.ImageColumns.DISPLAY_NAME, MEDIA_SIZE, MEDIA_DURATION };
			mCursor = getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, Images.ImageColumns.DATE_TAKEN + " DESC");

			setAdapter();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void initVideos()
	{
		try
		{
			String[] projection = new String[] { MEDIA_DATA, Media._ID, MEDIA_DISPLAY_NAME, MEDIA_SIZE, MEDIA_DURATION };

			// No selection, so every external video is listed, newest first by date taken.
			mCursor = getActivity().getContentResolver().query(MEDIA_EXTERNAL_CONTENT_URI, projection, null, null, Media.DATE_TAKEN + " DESC");
			setAdapter();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
			
	/**
	 * Copies every cursor row into mDataList and wires the grid. With zero rows no adapter is set.
	 * The cursor is closed at the end in both cases, so all data must be read out before that.
	 */
	private void setAdapter()
	{
		int count = mCursor.getCount();
		if (count > 0)
		{
			int indexName = mCursor.getColumnIndex(MEDIA_DISPLAY_NAME);
			int indexUrl = mCursor.getColumnIndex(MEDIA_DATA);
			int indexSize = mCursor.getColumnIndex(MEDIA_SIZE);
			int indexDuration = mCursor.getColumnIndex(MEDIA_DURATION);
			mCursor.moveToFirst();
			mDataList = new ArrayList<MediaModel>();

			for (int i = 0; i < count; i++)
			{
				mCursor.moveToPosition(i);
				String name = mCursor.getString(indexName);
				String url = mCursor.getString(indexUrl);
				int size = mCursor.getInt(indexSize);
				int duration = mCursor.getInt(indexDuration);
				// Media.DURATION is in milliseconds; MediaStoreConstants turns it into the display
				// string stored on the item.
				String duration_str = MediaStoreConstants.calcMediaVideoFileDuration(duration);
				mDataList.add(new MediaModel(name, url, size, duration_str, false, true));
			}

			if (mDataList != null && mDataList.size() > 0)
			{
				// Restores the selection: an item is marked when its path equals the path of the
				// shared selected item, so the choice survives a reload.
				for (int i = 0; i < mDataList.size(); i++)
				{
					mDataList.get(i).isSelected = false;
					if (MediaStoreConstants.SelectedVideoItem != null)
					{
						if (mDataList.get(i).url.equals(MediaStoreConstants.SelectedVideoItem.url.toString()))
						{
							mDataList.get(i).isSelected = true;
						}
					}
				}
			}	

			mAdapter = new VideoGridViewAdapter(getActivity(), mDataList,true);
			mAdapter.mFragment = this;
			mGV_DataList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			// The scroll listener refreshes the grid whenever scrolling is not a fling.
			mGV_DataList.setOnScrollListener(this);

			mAdapter.setOnCheckBoxItemClickListener(new OnCheckBoxItemClickListener()
			{
				@Override
				public void onCheckBoxItemClick(MediaModel mediaModel)
				{
					selectVideoItem(mediaModel);
				}
			});
			
			mAdapter.setOnImageItemClickListener(new OnImageListItemViewClickListener()
			{
				@Override
				public void onImageListItemViewClick(MediaModel mediaModel)
				{
				}
			});
			
			mAdapter.setOnImageItemLongClickListener(new OnImageListItemViewLongClickListener()
			{
				@Override
				public void onImageListItemViewLongClick(MediaModel mediaModel)
				{
					File file = new File(mediaModel.url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),"video/*");
					startActivity(intent); 
				}
			});				
		}//End of if(count > 0)
		mCursor.close();
	}

	/**
	 * Toggles the item. Selecting makes it the shared selection and replaces any earlier one;
	 * deselecting sets the shared selection to null. The host is then told the new value.
	 */
	private void selectVideoItem(MediaModel item)
	{
		item.isSelected = !item.isSelected;
		
		if (item.isSelected)
			MediaStoreConstants.SelectedVideoItem = item;
		else
			MediaStoreConstants.SelectedVideoItem = null;
		
		mAdapter.setDataListItemCheckedStatus(item);
		mAdapter.notifyDataSetChanged();
		
		if (mCallback != null)
		{
			mCallback.onVideoSelected(MediaStoreConstants.SelectedVideoItem);
		}
	}
	
	/**
	 * Clears the shared selection and every mark, then reports null to the host. It does so only
	 * when the list has items.
	 */
	public void clearSelectedVideoList()
	{
		MediaStoreConstants.SelectedVideoItem = null;
		if (mDataList != null && mDataList.size() > 0)
		{
			for (int i = 0; i < mDataList.size(); i++)
			{
				mDataList.get(i).isSelected = false;
			}
			mAdapter.notifyDataSetChanged();
			mCallback.onVideoSelected(MediaStoreConstants.SelectedVideoItem);
		}		
	}
	
	/**
	 * Same as clearSelectedVideoList, but for TempVideoItem; because that is set to null first,
	 * the host receives null.
	 */
	public void clearTempVideoList()
	{
		MediaStoreConstants.TempVideoItem = null;
		if (mDataList != null && mDataList.size() > 0)
		{
			for (int i = 0; i < mDataList.size(); i++)
			{
				mDataList.get(i).isSelected = false;
			}
			mAdapter.notifyDataSetChanged();
			mCallback.onVideoSelected(MediaStoreConstants.TempVideoItem);
		}
	}
	
	/**
	 * The new item goes to the front, so it appears first, as in the newest-first query. Without
	 * an adapter, the whole store is queried again through initVideos instead.
	 */
	public void addItem(String name, String url, int size, String duration)
	{
		if (mAdapter != null)
		{
			MediaModel item = new MediaModel(name, url, size, duration, false, true);
			mDataList.add(0, item);
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			initVideos();
		}
	}
	
	public VideoGridViewAdapter getAdapter()
	{
		if (mAdapter != null)
			return mAdapter;
		return null;
	}
	
	public ArrayList<String> getSelectedVideoList()
	{
		return mSelectedItems;
	}
	
	/**
	 * Refreshes the grid when the scroll state becomes idle or touch scrolling, and skips the
	 * refresh during a fling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (view == mGV_DataList)
		{
			if (scrollState != SCROLL_STATE_FLING)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	@LayoutRes
	public int getLayoutResId()
	{
		return R.layout.view_gridview_mediastore_image_list;
	}

}//End of class

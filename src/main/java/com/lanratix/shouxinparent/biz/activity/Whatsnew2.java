/*
 * Builds a "discover" screen that shows a paged banner of images above a grid of tappable tiles,
 * all loaded from one HTTP request. onCreateView inflates the layout, sets up an empty ViewPager
 * adapter and shows a progress dialog, then starts ImageLoadTask. The task fetches the discover
 * data on a background thread and downloads each item's image, falling back to a local drawable
 * when a download yields nothing. Back on the UI thread it builds the tiles and the banner pages,
 * fills the dot indicators and dismisses the dialog. topviews backs the adapter and mPage_new
 * holds the dots that the page listener repaints, and every tap opens FullScreenWebViewActivity
 * with the URL at the tapped index.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class Whatsnew2 extends Fragment implements OnClickListener {

	private TitleView mTitleBar;
	
	private ViewPager mViewPager;
	/**
	 * Index of the last page reported to MyOnPageChangeListener.
	 */
	private int currIndex = 0;
	private Context context = null;
	private WindowManager wm = null;
	//根据计算得出的value值显示图片
	private int wm_width = 0;
	/**
	 * Set equal to wm_width, so grid cells are square.
	 */
	private int wm_height = 0;
	
	/**
	 * Backing list for mPagerAdapter; it stays empty until ImageLoadTask's onPostExecute adds one
	 * ImageView per banner image.
	 */
	ArrayList<View> topviews = null;
	/**
	 * Dot indicators, one per banner page, created in onPostExecute and repainted by
	 * MyOnPageChangeListener.
	 */
	ArrayList<ImageView> mPage_new = null;
	/*动态加载线性布局*/
	LinearLayout bottompage = null;

	//资源文件
	int page = R.drawable.page;
	/**
	 * page marks an unselected dot and page_now the selected one.
	 */
	int page_now = R.drawable.page_now;
	
	LinearLayout linearLayout = null;
	
	FrameLayout frameLayout = null;
	
	PagerAdapter mPagerAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.whatsnew_viewpager_new, null);
		
		mTitleBar = (TitleView) view.findViewById(R.id.title);
		mTitleBar.removeLeftButton();
		mTitleBar.setTitle("发现");
		
		context = getActivity();
		
		topviews = new ArrayList<View>();
		// The task is started before wm_width and the views are read below, but onPostExecute is
		// posted to the main thread, so it runs only after this method has returned and those
		// fields are set.
		mCurrentTask = new ImageLoadTask();
		mCurrentTask.execute();
		
		//PagerAdapter对象
		mPagerAdapter =  new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so the key and the view are the
				// same object.
				return view == object;
			}
			
			@Override
			public int getCount() {
				// Reports zero until the task fills topviews, and the change only takes effect
				// after notifyDataSetChanged.
				return topviews.size();
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(topviews.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(topviews.get(position));
				return topviews.get(position);
			}
		};
		
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm_width = wm.getDefaultDisplay().getWidth()/3;
		wm_height = wm_width;
		
		mViewPager = (ViewPager)view.findViewById(R.id.whatsnew_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		bottompage = (LinearLayout)view.findViewById(R.id.bottompage);
		frameLayout = (FrameLayout)view.findViewById(R.id.bottomtabpage);
		
		// The adapter is attached while topviews is still empty, so the pager starts with no
		// pages.
		mViewPager.setAdapter(mPagerAdapter);
		
		mLoading = new ProgressDialog(context);
		mLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoading.setMessage("数据载入中,请稍候!");
		// The spinner stays up until onPostExecute or onDestroyView dismisses it.
		mLoading.setCanceledOnTouchOutside(false);
		mLoading.show();
		return view;
	}
	
	/**
	 * Collects data off the main thread in doInBackground and builds every view in onPostExecute,
	 * which touches the outer fragment's fields.
	 */
	private final class ImageLoadTask extends AsyncTask<Void, Void, Void> {
		
		ImageView mImageViewBackgroundResource = null;
		ImageView mImageViewSrc = null;
		ImageView mImageViewNewState = null;
		
		/**
		 * mTabBitmaps, mTitle, misnew and mTabUrL form parallel lists for the grid; mTopBitmaps
		 * and mTopUrL do the same for the banner.
		 */
		ArrayList<Bitmap> mTopBitmaps = new ArrayList<Bitmap>();
		ArrayList<Bitmap> mTabBitmaps = new ArrayList<Bitmap>();
		
		Bitmap bitmap = null;
		
		TextView mTextView = null;
		ArrayList<String> mTitle = new ArrayList<String>();
		ArrayList<Boolean> misnew = new ArrayList<Boolean>();

		ArrayList<String> mTabUrL = new ArrayList<String>();
		ArrayList<String> mTopUrL = new ArrayList<String>();
		
		LayoutParams layoutParamsBackgroundResource = null;
		LayoutParams layoutParamsTextView = null;
		LayoutParams layoutParamsSrc = null;
		LayoutParams layoutParamsFrameLayout = null;
		LayoutParams layoutParamsNewState = null;
		
		FrameLayout mFrameLayout = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A null result or a null map skips that section, leaving its lists empty so no views
			// are built for it.
			ClassStructDiscoverData mClassStructDiscoverData = HttpClient.get("http://www.parentapp.example/mapi/discover", ClassStructDiscoverData.class, DefaultHttpErrorHandler.INSTANCE);
			
			if(mClassStructDiscoverData!=null)
			{
				if(mClassStructDiscoverData.discover!=null)
				{
					Iterator<Map.Entry<Long, discover>> iter = mClassStructDiscoverData.discover.entrySet().iterator();
		    		while (iter.hasNext()) {
		    			Map.Entry<Long, discover> info = (Map.Entry<Long, discover>) iter.next();
		    		    Long key = info.getKey();
		    		    discover mDiscover = info.getValue();
		    		    String mImageUrl = mDiscover.image;

		    		    try {
							// getHttpBitmap returns null instead of throwing on network or decode
							// failure, so the fallback below covers a failed download.
							bitmap = getHttpBitmap(mImageUrl);
			    		    
			    		    if(null==bitmap)
			    		    {
			    		    	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f_line);
			    		    	
			    		    }
			    		    
			    		    // All four lists are appended in one step so that index i refers to
			    		    // the same item in each; onPostExecute and the click handlers depend
			    		    // on that.
			    		    mTabBitmaps.add(bitmap);
			    		    mTitle.add(mDiscover.title);
			    		    misnew.add(mDiscover.isnew);
			    		    mTabUrL.add(mDiscover.url);
						} catch (Exception e) {
							e.printStackTrace();
						}
		    		    
		    		 
		    		}
				}
				
	    		if(mClassStructDiscoverData.service!=null)
	    		{
	    			Iterator<Map.Entry<Long, service>> iter2 = mClassStructDiscoverData.service.entrySet().iterator();
		    		while (iter2.hasNext()) {
		    			Map.Entry<Long, service> info = (Map.Entry<Long, service>) iter2.next();
		    		    Long key = info.getKey();
		    		    service mService = info.getValue();
		    		    
		    		    String mImageUrl = mService.image;
		    		    try {
	    		    		bitmap = getHttpBitmap(mImageUrl);
			    		    if(null==bitmap)
			    		    {
			    		    	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f_line);
			    		    	
			    		    }
			    		    // Appended together so that a banner page's tag indexes its own URL.
			    		    mTopBitmaps.add(bitmap);
			    		    mTopUrL.add(mService.url);
	    		    	}catch (Exception e) {
	    		    		e.printStackTrace();
	    		    	}
		    		    
		    		 
		    		}
	    		}
	    		
	    		
			}
			
			
	    	
	    		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Lays tiles out three per row by index, e.g. i = 4 gives row 1, column 1, so both
			// margins equal one cell width.
			for(int i=0;i<mTabBitmaps.size();i++){
		    	
				int row = i/3;
				int column = i%3;
		        
				mFrameLayout = new FrameLayout(context);
				
				layoutParamsFrameLayout = new LayoutParams(wm_width, wm_height);
				layoutParamsFrameLayout.leftMargin = wm_width * column;
				layoutParamsFrameLayout.topMargin  = wm_width * row;
				
				mFrameLayout.setLayoutParams(layoutParamsFrameLayout);
				
				// The tag carries the tile's index so the shared click logic can look up its URL
				// in mTabUrL.
				mFrameLayout.setTag(i);
				
				mImageViewBackgroundResource = new ImageView(context);
				mImageViewBackgroundResource.setBackgroundResource(R.drawable.f_line);
				layoutParamsBackgroundResource = new LayoutParams(wm_width, wm_height);
				mImageViewBackgroundResource.setLayoutParams(layoutParamsBackgroundResource);
				
				mImageViewSrc = new ImageView(context);
				mImageViewSrc.setImageBitmap(mTabBitmaps.get(i));
	 
		        //避免由于大小图片导致ImageView
				mImageViewSrc.setScaleType(ScaleType.FIT_CENTER);  
				// Fixed pixel size and offset inside the cell, and FIT_CENTER keeps the whole
				// bitmap visible within it.
				layoutParamsSrc = new LayoutParams(150, 150);
				layoutParamsSrc.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
				layoutParamsSrc.topMargin = 70;
				mImageViewSrc.setLayoutParams(layoutParamsSrc);
				
				//状态图片
				mImageViewNewState = new ImageView(context);
				
				mImageViewNewState.setImageResource(R.drawable.newstate);
				
				//依据实际调试绘制状态图
				layoutParamsNewState = new LayoutParams(30, 30);
				//上方  右方
				layoutParamsNewState.topMargin = 30;
				layoutParamsNewState.rightMargin = 30;
				layoutParamsNewState.gravity = Gravity.TOP|Gravity.RIGHT;
				mImageViewNewState.setLayoutParams(layoutParamsNewState);
				
				// The new-state badge is added to every tile and hidden with GONE when the item's
				// flag is false.
				if(!misnew.get(i))
				{
					mImageViewNewState.setVisibility(View.GONE);
				}
				
				mTextView = new TextView(context);
				mTextView.setText(mTitle.get(i));
				mTextView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			
				layoutParamsTextView = new LayoutParams(wm_width, 80);
				// Places an 80 px text box so its bottom edge sits 50 px above the cell's bottom,
				// e.g. a 360 px cell gives a top margin of 230 and a bottom edge at 310.
				layoutParamsTextView.topMargin = wm_height - 80 - 50;
				mTextView.setLayoutParams(layoutParamsTextView);
				
				mFrameLayout.addView(mImageViewBackgroundResource);
				mFrameLayout.addView(mImageViewSrc);
				mFrameLayout.addView(mImageViewNewState);
				mFrameLayout.addView(mTextView);
				
				mFrameLayout.setOnClickListener(new OnClickListener () {

					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent (context, FullScreenWebViewActivity.class);
						intent.putExtra("webview_title", "手心网活动");
						intent.putExtra("webview_url", mTabUrL.get((Integer)(v.getTag())));
						context.startActivity(intent);
					}});
				
				// Tiles are positioned only by their margins inside the fragment's shared
				// FrameLayout.
				frameLayout.addView(mFrameLayout);
			}
			
			// Banner pages are built only while topviews is still empty.
			if (Whatsnew2.this.topviews.size() == 0) {
				for (int i = 0; i < mTopBitmaps.size(); i++) {
					ImageView mImageView = new ImageView(context);
					mImageView.setImageBitmap(mTopBitmaps.get(i));
					mImageView.setTag(i);

					mImageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, FullScreenWebViewActivity.class);
							intent.putExtra("webview_title",
									"手心网活动");
							intent.putExtra("webview_url",
									mTopUrL.get((Integer) (v.getTag())));
							context.startActivity(intent);
						}
					});

					Whatsnew2.this.topviews.add(mImageView);
				}
			}
			
			//初始化下方小球圆点,并显示第一个
			Whatsnew2.this.mPage_new = InitImageView_New(mTopBitmaps.size());
			for(int i=0;i<Whatsnew2.this.mPage_new.size();i++)
			{
				bottompage.addView(Whatsnew2.this.mPage_new.get(i));
			}
			// With no banner images, no dot is highlighted and the adapter is not notified.
			if(mTopBitmaps.size()>0)
			{
				Whatsnew2.this.mPage_new.get(0).setBackgroundResource(Whatsnew2.this.page_now);
				// Makes the pager query getCount again and create the pages just added to
				// topviews.
				mPagerAdapter.notifyDataSetChanged();
			}
			
			mLoading.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}

	
	
	   /**
	    * Downloads an image and decodes it at one eighth of each dimension, e.g. an 800x800 source
	    * becomes 100x100. Any failure, including a connection that takes longer than 6000 ms to
	    * open, is caught and returns null.
	    */
	   public static Bitmap getHttpBitmap(String url) throws Exception{    
	        URL myFileURL;     
	        Bitmap bitmap=null; 
	        BitmapFactory.Options options = new BitmapFactory.Options(); 
	        options.inJustDecodeBounds = false;   
	        options.inSampleSize = 8; //width，hight设为原来的八分之一
	        try{   
	            myFileURL = new URL(url);   
	            HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();   
	            conn.setConnectTimeout(6000);     
	            //设置允许输入     
	            conn.setDoInput(true);             
	    //不使用缓存     
	            conn.setUseCaches(false);       
	            InputStream is = conn.getInputStream();  
	            bitmap = BitmapFactory.decodeStream(is, null, options);      
	            is.close(); 
	        }catch(Throwable e){   
	            //加载失败时返回 null
	        }   
	        return bitmap;   
	    }
	   /**
	    * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams and
	    * returns all the bytes read.
	    */
	   public static byte []readStream(InputStream inStream) throws Exception {           
		  
		    ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
		    byte[] buffer = new byte[1024];        
		    int len = -1;  
		    while((len = inStream.read(buffer)) != -1){  
		       outStream.write(buffer, 0, len);    
		    }  
		    outStream.close();   
		    inStream.close();
		    return outStream.toByteArray();  
		                 
		}  
	   
	   
	   
	private ProgressDialog mLoading = null;
	private ImageLoadTask mCurrentTask = null;
	private ClassStructDiscoverData mClassStructDiscoverData = null;

	//动态添加页面指示圆点
	private ArrayList<ImageView> InitImageView_New (int imageviewcount)
	{
		ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
		// Counts from 1 so that the check below skips only the first dot.
		for(int i=1;i<=imageviewcount;i++)
		{
			ImageView mPage = new ImageView(context);
			
			mPage.setBackgroundResource(page);
			mPage.setLayoutParams(new LinearLayout.LayoutParams(layoutParams.width, layoutParams.height));
			mPage.setScaleType(ScaleType.MATRIX);
			
			if(i>1)
			{
				((LinearLayout.LayoutParams) mPage.getLayoutParams()).leftMargin = 50;
			}
			
			imageViews.add(mPage);
		}
		
		return imageViews;
	}

	public void startbutton(View v) {

	}

	@Override
	public void onClick(View v) {

	}
    
    @Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Cancelling the task means onPostExecute does not run and so never builds views for a view
	 * hierarchy that has been destroyed. Dismissing the dialog covers the case where the task has
	 * not finished.
	 */
	@Override
	public void onDestroyView() {
		if (mCurrentTask != null) {
			mCurrentTask.cancel(true);
		}
		if (mLoading != null) {
			mLoading.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void refresh() {
		
	}
	public class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * Highlights the selected dot and resets its neighbours, e.g. with three dots, selecting
		 * page 1 marks dot 1 and resets dots 0 and 2, while selecting page 2 takes the last-page
		 * branch and resets only dot 1.
		 */
		public void onPageSelected(int arg0) {
			//将动态添加的控件设置为背景。src 不能控制大小
			if (arg0 == 0) {

				mPage_new.get(arg0).setBackgroundResource(page_now);

				if (mPage_new.size() > 0) {
					mPage_new.get(arg0 + 1).setBackgroundResource(page);

				}

			} else if (arg0 == mPage_new.size()-1) {

				mPage_new.get(arg0).setBackgroundResource(page_now);
				mPage_new.get(arg0 - 1).setBackgroundResource(page);

			} else if (arg0 < mPage_new.size()-1) {

				mPage_new.get(arg0).setBackgroundResource(page_now);
				mPage_new.get(arg0 - 1).setBackgroundResource(page);
				mPage_new.get(arg0 + 1).setBackgroundResource(page);

			}

			currIndex = arg0;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {
		
		}

	}
	
}

/*
 * Pages a list of AskDaily entries in a ViewPager. Each page is a freshly inflated view_ask_daily
 * view showing the entry's image, its title in bold and its summary, and tapping the page opens
 * the entry through DailyActivity. getCount treats a null list as zero pages. instantiateItem adds
 * each page view to the container and destroyItem removes it again. The page view itself is the
 * key, which isViewFromObject compares by identity.
 */
package com.ixrorex.shouxiner.module.ask.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.DailyActivity;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.module.ask.model.AskDaily;

import java.util.List;

public class AskDailyAdapter extends PagerAdapter {
	
    /**
     * The public list is read by every getCount and instantiateItem call, so its size decides
     * which positions the pager may request.
     */
    public List<AskDaily> mDailyItems;
    
    private Activity mActivity;
    
    private LayoutInflater inflater = LayoutInflater.from(App.getAppContext());
    
    public AskDailyAdapter(List<AskDaily> list, Activity activity) {
    	this.mDailyItems = list;
    	this.mActivity = activity;
	}
    /**
     * 获得页面数量，ViewPager据此决定可滑动的页面个数
     */
    @Override
    public int getCount() {
        // 返回要滑动的VIEW的个数
        if (mDailyItems != null) {
			return mDailyItems.size();
		}
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 从当前container中删除指定的View
        ((ViewPager)container).removeView((View)object);  
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
     
    /**
     * 这个方法有3个用途：
     * 1.将当前View添加到container中
     * 2.实例化View
     * 3.返回View，作为key和对应界面绑定
     */
    @Override 
    public Object instantiateItem(ViewGroup container, int position)
    {
		// Inflated with a null parent, so the root does not take layout parameters from the
		// container before addView below.
		View view = inflater.inflate(R.layout.view_ask_daily, null);
		
		final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        final TextView  titleView = (TextView)  view.findViewById(R.id.title);
        final TextView  contentView = (TextView)  view.findViewById(R.id.content);
		
		titleView.getPaint().setFakeBoldText(true); 
		
		final AskDaily daily = mDailyItems.get(position);
        // The page is added to the container and made clickable only for a non-null entry; a null
        // entry still returns its unattached view as the key.
        if (daily != null) {
        	// Loads the middle-size form of daily.url, with the two drawables passed for the
        	// default and error cases.
        	ImageManager.displayImage(
                    AttachHelper.getMiddleUrl(daily.url),
                    imageView, R.drawable.image_default, R.drawable.image_error);
            
            titleView.setText(daily.title);
            contentView.setText(daily.summary);
            
            ((ViewPager) container).addView(view, 0); 
            
  	        // The listener captures this page's entry, so each page opens its own detail
  	        // regardless of later pager position changes.
  	        view.setOnClickListener(new View.OnClickListener() {
  				
  				@Override
  				public void onClick(View v) {
  					DailyActivity.IntentDailyDetailWebActivity(mActivity, daily);
  				}
  			});
  	        
        }
		
		return view;
    }
     
    /**
     * 判断instantiateItem(ViewGroup container, int position)
     * 函数所返回来的Key与一个页面视图是否是原先的那个
     */
    @Override
    public boolean isViewFromObject(View view, Object object) 
    {  
        return view == object;  
    }
    
}

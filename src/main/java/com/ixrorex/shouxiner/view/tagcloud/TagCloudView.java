/*
 * Shows a list of Tag objects as a rotating 3D cloud, with one TagView child per tag placed by its
 * top-left margins. initView must run first: it sizes the view, builds the TagCloud and creates
 * the children. Dragging turns the finger's offset from the centre into rotation angles. On
 * release, the Handler keeps applying the angles from the release point every 10 ms until the next
 * touch or detach. Each step updates the cloud, then moves, resizes, fades and restacks every
 * child.
 */
package com.ixrorex.shouxiner.view.tagcloud;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixrorex.shouxiner.util.UnitUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class TagCloudView extends RelativeLayout{

	private float mWidth;
	private float mHeight;
	private float mCenterX;
	private float mCenterY;
	private float mRadius;
	private int mShiftLeft;  //防止标签溢出边界。
	private float mSpeed;
	
	private TagCloud mTagCloud;
	private final float TOUCH_SCALE_FACTOR = 0.8f;/* 角度缩放比例 */
	private float mAngleX = 0;
	private float mAngleY = 0;
	
	private boolean mIsAutoScall = true;  //ACTION_UP时会设置为true。
	private float mAutoScallX = 0;
	private float mAutoScallY = 0;
	
	private List<TagView> mTagViews;
	private List<RelativeLayout.LayoutParams> mParams;
	
	Context mContext;
	
	public TagCloudView(Context context) {
		this(context, null);
	}
	
	public TagCloudView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads the raw layout_width and layout_height strings, minus any "dip" suffix, for initView
	 * to convert; with no attributes both stay 0, and a value that is not numeric after the strip
	 * throws NumberFormatException.
	 */
	public TagCloudView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
		if (attrs == null) { return; }
		for (int i = 0; i < attrs.getAttributeCount(); ++i) {
			String attrName = attrs.getAttributeName(i);
			if ("layout_height".equals(attrName)) {
				mHeight = Float.parseFloat(attrs.getAttributeValue(i).replace("dip", ""));
			} else if ("layout_width".equals(attrName)) {
				mWidth = Float.parseFloat(attrs.getAttributeValue(i).replace("dip", ""));
			}
		}
	}
	
	public void initView(Context context, List<Tag> tagList, int speed) {
		mContext = context;
		mSpeed = speed;		
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// -1 takes the display width; any other value is taken as dip and converted to pixels.
		mWidth = (mWidth == -1f) ? display.getWidth() : UnitUtil.dip2px(mWidth); //默认为screen-width。		
		// Width is resolved first because the -2 case copies it.
		if (mHeight == -1f) {  //默认为screen-height。
			mHeight = display.getHeight();  
		}else if(mHeight == -2f){  //默认为正方形。
			mHeight = mWidth;
		} else {
			mHeight = UnitUtil.dip2px(mHeight);
		}
		
		mCenterX = mWidth / 2; // 计算中心点和半径。
		mCenterY = mHeight / 2;
		
		//防止视图超出屏幕。
		float a = mCenterX * 0.55f;
		float b = mCenterY * 0.55f;
		// Example: a 720 x 1280 px view has centres 360 and 640, so the radius is min(198, 352) =
		// 198 and mShiftLeft below is min(54, 96) = 54.
		mRadius = Math.min(a, b);  //TODO: 需要证明。
		
		a = mCenterX * 0.15f;
		b = mCenterY * 0.15f;
		mShiftLeft = (int) (Math.min(a, b));  //TODO: 需要证明。
		
		mTagCloud = new TagCloud(tagList, (int)mRadius);  //创建视图。	
		mTagCloud.setRadius((int)mRadius);  
		mTagCloud.create(true);  
		
		mTagCloud.setAngleX(mAngleX);
		mTagCloud.setAngleY(mAngleY);
		mTagCloud.update();
		
		mTagViews = new ArrayList<TagView>();
		mParams = new ArrayList<RelativeLayout.LayoutParams>();
		
		int i = 0;
		// 初始化TagView。
		for (Tag tag : mTagCloud) {
			// paramNo ties each tag to its slot in mParams and mTagViews; the later loops find
			// views by this number, not by iteration position.
			tag.setParamNo(i);
			mParams.add(new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mParams.get(i).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mParams.get(i).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Left margin is the centre minus mShiftLeft plus the projected x; top margin is the
			// centre plus the projected y; both are truncated to int.
			mParams.get(i).setMargins((int)(mCenterX - mShiftLeft + tag.getLoc2DX()), (int)(mCenterY + tag.getLoc2DY()), 0, 0);
			
			mTagViews.add(new TagView(mContext));
			mTagViews.get(i).setLayoutParams(mParams.get(i));
			mTagViews.get(i).setTitle(tag.getTitle());
			mTagViews.get(i).setTextColor(getResources().getColor(tag.getColor()));
			mTagViews.get(i).setTextSize((int)(tag.getTextSize() * tag.getScale()));
			mTagViews.get(i).setSingleLine(true);
			
			addView(mTagViews.get(i));
			mTagViews.get(i).setClickable(false);  //让触摸事件交给TagCloudView的onTouchEvent处理

			++i;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTagCloud == null) { return true; }
		
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsAutoScall = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mIsAutoScall = false;
			
			float dx = x - mCenterX;
			float yy = y - mCenterY;
			// With radius 198 and speed 2, a finger 198 px right of centre gives mAngleY = -1.6
			// and mAngleX = 0; the angle follows finger position, not drag distance.
			mAngleX = (float) (yy / mRadius) * mSpeed * TOUCH_SCALE_FACTOR;
			mAngleY = (float) -(dx / mRadius) * mSpeed * TOUCH_SCALE_FACTOR;
			
			mTagCloud.setAngleX(mAngleX);
			mTagCloud.setAngleY(mAngleY);
			mTagCloud.update();			
			
			for (Tag tag : mTagCloud) {
				mParams.get(tag.getParamNo()).setMargins((int)(mCenterX - mShiftLeft + tag.getLoc2DX()), 
										(int)(mCenterY + tag.getLoc2DY()), 0, 0);
				
				mTagViews.get(tag.getParamNo()).setTextSize((int)(tag.getTextSize() * tag.getScale()));
				ViewHelper.setAlpha(mTagViews.get(tag.getParamNo()), tag.getAlpha());
				// Children are raised in iteration order, so the last tag iterated is drawn on
				// top.
				mTagViews.get(tag.getParamNo()).bringToFront();
			}
			break;
		case MotionEvent.ACTION_UP:
			//记录抬起位置，供自动滚动使用
			mAutoScallX = x;
			mAutoScallY = y;
			mIsAutoScall = true;	
			mHandler.sendEmptyMessage(0);  //开始自动滚动。
			break;
		default:
			break;
		}
		return true;
	}
	
	private Handler mHandler = new Handler(){
		// Repeats the ACTION_MOVE step using the stored release point, then reschedules itself
		// while mIsAutoScall holds; after ACTION_DOWN clears it, a queued step still runs once but
		// does not reschedule.
		public void handleMessage(Message msg) {
			float dx = mAutoScallX - mCenterX;
			float dy = mAutoScallY - mCenterY;
			mAngleX = (float) (dy / mRadius) * mSpeed * TOUCH_SCALE_FACTOR;
			mAngleY = (float) -(dx / mRadius) * mSpeed * TOUCH_SCALE_FACTOR;
			
			mTagCloud.setAngleX(mAngleX);
			mTagCloud.setAngleY(mAngleY);
			mTagCloud.update();
			
			for (Tag tag : mTagCloud) {
				mParams.get(tag.getParamNo()).setMargins((int)(mCenterX - mShiftLeft + tag.getLoc2DX()), 
														(int)(mCenterY + tag.getLoc2DY()), 0, 0);
				mTagViews.get(tag.getParamNo()).setTextSize((int)(tag.getTextSize() * tag.getScale()));  // 字体缩放大小。
				ViewHelper.setAlpha(mTagViews.get(tag.getParamNo()), tag.getAlpha());
				
				mTagViews.get(tag.getParamNo()).bringToFront();
			}
			
			if (mIsAutoScall) {
				mHandler.sendEmptyMessageDelayed(0, 10);  //安排10毫秒后的事件。
			}
			
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the pending message stops the loop even when mIsAutoScall is still true.
		mHandler.removeMessages(0);  //视图移除后停止自动滚动。
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int measuredWidth = getMeasuredWidth();
	    int measuredHeight = getMeasuredHeight();
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}

/*
 * Shows one impression category for a child. The screen reads the child id, impression id, name
 * and semester value from a scheme CommandArgument or from intent extras, and closes itself if any
 * is missing. onCreate binds the views, wires the back button and then requests the child's tags;
 * the asynchronous callback stores them in mChildTags and calls updateUI. updateUI scatters the
 * public tags over six fixed slots chosen at random, each slot opening TagDetailActivity, and
 * fills a grid with the private tags through PrivateTagAdapter. The impression id also picks the
 * header background colour and the title colour.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.view.ViewHelper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ChildTags;
import com.ixrorex.shouxiner.model.TagInfo;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.view.FitImageView;
import com.ixrorex.shouxiner.view.IcomoonTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImpressDetailActivity extends ActivityBase {
	/**
	 * Extra keys read in onCreate when the intent carries no command_argument; callers must supply
	 * all four or the screen finishes at once.
	 */
	public static final String EXTRA_DATA_CHILDID = "EXTRA_DATA_CHILDID" ;
	public static final String EXTRA_DATA_IMPRESSID = "EXTRA_DATA_IMPRESSID" ;
	public static final String EXTRA_DATA_IMPRESSNAME = "EXTRA_DATA_IMPRESSNAME" ;
	public static final String EXTRA_DATA_ENDTS = "EXTRA_DATA_ENDTS" ;
	
	/**
	 * Impression ids matched in getMainColor and getImpressNameTextColor; any other id falls back
	 * to R.color.white1 for both.
	 */
	public static final int ID_CLASS = 1 ;
	public static final int ID_STUDY = 2 ;
	public static final int ID_HEALTH = 3 ;
	public static final int ID_SOCIETY = 4 ;
	public static final int ID_THOUGHT = 5 ;
	public static final int ID_ART = 6 ;
	
	// content view instance, or other variable and member variable
	private ChildTags mChildTags = null ;
	/**
	 * -1 marks a missing value here and in mImpressId, and onCreate finishes on it.
	 */
	private long mChildId ;
	private int mImpressId ;
	private String mImpressName ;
	/**
	 * Passed on unchanged as EXTRA_DATA_ENDTS to TagDetailActivity; in the scheme path it comes
	 * from the semesterId argument.
	 */
	private String mEndTs ;
	
	// content view element
	private IcomoonTextView mBackButton = null ;
	
	/**
	 * Tinted with getMainColor in bindView and made visible only by showUI, once public tags have
	 * arrived.
	 */
	private RelativeLayout mPublicTagsLayout = null ;
	private FitImageView mBackgroundImage = null ;
	private TextView mImpressNameView = null ;
	private TextView mPrompt1 = null ;
	private TextView mPrompt2 = null ;
	private GridView mGridView = null ;
	private ImageView mNullImageView = null ;
	
	private LinearLayout mTag1Layout = null ;
	private ImageView mTag1Image = null ;
	private TextView mTag1Name = null ;
	
	private LinearLayout mTag2Layout = null ;
	private ImageView mTag2Image = null ;
	private TextView mTag2Name = null ;
	
	private LinearLayout mTag3Layout = null ;
	private ImageView mTag3Image = null ;
	private TextView mTag3Name = null ;
	
	private LinearLayout mTag4Layout = null ;
	private ImageView mTag4Image = null ;
	private TextView mTag4Name = null ;
	
	private LinearLayout mTag5Layout = null ;
	private ImageView mTag5Image = null ;
	private TextView mTag5Name = null ;
	
	private LinearLayout mTag6Layout = null ;
	private ImageView mTag6Image = null ;
	private TextView mTag6Name = null ;
	/**
	 * The six tag slots in layout order, built in bindView; updateUI indexes into it, so bindView
	 * has to run before any reply is handled.
	 */
	private List<ViewBundle> mRandomView = null ;
	
	/**
	 * Groups one slot's container, flickering dot and title; isUsed marks a slot already given a
	 * public tag so updateUI does not place two tags in it.
	 */
	class ViewBundle {
		public LinearLayout		mBodyLayout = null ;
		public ImageView		mDotImage = null ;
		public TextView			mName = null ;
		
		public boolean			isUsed = false ;

		public ViewBundle(LinearLayout body, ImageView dot, TextView name) {
			this.mBodyLayout = body ;
			this.mDotImage = dot ;
			this.mName = name ;
			
			this.isUsed = false ;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impress_detail);
		
		// A scheme launch takes precedence: when command_argument is present the plain extras are
		// ignored.
		CommandArgument cmdArgs = (CommandArgument) this.getIntent().getSerializableExtra("command_argument");
		if (cmdArgs != null) {
			mChildId = cmdArgs.getArg("uid", (long)-1);
			mImpressId = (Integer) cmdArgs.getArg("impressId", -1);
			mImpressName = cmdArgs.getArg("impressName", "");
			mEndTs = cmdArgs.getArg("semesterId", "");
		} else {
			mChildId = this.getIntent().getLongExtra(EXTRA_DATA_CHILDID, -1) ;
			mImpressId = this.getIntent().getIntExtra(EXTRA_DATA_IMPRESSID, -1) ;
			// getStringExtra yields null when the extra is absent; TextUtils.isEmpty below treats
			// null and empty alike.
			mImpressName = this.getIntent().getStringExtra(EXTRA_DATA_IMPRESSNAME) ;
			mEndTs = this.getIntent().getStringExtra(EXTRA_DATA_ENDTS) ;
		}
		
		// finish() does not end onCreate, so return here to skip the view setup and the tag request
		// below.
		if (mChildId == -1 || mImpressId == -1 || TextUtils.isEmpty(mImpressName) || TextUtils.isEmpty(mEndTs)) {
			finish();
			return;
		}

		// Views are bound before the request because the callback writes into them.
		bindView();
		setListener();
		getImpressTags();
	}

	/**
	 * Looks up every view once and applies the title and colours that depend only on the launch
	 * values.
	 */
	private void bindView() {
		mBackButton = (IcomoonTextView) findViewById(R.id.mBackBtn);
		
		mPublicTagsLayout = (RelativeLayout) findViewById(R.id.mPublicTagsLayout) ;
		mPublicTagsLayout.setBackgroundColor(getMainColor()) ;
		mBackgroundImage = (FitImageView) findViewById(R.id.background_image) ;
		mBackgroundImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.behavior_line)) ;
		mImpressNameView = (TextView) findViewById(R.id.impress_name) ;
		mImpressNameView.setText(mImpressName) ;
		mImpressNameView.setTextColor(getImpressNameTextColor()) ;
		mPrompt1 = (TextView) findViewById(R.id.prompt1) ;
		mPrompt2 = (TextView) findViewById(R.id.prompt2) ;
		mGridView = (GridView) findViewById(R.id.private_tag_list) ;
		mNullImageView = (ImageView) findViewById(R.id.null_image_view) ;
		
		mTag1Layout = (LinearLayout) findViewById(R.id.impress_1_layout) ;
		mTag1Image = (ImageView) findViewById(R.id.impress_1_dot) ;
		mTag1Name = (TextView) findViewById(R.id.impress_1_title) ;
		mTag2Layout = (LinearLayout) findViewById(R.id.impress_2_layout) ;
		mTag2Image = (ImageView) findViewById(R.id.impress_2_dot) ;
		mTag2Name = (TextView) findViewById(R.id.impress_2_title) ;
		mTag3Layout = (LinearLayout) findViewById(R.id.impress_3_layout) ;
		mTag3Image = (ImageView) findViewById(R.id.impress_3_dot) ;
		mTag3Name = (TextView) findViewById(R.id.impress_3_title) ;
		mTag4Layout = (LinearLayout) findViewById(R.id.impress_4_layout) ;
		mTag4Image = (ImageView) findViewById(R.id.impress_4_dot) ;
		mTag4Name = (TextView) findViewById(R.id.impress_4_title) ;
		mTag5Layout = (LinearLayout) findViewById(R.id.impress_5_layout) ;
		mTag5Image = (ImageView) findViewById(R.id.impress_5_dot) ;
		mTag5Name = (TextView) findViewById(R.id.impress_5_title) ;
		mTag6Layout = (LinearLayout) findViewById(R.id.impress_6_layout) ;
		mTag6Image = (ImageView) findViewById(R.id.impress_6_dot) ;
		mTag6Name = (TextView) findViewById(R.id.impress_6_title) ;
		
		mRandomView = new ArrayList<ViewBundle>() ;
		mRandomView.add(new ViewBundle(mTag1Layout, mTag1Image, mTag1Name)) ;
		mRandomView.add(new ViewBundle(mTag2Layout, mTag2Image, mTag2Name)) ;
		mRandomView.add(new ViewBundle(mTag3Layout, mTag3Image, mTag3Name)) ;
		mRandomView.add(new ViewBundle(mTag4Layout, mTag4Image, mTag4Name)) ;
		mRandomView.add(new ViewBundle(mTag5Layout, mTag5Image, mTag5Name)) ;
		mRandomView.add(new ViewBundle(mTag6Layout, mTag6Image, mTag6Name)) ;
	}
	
	private void setListener() {
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish() ;
			}
		});
	}

	/**
	 * Asks AppService for the child's tags under this impression. The callback leaves the screen
	 * unchanged for a non-zero resultCode, missing data or an empty public tag list, so only a
	 * reply with at least one public tag reaches updateUI and the wrapper's own onComplete.
	 */
	private void getImpressTags() {
		AsyncCallbackWrapper<ApiDataResult<ChildTags>> callback = new AsyncCallbackWrapper<ApiDataResult<ChildTags>>() {
			@Override
			public void onComplete(ApiDataResult<ChildTags> result) {
				if (result.resultCode != 0) {
					return ;
				}
				
				mChildTags = result.data ;
				
				if (mChildTags == null || mChildTags.publicTags == null || mChildTags.publicTags.size() == 0) {
					return ;
				}
				updateUI() ;
				
				super.onComplete(result) ;
			}
		};
		AppService.getInstance().getChildTagsAsync(mChildId, mImpressId, callback) ;
	}

	/**
	 * Maps the impression id to the header background; for example ID_HEALTH (3) gives
	 * impress_pale_green.
	 */
	private int getMainColor() {
		switch (mImpressId) {
		case ID_CLASS:
			return getResources().getColor(R.color.impress_orange) ;
		case ID_STUDY:
			return getResources().getColor(R.color.impress_green) ;
		case ID_HEALTH:
			return getResources().getColor(R.color.impress_pale_green) ;
		case ID_SOCIETY:
			return getResources().getColor(R.color.impress_blue) ;
		case ID_THOUGHT:
			return getResources().getColor(R.color.impress_yellow) ;
		case ID_ART:
			return getResources().getColor(R.color.impress_purple) ;
		default:
			return getResources().getColor(R.color.white1) ;
		}
	}

	/**
	 * Same id mapping as getMainColor but with the *_text colours for the name; the two switches
	 * need to stay in step when ids are added.
	 */
	private int getImpressNameTextColor() {
		switch (mImpressId) {
		case ID_CLASS:
			return getResources().getColor(R.color.impress_orange_text) ;
		case ID_STUDY:
			return getResources().getColor(R.color.impress_green_text) ;
		case ID_HEALTH:
			return getResources().getColor(R.color.impress_pale_green_text) ;
		case ID_SOCIETY:
			return getResources().getColor(R.color.impress_blue_text) ;
		case ID_THOUGHT:
			return getResources().getColor(R.color.impress_yellow_text) ;
		case ID_ART:
			return getResources().getColor(R.color.impress_purple_text) ;
		default:
			return getResources().getColor(R.color.white1) ;
		}
	}

	/**
	 * Reveals the tag area and hides the empty-state image; the two prompts appear only when there
	 * is at least one private tag. Needs mChildTags to be set.
	 */
	private void showUI() {
		mPublicTagsLayout.setVisibility(View.VISIBLE) ;
		mGridView.setVisibility(View.VISIBLE) ;
		mNullImageView.setVisibility(View.GONE) ;
		mBackButton.setTextColor(getResources().getColor(R.color.white1)) ;
		if (mChildTags.privateTags != null && mChildTags.privateTags.size() > 0) {
			mPrompt1.setVisibility(View.VISIBLE) ;
			mPrompt2.setVisibility(View.VISIBLE) ;
		}
	}
	
	/**
	 * Relies on mChildTags having a non-empty publicTags list, which the request callback checks
	 * before calling it.
	 */
	private void updateUI() {
		showUI() ;
		int publicTagSize = mChildTags.publicTags.size() ;
		for (int index = 0; index < publicTagSize; index++) {
			// pick a random free slot, probing forward from a random start
			int randomIndex = new Random().nextInt(6) ;
			// Probing wraps with modulo 6: a start of 4 with slots 4 and 5 taken moves to 5, then
			// to 0.
			while (mRandomView.get(randomIndex).isUsed) {
				++randomIndex ;
				randomIndex = randomIndex % 6 ;
			}
			
			// Copied into a final so the click listener keeps this tag's position; the listener
			// looks the tag up in mChildTags only when clicked.
			final int publicTagIndex = index ;
			mRandomView.get(randomIndex).mBodyLayout.setVisibility(View.VISIBLE) ;
			mRandomView.get(randomIndex).mBodyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ImpressDetailActivity.this, TagDetailActivity.class) ;
					intent.putExtra("EXTRA_DATA_TAGID", mChildTags.publicTags.get(publicTagIndex).id) ;
					intent.putExtra("EXTRA_DATA_TAGNAME", mChildTags.publicTags.get(publicTagIndex).name) ;
					intent.putExtra("EXTRA_DATA_TAGDESC", mChildTags.publicTags.get(publicTagIndex).desc) ;
					intent.putExtra("EXTRA_DATA_TAGPERC", mChildTags.publicTags.get(publicTagIndex).percentage) ;
					intent.putExtra("EXTRA_DATA_ENDTS", mEndTs) ;
					ImpressDetailActivity.this.startActivity(intent) ;
				}
			});
			
			// Flicker value is 100, 200, 300, 400 or 500: nextInt(5) gives 0 to 4, plus one, times
			// 100.
			final int random = (new Random().nextInt(5) + 1) * 100 ;
			ViewHelper.setFlickerAnimation(mRandomView.get(randomIndex).mDotImage, random) ;
			mRandomView.get(randomIndex).mName.setText(mChildTags.publicTags.get(index).name) ;
			// Names longer than four characters get 17dip and 70% alpha, shorter ones 21dip and
			// full alpha; a five-character name takes the first branch.
			if (mChildTags.publicTags.get(index).name.length() > 4) {
				mRandomView.get(randomIndex).mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17) ;
				ViewHelper.setAlpha(mRandomView.get(randomIndex).mName, 0.7f) ;
			} else {
				mRandomView.get(randomIndex).mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21) ;
				ViewHelper.setAlpha(mRandomView.get(randomIndex).mName, 1.0f) ;
			}

			// Marked only after the slot is filled, so later iterations probe past it.
			mRandomView.get(randomIndex).isUsed = true ;
		}
		
		// A null privateTags list gives an empty grid, since the adapter then reports zero items.
		PrivateTagAdapter privateTagAdapter = new PrivateTagAdapter(this, mChildTags.privateTags) ;
		mGridView.setAdapter(privateTagAdapter) ;
	}

	/**
	 * Holds the tag_name button of one grid row and throws when the inflated layout lacks it,
	 * which getView catches.
	 */
	class PrivateTagViewHolder {
		Button	mButton ;
		
		public PrivateTagViewHolder(View view) {
			mButton = (Button) view.findViewById(R.id.tag_name);
			if (mButton == null) {
				throw new NullPointerException("R.id.tag_name is null");
			}
		}
	}
	
	class PrivateTagAdapter extends BaseAdapter {
		private Context mContext ;
		/**
		 * Reassigned on each getView call to the holder of the row being bound, so it only has
		 * meaning within that call.
		 */
		private PrivateTagViewHolder mViewHolder ;
		private List<TagInfo> mTagList ;
		
		public PrivateTagAdapter(Context context, List<TagInfo> userInfoList) {
			mContext = context ;
			mTagList = userInfoList ;
		}
		
		@Override
		public int getCount() {
			return mTagList == null ? 0 : mTagList.size() ;
		}

		@Override
		public Object getItem(int position) {
			return mTagList == null ? null : mTagList.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View	row;
			
			// A new row is inflated and given a holder; a recycled convertView reuses the holder
			// saved with setTag, skipping the lookup.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				row = inflater.inflate(R.layout.view_tag_item, parent, false);
				try {
					mViewHolder = new PrivateTagViewHolder(row);
					row.setTag(mViewHolder);
				} catch (NullPointerException e) {
					return null;
				}
			} else {
				row = convertView;
			    mViewHolder = (PrivateTagViewHolder) row.getTag();
			}
			mViewHolder.mButton.setText(mTagList.get(position).name) ;
			return row;
		}
	}

}

/*
 * Shows the tag cloud for a child, fetched with the parent id passed in the launching intent. Only
 * the first entry of the returned child list is used: its name and avatar fill the header, and
 * each of its public tags becomes a cloud tag with a randomly chosen style. The placeholder image
 * stays visible unless the request succeeds and that first child has at least one public tag; only
 * then does updateUI swap in the content. A missing parent id closes the screen before any view
 * work or request.
 */
package com.ixrorex.shouxiner.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ChildTags;
import com.ixrorex.shouxiner.model.TagInfo;
import com.ixrorex.shouxiner.util.ColorUtil;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.tagcloud.Tag;
import com.ixrorex.shouxiner.view.tagcloud.TagCloudView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BabyTagActivity extends FragmentActivityBase {

	public static final String EXTRA_DATA_PARENTID = "EXTRA_DATA_PARENTID";
	private long mParentId;
	/**
	 * Filled by the request callback; updateUI and createTags read only index 0.
	 */
	private List<ChildTags> mChildsTags = null;

	private TitleView mTitleView = null;
	private ImageView mNullImageView = null;
	private RelativeLayout mTopLayout = null;
	private LinearLayout mBottomLayout = null;
	private RoundImageView mIconImageView = null;
	private TextView mNameTextView = null;
	private TagCloudView mCloudView = null;
	private TextView mTextGrade1 = null;
	private TextView mTextGrade2 = null;
	private TextView mTextGrade3 = null;
	private TextView mTextGrade4 = null;
	private TextView mTextGrade5 = null;
	private TextView mTextGrade6 = null;

	/**
	 * Rebuilt from scratch by createTags and handed to the cloud view in updateUI.
	 */
	private List<Tag> mTagList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_tags);
		mParentId = getIntent().getLongExtra(EXTRA_DATA_PARENTID, -1);
		// -1 marks a missing extra. finish() does not end onCreate, so return right after it to
		// skip setup and the tag request.
		if (mParentId == -1) {
			finish();
			return;
		}
		bindView();
		setTitle();
		getTags();
	}

	private void bindView() {
		mTitleView = (TitleView) findViewById(R.id.mTitleBar);
		mNullImageView = (ImageView) findViewById(R.id.null_image_view);
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		mIconImageView = (RoundImageView) findViewById(R.id.head_image);
		mNameTextView = (TextView) findViewById(R.id.name_view);
		mCloudView = (TagCloudView) findViewById(R.id.cloud_view);
		mTextGrade1 = (TextView) findViewById(R.id.text_grade1);
		mTextGrade2 = (TextView) findViewById(R.id.text_grade2);
		mTextGrade3 = (TextView) findViewById(R.id.text_grade3);
		mTextGrade4 = (TextView) findViewById(R.id.text_grade4);
		mTextGrade5 = (TextView) findViewById(R.id.text_grade5);
		mTextGrade6 = (TextView) findViewById(R.id.text_grade6);

		// Each legend swatch's background must be a GradientDrawable, or the cast fails.
		GradientDrawable myGrad1 = (GradientDrawable) mTextGrade1
				.getBackground();
		GradientDrawable myGrad2 = (GradientDrawable) mTextGrade2
				.getBackground();
		GradientDrawable myGrad3 = (GradientDrawable) mTextGrade3
				.getBackground();
		GradientDrawable myGrad4 = (GradientDrawable) mTextGrade4
				.getBackground();
		GradientDrawable myGrad5 = (GradientDrawable) mTextGrade5
				.getBackground();
		GradientDrawable myGrad6 = (GradientDrawable) mTextGrade6
				.getBackground();

		// The six swatches are tinted in the order 5, 3, 1, 2, 6, 4 of ColorUtil.getTagIconColor,
		// so swatch position and color index differ; keep this mapping in line with the layout's
		// legend labels.
		myGrad1.setColor(getResources().getColor(ColorUtil.getTagIconColor(5)));
		myGrad2.setColor(getResources().getColor(ColorUtil.getTagIconColor(3)));
		myGrad3.setColor(getResources().getColor(ColorUtil.getTagIconColor(1)));
		myGrad4.setColor(getResources().getColor(ColorUtil.getTagIconColor(2)));
		myGrad5.setColor(getResources().getColor(ColorUtil.getTagIconColor(6)));
		myGrad6.setColor(getResources().getColor(ColorUtil.getTagIconColor(4)));

	}

	private void setTitle() {
		mTitleView.setTitle(R.string.groupup_baby_tags_title);
		mTitleView.setLeftButtonAsFinish(this);
	}

	private void getTags() {
		AppService.getInstance().getChildsTagsAsync(mParentId,
				new AsyncCallbackWrapper<ApiDataResult<List<ChildTags>>>() {
					@Override
					public void onComplete(ApiDataResult<List<ChildTags>> result) {
						// A failed result code, an empty child list, or a first child with no
						// public tags all return early. The placeholder then stays in place and
						// the wrapper's onComplete is not called.
						if (result.resultCode != 0)
							return;
						mChildsTags = result.data;

						if (mChildsTags == null || mChildsTags.size() == 0) {
							return;
						}
						if (mChildsTags.get(0).publicTags == null
								|| mChildsTags.get(0).publicTags.size() == 0) {

							return;
						}

						updateUI();
						// Reached only after the UI has been filled, so the wrapper's completion
						// handling runs only for a usable result.
						super.onComplete(result);
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo error) {
						// Errors are passed to the wrapper unchanged, and the placeholder stays
						// visible.
						super.onError(error);
					}
				});
	}

	/**
	 * Hides the empty placeholder and shows the header and cloud; called only from updateUI once
	 * data is known to exist.
	 */
	private void showUI() {
		mNullImageView.setVisibility(View.GONE);
		mTopLayout.setVisibility(View.VISIBLE);
		mBottomLayout.setVisibility(View.VISIBLE);
	}

	private void updateUI() {
		showUI();
		// Only the first child's information is shown, even when the server returns several
		// children.
		mNameTextView.setText(mChildsTags.get(0).childInfo.userName);
		ImageManager.displayImage(mChildsTags.get(0).childInfo.icon,
				mIconImageView, R.drawable.default_avatar,
				R.drawable.default_avatar);
		createTags();
		mCloudView.initView(BabyTagActivity.this, mTagList, 2);
		mCloudView.requestFocus();
		mCloudView.setFocusable(true);
	}

	private void createTags() {
		// Starting with a new list keeps tags from an earlier callback from being duplicated.
		mTagList = new ArrayList<Tag>();

		for (int i = 0; i < mChildsTags.get(0).publicTags.size(); i++) {
			TagInfo impressTag = mChildsTags.get(0).publicTags.get(i);
			// A fresh Random is created for every tag, so styles vary on each load and are not
			// tied to the tag.
			int style = new Random().nextInt(4) + 3;// 3-6
			Tag tag = new Tag(impressTag.impressId, impressTag.name, style);
			mTagList.add(tag);
		}

	}
}

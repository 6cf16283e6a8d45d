/*
 * Shows how one tag's ratings are spread over five grades for the last selected group, as a pie
 * chart. onCreate reads the tag id, name and end timestamp from the intent, binds the views, then
 * asks AppService for the statistics once. The callback stores the returned list in mTagScaleList.
 * A request error, a non-zero result code or an empty list shows the empty image. Otherwise
 * updateUI swaps the image for the chart, and createChart styles it before setChartData fills it.
 * Colors is shared by the five grade text views and the chart slices.
 */
package com.ixrorex.shouxiner.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.TagScales;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class TagStatisticsActivity extends ActivityBase
{
	/**
	 * Index i tints the background of text_grade(i+1) in bindView. In setChartData it colors the
	 * i-th slice in chart order, which runs from grade 5 down to grade 1, so Colors[0] is used for
	 * the grade 5 slice.
	 */
	public static final int Colors[] = {
		R.color.color_A, R.color.color_B, R.color.color_C, R.color.color_D, R.color.color_F
	};
	
	/**
	 * Intent keys read in onCreate; a tag id missing (read as -1), or an empty tag name or end
	 * timestamp, closes the screen.
	 */
	public static final String EXTRA_DATA_TAGID = "EXTRA_DATA_TAGID";
	public static final String EXTRA_DATA_TAGNAME = "EXTRA_DATA_TAGNAME";
	public static final String EXTRA_DATA_ENDTS = "EXTRA_DATA_ENDTS";
	
	private TitleView mTitleView;
	private PieChart mPieChart;
	private ImageView mEmptyView;
	private TextView mTextGrade1, mTextGrade2, mTextGrade3, mTextGrade4, mTextGrade5;

	private long mTagId;
	private String mTagName, mEndTs;

	/**
	 * Percentage per grade, filled from the scale list by scale id in setChartData; a grade left
	 * at 0 gets no slice.
	 */
	private int grade5Percentage, grade4Percentage,grade3Percentage, grade2Percentage, grade1Percentage;
	/**
	 * List from the statistics response; null until a response is stored, and checked by
	 * setEmptyView to choose between chart and empty image.
	 */
	private List<TagScales> mTagScaleList = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_statistics);
		
		mTagId = getIntent().getLongExtra(EXTRA_DATA_TAGID, -1L);
		mTagName = getIntent().getStringExtra(EXTRA_DATA_TAGNAME);
		mEndTs = getIntent().getStringExtra(EXTRA_DATA_ENDTS);

		// finish() does not leave onCreate, so views are still bound and the request below still
		// goes out while the screen closes.
		if (mTagId == -1L || TextUtils.isEmpty(mTagName) || TextUtils.isEmpty(mEndTs))
		{
			finish();
		}
		
		bindView();
		setTitle();

		getTagStatistic();
	}

	private void bindView()
	{
		mTitleView = (TitleView)findViewById(R.id.mTitleBar);
		mPieChart = (PieChart)findViewById(R.id.statistics_chart);
		mEmptyView = (ImageView)findViewById(R.id.statistics_chart_empty);
		
		mTextGrade1 = (TextView)findViewById(R.id.text_grade1);
		mTextGrade2 = (TextView)findViewById(R.id.text_grade2);
		mTextGrade3 = (TextView)findViewById(R.id.text_grade3);
		mTextGrade4 = (TextView)findViewById(R.id.text_grade4);
		mTextGrade5 = (TextView)findViewById(R.id.text_grade5);
		
		// The casts require each grade text view's background to be a GradientDrawable; setColor
		// fills that shape with the matching Colors entry.
		GradientDrawable textGrade1Bg = (GradientDrawable) mTextGrade1.getBackground();
		GradientDrawable textGrade2Bg = (GradientDrawable) mTextGrade2.getBackground();
		GradientDrawable textGrade3Bg = (GradientDrawable) mTextGrade3.getBackground();
		GradientDrawable textGrade4Bg = (GradientDrawable) mTextGrade4.getBackground();
		GradientDrawable textGrade5Bg = (GradientDrawable) mTextGrade5.getBackground();
		
		textGrade1Bg.setColor(getResources().getColor(Colors[0]));
		textGrade2Bg.setColor(getResources().getColor(Colors[1]));
		textGrade3Bg.setColor(getResources().getColor(Colors[2]));
		textGrade4Bg.setColor(getResources().getColor(Colors[3]));
		textGrade5Bg.setColor(getResources().getColor(Colors[4]));
	}
	
	private void setTitle()
	{
		mTitleView.setTitle(R.string.groupup_tag_statistics_title);
		mTitleView.setLeftButtonAsFinish(this);
	}

	private void getTagStatistic()
	{
		// Without a selected group the id is 0 and no request is made, so setEmptyView is never
		// called and neither view is switched.
		Group currentGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
		long gid = (currentGroup != null) ? currentGroup.gid : 0;
		if (gid != 0)
		{
			AppService.getInstance().getTagStatisticAsync(mTagId, gid, mEndTs, 
					new AsyncCallbackWrapper<ApiDataResult<List<TagScales>>>() {
	
				@Override
				public void onComplete(ApiDataResult<List<TagScales>> data) 
				{
					// Any non-zero result code is treated as failure and shown as the empty image.
					if (data.resultCode != 0)
					{
						setEmptyView();
						return;
					}
					
					mTagScaleList = data.data;
					
					if (mTagScaleList == null || mTagScaleList.size() == 0)
					{
						setEmptyView();
					}
					else
					{
						updateUI();
						// super.onComplete is reached only on the chart path; both empty-result
						// branches skip it.
						super.onComplete(data);
					}
				}
				
				@Override
				public void onError(IAsyncCallback.ErrorInfo ex) {
					super.onError(ex);
					setEmptyView();
				}
			});
		}
	}
	
	private void updateUI()
	{
		// With a non-empty list, setEmptyView here makes the chart visible and hides the empty
		// image before the chart is built.
		setEmptyView();
		createChart();
	}

	public void setEmptyView()
	{
		// Null and empty lists both count as no data.
		if (mTagScaleList == null || mTagScaleList.size() == 0)
		{
			mPieChart.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			mPieChart.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
	}

	private void createChart()
	{
		// Percent mode shows each slice as its share of the sum of all entries, and
		// PercentFormatter in setChartData prints that share with a percent sign.
		mPieChart.setUsePercentValues(true);
		mPieChart.setDescription("");
		mPieChart.setExtraOffsets(5, 10, 5, 5);
		mPieChart.setDragDecelerationFrictionCoef(0.95f);
		mPieChart.setCenterText(mTagName);
		mPieChart.setCenterTextColor(getResources().getColor(R.color.srs_text));
		mPieChart.setCenterTextSize(19f);
		mPieChart.setDrawHoleEnabled(true);
		mPieChart.setHoleColorTransparent(true);
		mPieChart.setTransparentCircleColor(Color.BLACK);
		mPieChart.setTransparentCircleAlpha(50);
		mPieChart.setHoleRadius(45f);
		mPieChart.setTransparentCircleRadius(55f);
		mPieChart.setDrawCenterText(true);
		mPieChart.setRotationAngle(0);
		// Rotation and tap highlighting are both off, so the chart is a fixed display.
		mPieChart.setRotationEnabled(false);
		mPieChart.setHighlightPerTapEnabled(false);
		
		// Data is set after styling and before animateY, which animates the data just set.
		setChartData();
		
		mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		mPieChart.getLegend().setEnabled(false);
	}
	
	private void setChartData()
	{
		// Slices are built only from a stored list; with none the chart is left as it is.
		if (mTagScaleList == null)
		{
			return;
		}
		
		// scale id 1..5 maps to grade 1..5; the chart lists grade 5 first
		for (TagScales item : mTagScaleList)
		{
			// Ids outside 1 to 5 match no case and are ignored; if an id appears twice, the later
			// item's percentage wins.
			switch (item.id)
			{
				case 1:
					grade1Percentage = item.percentage;
					break;
				case 2:
					grade2Percentage = item.percentage;
					break;
				case 3:
					grade3Percentage = item.percentage;
					break;
				case 4:
					grade4Percentage = item.percentage;
					break;
				case 5:
					grade5Percentage = item.percentage;
					break;
			}
		}
		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		// index advances only when a slice is added, so x-indices stay 0, 1, 2 with no gaps and
		// line up with labels and colorList. Example: grade5=40, grade4=0, grade3=60 gives entries
		// (40,0) and (60,1), colored Colors[0] and Colors[2].
		int index = 0;
		if(grade5Percentage != 0){
			entries.add(new Entry(grade5Percentage, index++));
			// One empty label per entry keeps x-values matched to entries while drawing no slice
			// names.
			labels.add("");
			colorList.add(getResources().getColor(Colors[0]));
		}
		if (grade4Percentage != 0)
		{
			entries.add(new Entry(grade4Percentage, index++));
			labels.add("");
			colorList.add(getResources().getColor(Colors[1]));
		}
		if(grade3Percentage != 0){
			entries.add(new Entry(grade3Percentage, index++));
			labels.add("");
			colorList.add(getResources().getColor(Colors[2]));
		}
		if (grade2Percentage != 0)
		{
			entries.add(new Entry(grade2Percentage, index++));
			labels.add("");
			colorList.add(getResources().getColor(Colors[3]));
		}
		if (grade1Percentage != 0)
		{
			entries.add(new Entry(grade1Percentage, index++));
			labels.add("");
			colorList.add(getResources().getColor(Colors[4]));
		}
		
		// If every grade is 0 the three lists are empty and the chart receives an empty data set.
		PieDataSet dataSet = new PieDataSet(entries, "");
		dataSet.setColors(colorList);
		
		PieData data = new PieData(labels, dataSet);
		// Because percent mode is on, values are normalized to their sum: 40 and 60 print as 40 %
		// and 60 %, and 30 and 30 print as 50 % each.
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		data.setValueTextColor(Color.WHITE);
		
		mPieChart.setData(data);
		// Clears any highlight left from earlier data; invalidate then redraws with the new data.
		mPieChart.highlightValues(null);
		mPieChart.invalidate();
	}
}

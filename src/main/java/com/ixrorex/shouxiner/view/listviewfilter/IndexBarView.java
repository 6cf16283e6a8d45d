package com.ixrorex.shouxiner.view.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixrorex.shouxiner.model.ContactUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Index bar drawn along the right edge of a PinnedHeaderListView: the initial of every section,
 * top to bottom. Touching or sliding over a letter tells the list (IIndexBarFilter) to show that
 * section.
 */
public class IndexBarView extends View {

    private IIndexBarFilter mIndexBarFilter;
    private List<String> mSectionTexts = new ArrayList<String>();
    private ArrayList<Integer> mListSections = new ArrayList<Integer>();

    private final Paint mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBarWidth;
    private final float mIndexBarMargin;
    private boolean mIsIndexing = false;

    public IndexBarView(Context context) {
        this(context, null);
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mIndexBarMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mIndexPaint.setColor(Color.parseColor("#666666"));
        mIndexPaint.setTextAlign(Paint.Align.CENTER);
        mIndexPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * @param listView     the list that jumps to a touched section
     * @param users        the rows of the list, section rows included
     * @param listSections the positions of the section rows in users
     */
    public void setData(PinnedHeaderListView listView, List<ContactUser> users, ArrayList<Integer> listSections) {
        mIndexBarFilter = listView;
        mListSections = listSections;
        mSectionTexts = new ArrayList<String>();
        for (Integer position : listSections) {
            mSectionTexts.add(users.get(position).username_initial);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBarWidth, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSectionTexts.isEmpty()) {
            return;
        }
        float sectionHeight = (getHeight() - 2 * mIndexBarMargin) / mSectionTexts.size();
        float paddingTop = (sectionHeight - (mIndexPaint.descent() - mIndexPaint.ascent())) / 2;
        for (int i = 0; i < mSectionTexts.size(); i++) {
            float y = mIndexBarMargin + sectionHeight * i + paddingTop - mIndexPaint.ascent();
            canvas.drawText(mSectionTexts.get(i), getWidth() / 2f, y, mIndexPaint);
        }
    }

    /**
     * True when (x, y), in the list's coordinates, lies on the bar.
     */
    boolean isInIndexBar(float x, float y) {
        return !mSectionTexts.isEmpty() && x >= getLeft() && x <= getRight()
                && y >= getTop() + mIndexBarMargin && y <= getBottom() - mIndexBarMargin;
    }

    /**
     * Takes touches in the list's coordinates (the bar is drawn by the list, not attached to it).
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isInIndexBar(ev.getX(), ev.getY())) {
                    mIsIndexing = true;
                    filterListItem(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing) {
                    if (ev.getY() >= getTop() + mIndexBarMargin && ev.getY() <= getBottom() - mIndexBarMargin) {
                        filterListItem(ev.getY());
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    return true;
                }
                return false;
        }
        return false;
    }

    private void filterListItem(float y) {
        if (mIndexBarFilter == null || mSectionTexts.isEmpty()) {
            return;
        }
        float sectionHeight = (getHeight() - 2 * mIndexBarMargin) / mSectionTexts.size();
        int index = (int) ((y - getTop() - mIndexBarMargin) / sectionHeight);
        index = Math.max(0, Math.min(mSectionTexts.size() - 1, index));
        mIndexBarFilter.filterList(y, mListSections.get(index), mSectionTexts.get(index));
    }
}

/*
 * Builds a filter bar: a horizontal row of equal-width tabs, an optional one-dp underline, and a
 * frame below that holds a dimming mask and a drop-down frame for MENU tabs. Tabs live in
 * mTabList, each Tab's index is kept equal to its list position, and mCurrentTabPos marks the
 * current tab or -1. A tab click runs changeTab, which first calls OnTabClick and then visits
 * every tab. The clicked tab is selected, while each other tab is deselected and its pop view
 * hidden, and then OnTabSelected is called. changeTabSelected paints text colors and icons for
 * each tab type, and initAttrs must have built the row and container before any tab is added.
 */
package com.ixrorex.shouxiner.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A Filterbar widget
 * support three different tab types:
 * MENU tab shows a drop-down popup view and has a drawable icon beside its text.
 * SINGLE tab is a plain selectable text tab.
 * DOUBLE tab toggles its up/down icon state when clicked again.
 */

public class FilterBar extends LinearLayout {
    private static final String TAG = FilterBar.class.getName();

    /**
     * Position in mTabList of the current tab, or -1 when none; isShowing, closeMenu and
     * setTabText(String) all test it.
     */
    private int mCurrentTabPos = -1;
    /**
     * ARGB defaults, replaced in initAttrs when the matching styled attribute is present.
     */
    private int dividerColor = 0xffcccccc;
    private int dividerSize = 0;
    private int textSelectedColor = 0xff890c85;
    private int textUnselectedColor = 0xff111111;
    private int maskColor = 0x88888888;
    private int menuBackgroundColor;
    /**
     * Used as pixels even at its default because addTab sets COMPLEX_UNIT_PX; the glyph icons get
     * a third of it, so 14 gives 14 / 3 = 4 px by integer division.
     */
    private int menuTextSize = 14;
    private int menuSelectedIcon;
    private int menuUnselectedIcon;
    /**
     * Glyph text put into every tab's up and down IcomoonTextView; null when the attribute is
     * absent.
     */
    private String menuDownIcommonIcon;
    private String menuUpIcommonIcon;
    private int menuDownIcon;
    private int menuUpIcon;
    /**
     * When this is 0, initAttrs adds no underline view under the tab row.
     */
    private int underlineColor = 0;
    /**
     * Fraction of screen height given to the drop-down frame; for example 0.5 on a 1920 px tall
     * screen gives 960 px.
     */
    private float menuHeighPercent = 0.5f;

    /**
     * Holds every tab in display order; insertions renumber the tabs after the insert point so
     * index matches position.
     */
    private List<Tab> mTabList = new ArrayList<>();

    //parent of popMenuView
    private FrameLayout popupMenuViews;
    /**
     * Row of tab views, with a divider view between neighbours when dividerSize > 0.
     */
    private LinearLayout tabMenuView;

    private LayoutInflater inflater;
    /**
     * Fills the space under the bar; once the first MENU tab is added, child 0 is maskView and
     * child 1 is popupMenuViews.
     */
    private FrameLayout containerView;
    private View maskView;

    /**
     * Both listeners are optional; when null the matching callback is skipped.
     */
    private OnTabClick mOnTabClickListener;
    private OnTabSelected mOnTabSelectedListener;

    public enum TabType {MENU, SINGLE, DOUBLE}

    public FilterBar(Context context) {
        this(context, null);
    }

    public FilterBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public FilterBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs, defStyleAttr);
    }

    /**
     * Shared by every constructor: reads styled attributes, then adds children in a fixed order
     * (tab row, optional underline, container). Those fields must exist before addTab or
     * setDropDownMenu runs.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        // indices into R.styleable.FilterBar
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FilterBar);
        underlineColor = typedArray.getColor(14, underlineColor);
        dividerSize = typedArray.getDimensionPixelSize(1, dividerSize);
        dividerColor = typedArray.getColor(0, dividerColor);
        textSelectedColor = typedArray.getColor(12, textSelectedColor);
        textUnselectedColor = typedArray.getColor(13, textUnselectedColor);
        menuBackgroundColor = typedArray.getColor(3, getResources().getColor(R.color.white1));
        maskColor = typedArray.getColor(2, maskColor);

        menuTextSize = typedArray.getDimensionPixelSize(8, menuTextSize);
        menuSelectedIcon = typedArray.getResourceId(7, menuSelectedIcon);
        menuUnselectedIcon = typedArray.getResourceId(9, menuUnselectedIcon);
        menuUpIcommonIcon = typedArray.getString(10);
        menuDownIcommonIcon = typedArray.getString(4);
        menuUpIcon = typedArray.getResourceId(11, menuUpIcon);
        menuDownIcon = typedArray.getResourceId(5, menuDownIcon);
        menuHeighPercent = typedArray.getFloat(6, menuHeighPercent);
        // No value may be read from typedArray after recycle, so all reads come first.
        typedArray.recycle();

        tabMenuView = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        tabMenuView.setOrientation(HORIZONTAL);
        tabMenuView.setBackgroundColor(menuBackgroundColor);
        tabMenuView.setLayoutParams(params);
        addView(tabMenuView);

        if (underlineColor != 0) {
            View underView = new View(getContext());
            // Underline height is 1 dp, converted with dpTpPx.
            underView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dpTpPx(1)));
            underView.setBackgroundColor(underlineColor);
            addView(underView);
        }

        containerView = new FrameLayout(context);
        containerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(containerView);


    }

    /**
     * Holds the state and views of a single tab.
     */
    private class Tab {
        TabType type;
        String text;
        TextView textView;
        int index;
        /**
         * A DOUBLE tab flips this on a repeat click; a SINGLE tab uses it in addTab to choose
         * which icon shows. Both listeners receive it.
         */
        boolean state = false;
        /**
         * Must be non-null for a MENU tab before addTab, or setDropDownMenu throws
         * IllegalArgumentException.
         */
        View popView;
        View tabView;
        IcomoonTextView upIcon, downIcon;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnTabClick {
        void onClick(int index, boolean state);
    }

    public interface OnTabSelected {
        void onSelected(int index, boolean state);
    }

    public void setOnTabClickListener(OnTabClick onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    public void setOnTabSelectedListener(OnTabSelected onTabSelectedListener) {
        mOnTabSelectedListener = onTabSelectedListener;
    }

    /**
     * Appends an unselected tab at the end of the bar.
     */
    public void addSingleTab(String text) {
        addSingleTab(mTabList.size(), text, false);
    }

    /**
     * index must be in 0..size, or List.add throws. The tabs after index move up by one.
     */
    public void addSingleTab(int index, String text, boolean isSelect) {
        Tab tab = new Tab();
        tab.text = text;
        tab.type = TabType.SINGLE;
        mTabList.add(index, tab);
        // Renumber the shifted tabs; for example, inserting at 1 into [A, B] moves B from index 1
        // to 2.
        for (int i = index + 1; i < mTabList.size(); i++) {
            mTabList.get(i).index = i;
        }
        // Keeps mCurrentTabPos on the same tab after the shift.
        if (mCurrentTabPos >= index)
            mCurrentTabPos++;
        addTab(tab, index);
        if (isSelect) {
            setCurrentTab(index);
        }
    }

    public void addSingleTab(int index, @StringRes int resId) {
        addSingleTab(index, getContext().getString(resId), false);
    }

    public void addSingleTab(@StringRes int resId) {
        addSingleTab(getContext().getString(resId));
    }

    /**
     * An out-of-range index is ignored. It only repaints the previous and new tabs; unlike
     * changeTab it opens no drop-down and fires no listener.
     */
    public void setCurrentTab(int index) {
        if (index >= mTabList.size() || index < 0)
            return;
        if (mCurrentTabPos != -1 && mCurrentTabPos != index)
            changeTabSelected(mTabList.get(mCurrentTabPos), false);
        mCurrentTabPos = index;
        changeTabSelected(mTabList.get(index), true);
    }

    public int getCurrentTab() {
        return mCurrentTabPos;
    }

    private void buildBar() {
        removeAllViews();
        for (int i = 0; i < mTabList.size(); i++) {
            addTab(mTabList.get(i), i);
        }
    }

    /**
     * add the popUpView over the layout
     *
     * @param tab
     */
    private void setDropDownMenu(Tab tab) {
        if (tab.popView == null) {
            throw new IllegalArgumentException("popupView does not set");
        }
        // The mask and drop-down frame are created on the first MENU tab, shared by all MENU tabs,
        // and start GONE.
        if (maskView == null) {
            maskView = new View(getContext());
            maskView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            maskView.setBackgroundColor(maskColor);
            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                }
            });

            // Index 0 puts the mask beneath the drop-down frame, which goes in at index 1 and
            // draws on top.
            containerView.addView(maskView, 0);
            maskView.setVisibility(GONE);
        }

        if (popupMenuViews == null) {
            popupMenuViews = new FrameLayout(getContext());
            popupMenuViews.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenHeight(getContext()) * menuHeighPercent)));
            popupMenuViews.setVisibility(GONE);

            containerView.addView(popupMenuViews, 1);
        }

        tab.popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each pop view is placed in the frame at its tab's index; changeTab later shows only the
        // clicked tab's pop view.
        popupMenuViews.addView(tab.popView, tab.index);
    }

    /**
     * Inflates one tab view, wires its click to changeTab, stores the views and index on the Tab,
     * and inserts it into the row.
     */
    private void addTab(final Tab tab, int index) {
        RelativeLayout builtView = (RelativeLayout) inflater.inflate(R.layout.view_filterbar_item, null);
        TextView textView = (TextView) builtView.findViewById(R.id.fbitem_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        textView.setTextColor(textUnselectedColor);
        textView.setText(tab.text);

        builtView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(tab);
            }
        });
        tab.textView = textView;
        tab.index = index;
        tab.tabView = builtView;
        builtView.findViewById(R.id.fbitem_icons);
        // A width of 0 with weight 1 makes all tabs share the row width equally.
        builtView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.upIcon = (IcomoonTextView) builtView.findViewById(R.id.fbitem_upicon);
        tab.upIcon.setText(menuUpIcommonIcon);
        tab.upIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize / 3);
        tab.upIcon.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        tab.downIcon = (IcomoonTextView) builtView.findViewById(R.id.fbitem_downicon);
        tab.downIcon.setText(menuDownIcommonIcon);
        tab.downIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize / 3);
        tab.downIcon.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // MENU tabs hide both glyph icons because changeTabSelected gives them a drawable beside
        // the text; DOUBLE tabs keep the top and bottom gravity set above.
        if (tab.type == TabType.SINGLE) {
            tab.upIcon.setGravity(Gravity.CENTER);
            tab.downIcon.setGravity(Gravity.CENTER);
            ViewUtil.setVisibility(tab.upIcon, tab.state);
            ViewUtil.setVisibility(tab.downIcon, !tab.state);
        } else if (tab.type == TabType.MENU) {
            tab.upIcon.setVisibility(GONE);
            tab.downIcon.setVisibility(GONE);
        }

        // With dividers, tab i ends at child 2i: appending tab 2 adds it at child 3, then its
        // divider at 3 pushes it to 4, giving T0, D, T1, D, T2.
        tabMenuView.addView(builtView, dividerSize > 0 ? Math.max(index * 2 - 1, 0) : index);
        // Every new tab starts painted unselected, even when setCurrentTab selects it straight
        // after.
        changeTabSelected(tab, false);

        //add a divider
        if (dividerSize > 0 && tabMenuView.getChildCount() > 1) {
            View divider = new View(getContext());
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dividerSize, LayoutParams.MATCH_PARENT);
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(dividerColor);
            // For index 0 the divider goes to child 1, right after the new first tab.
            tabMenuView.addView(divider, index > 0 ? index * 2 - 1 : 1);
        }

        // Only MENU tabs register a drop-down view.
        switch (tab.type) {
            case MENU:
                setDropDownMenu(tab);
                break;
        }
    }

    /**
     * Renames the current tab; does nothing when no tab is current.
     */
    public void setTabText(String text) {
        if (mCurrentTabPos != -1)
            setTabText(mCurrentTabPos, text);
    }

    /**
     * An out-of-range index is ignored.
     */
    public void setTabText(int index, String text) {
        if (index >= mTabList.size() || index < 0)
            return;
        mTabList.get(index).textView.setText(text);
    }

    public void setAllTabClickable(boolean clickable){
        for (int i = 0; i < mTabList.size(); i++) {
            setTabClickable(i,clickable);
        }
    }

    /**
     * Changes only the tab view's clickability; an out-of-range index is ignored.
     */
    public void setTabClickable(int index, boolean clickable) {
        if (index >= mTabList.size() || index < 0)
            return;

        mTabList.get(index).tabView.setClickable(clickable);
    }


    /**
     * Deselects whatever tab is current and resets mCurrentTabPos to -1, so the next MENU click
     * shows the frame again. The frame and mask are hidden only when that tab is a MENU tab.
     */
    public void closeMenu() {
        if (mCurrentTabPos != -1) {
            Tab tab = mTabList.get(mCurrentTabPos);
            changeTabSelected(tab, false);
            if (tab.type == TabType.MENU) {
                popupMenuViews.setVisibility(GONE);
                popupMenuViews.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.translate_in));
                maskView.setVisibility(GONE);
                maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.translate_out));
            }
            mCurrentTabPos = -1;
        }
    }

    public boolean isShowing() {
        // True whenever any tab is current, not only while a drop-down is visible.
        return mCurrentTabPos >= 0;
    }


    /**
     * OnTabClick receives the clicked tab's state before any change; then each tab is visited
     * once, to select the target and deselect the rest.
     */
    private void changeTab(Tab targetTab) {
        if (mOnTabClickListener != null) {
            mOnTabClickListener.onClick(targetTab.index, targetTab.state);
        }
        for (int i = 0; i < mTabList.size(); i++) {
            Tab tab = mTabList.get(i);
            //change
            if (targetTab == tab) {
                switch (tab.type) {
                    case MENU:
                        // A repeat click on the open MENU tab closes it; continue skips the
                        // reselect and the selected callback.
                        if (mCurrentTabPos == i) {
                            closeMenu();
                            continue;
                        }
                        // The frame and mask are made visible only when mCurrentTabPos is -1; when
                        // another tab is current, only the pop views are swapped.
                        if (mCurrentTabPos == -1) {
                            popupMenuViews.setVisibility(VISIBLE);
                            popupMenuViews.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fading_out));
                            maskView.setVisibility(VISIBLE);
                            maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fading_in));
                        }
                        tab.popView.setVisibility(VISIBLE);
                        break;
                    case SINGLE:
                        // A repeat click on the current SINGLE tab changes nothing and fires no
                        // selected callback.
                        if (mCurrentTabPos == i) {
                            continue;
                        }
                        break;
                    case DOUBLE:
                        // Only a repeat click flips state: from false, the first click selects
                        // with false and the second click reports true.
                        if (mCurrentTabPos == i) {
                            tab.state = !tab.state;
                        }
                        break;
                }
                // The selected callback sees the state after any DOUBLE flip.
                changeTabSelected(tab, true);
                mCurrentTabPos = i;
                //callback
                if (mOnTabSelectedListener != null) {
                    mOnTabSelectedListener.onSelected(tab.index, tab.state);
                }
            } else {
                // Each tab other than the target is repainted unselected and its pop view, if any,
                // hidden.
                changeTabSelected(tab, false);
                if (tab.popView != null)
                    tab.popView.setVisibility(GONE);
            }
        }
        Log.d(TAG, "current tag index " + mCurrentTabPos);
    }


    /**
     * update the icon and text colors of a tab for its selected state
     *
     * @param tab
     * @param isSelected
     */
    private void changeTabSelected(Tab tab, boolean isSelected) {
        switch (tab.type) {
            case MENU:
                // MENU tabs show menuSelectedIcon or menuUnselectedIcon to the right of the text.
                tab.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(isSelected ? menuSelectedIcon : menuUnselectedIcon), null);
                break;
            case SINGLE:
                tab.upIcon.setTextColor(isSelected ? textSelectedColor : textUnselectedColor);
                tab.downIcon.setTextColor(isSelected ? textSelectedColor : textUnselectedColor);
                break;
            case DOUBLE:
                // DOUBLE icons use the selected color only when the tab is selected and state is
                // true; with state false they stay unselected while the text still changes color.
                tab.upIcon.setTextColor(isSelected && tab.state ? textSelectedColor : textUnselectedColor);
                tab.downIcon.setTextColor(isSelected && tab.state ? textSelectedColor : textUnselectedColor);
                break;
        }
        // Text color follows selection for every tab type.
        tab.textView.setTextColor(isSelected ? textSelectedColor : textUnselectedColor);

    }

    public int dpTpPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 1 dp at density
        // 1.5 gives 1.5 + 0.5 = 2 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()) + 0.5);
    }
}

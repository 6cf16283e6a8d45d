/*
 * Shows topic categories as rows of words that act either as links or as a capped multi-select
 * list. When mCanSelect is false, each row gets a TopicClickListener for its item. When it is
 * true, a tap toggles the text view's selected state, reports through OnItemSelectedListener and
 * keeps mSelectedItemList in step. New picks are refused once mMaxSelectCount items are chosen.
 * bindData restores each recycled row's state from that list.
 */
package com.ixrorex.shouxiner.module.ask.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.AdapterBase;
import com.ixrorex.shouxiner.adapter.HolderBase;
import com.ixrorex.shouxiner.module.ask.listenter.TopicClickListener;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.module.ask.model.QuestionTopic;

import java.util.ArrayList;
import java.util.List;

public class TopicItemAdapter extends AdapterBase<AskCategory, TopicItemAdapter.ViewHolder> {

    private boolean mCanSelect = false;
    private int mMaxSelectCount;
    private TopicItemAdapter.OnItemSelectedListener mSelectedListener;
    /**
     * These are the selected items in tap order, and they are the only record of selection that
     * survives row recycling. Membership goes through AskCategory equals, via contains and remove.
     */
    private List<AskCategory> mSelectedItemList = new ArrayList<>();

    public TopicItemAdapter(Activity activity) {
        // By default the topics are plain links, with a cap of 5 that only applies if selection is
        // turned on later.
        this(activity, false, 5);
    }

    public TopicItemAdapter(Activity activity, boolean canSelect, int maxSelectCount) {
        super(activity);
        mCanSelect = canSelect;
        mMaxSelectCount = maxSelectCount;
    }

    /**
     * Copies the topics into a list of their AskCategory supertype so they can be passed to
     * setData.
     */
    public void setData2(List<QuestionTopic> hotWords) {
        List<AskCategory> items = new ArrayList<>();
        items.addAll(hotWords);
        setData(items);
    }

    @NonNull
    @Override
    public TopicItemAdapter.ViewHolder bindHoler(@NonNull View view) {
        return new TopicItemAdapter.ViewHolder(mActivity, view);
    }

    @Override
    public void bindData(@NonNull final TopicItemAdapter.ViewHolder holder, int position, @NonNull final AskCategory item) {



        holder.mHotwordsText.setText(item.name);
        holder.mHotwordsText.setClickable(mCanSelect);
        holder.mHotwordsText.setFocusable(mCanSelect);

        if(mCanSelect) {
            // The state is reapplied on every bind because a recycled view may still carry another
            // item's selection.
            holder.mHotwordsText.setSelected(mSelectedItemList.contains(item));
            holder.mHotwordsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // The view's own flag gives the current state. With a cap of 5 and five items
                    // chosen, tapping a chosen item still deselects it. Tapping an unchosen item
                    // shows the warning and changes nothing.
                    boolean selected = holder.mHotwordsText.isSelected();
                    if(selected || mSelectedItemList.size() < mMaxSelectCount) {
                        holder.mHotwordsText.setSelected(!selected);
                        if (mSelectedListener != null) {
                            // The listener is called before mSelectedItemList is updated, so
                            // inside onSelected the list still holds the previous selection.
                            mSelectedListener.onSelected(item,!selected);
                        }
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.topic_max_count_warning, "" + mMaxSelectCount), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(holder.mHotwordsText.isSelected()) {
                        mSelectedItemList.add(item);
                    } else {
                        mSelectedItemList.remove(item);
                    }

                }
            });
        } else {
            holder.mHotwordsText.setSelected(false);
            holder.mHotwordsText.setOnClickListener(new TopicClickListener(mActivity, item));
        }




    }

    class ViewHolder extends HolderBase {

        @BindView(R.id.hotwords_item_layout)
        LinearLayout mHotwordsLayout;
        @BindView(R.id.hotwords_text)
        TextView mHotwordsText;

        public ViewHolder(Activity activity, View itemView) {
            super(activity, itemView);
        }
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.view_hotwords_item;
    }


    /**
     * 可以选中
     * @param canSelect
     */
    public void setCanSelect(boolean canSelect) {
        // Turning selection off forgets every pick. Only the flag and the list change here, and
        // rows show the new mode the next time bindData runs for them.
        if(!canSelect) {
            mSelectedItemList.clear();
        }
        mCanSelect = canSelect;
    }

    /**
     * 选中监听
     * @param listener
     */
    public void setOnItemSelectedListener(TopicItemAdapter.OnItemSelectedListener listener) {
        mSelectedListener = listener;
    }

    /**
     * 取得已经选中的列表
     */
    public List<AskCategory> getSelectedItemsList() {
        // Returns the adapter's own list, not a copy, so callers see later taps, and any edit they
        // make changes the selection.
        return mSelectedItemList;
    }

    public interface OnItemSelectedListener {
        void onSelected(AskCategory item,boolean selected);
    }

}

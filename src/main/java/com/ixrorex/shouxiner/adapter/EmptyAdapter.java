/*
 * Fills a list with exactly one placeholder row carrying an empty-state message chosen by the mode
 * given to the constructor. getView inflates the row layout and applies the mode's text, plus text
 * color and background for some modes. It does this only when no view is passed in for reuse, and
 * returns a reused view unchanged.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * 空数据适配器
 */
public class EmptyAdapter extends BaseAdapter {
    public static final int MODE_MEMORY = 1;
    public static final int MODE_ASK = 2;
    public static final int MODE_VISITOR_LIST = 3;
    public static final int MODE_INVOLVED_LIST = 4;
    public static final int MODE_CHIND_INFO = 5;
    private Context mContext = null;
    private int mMode = MODE_ASK;
    private int height = 0;

    public EmptyAdapter(Context context, int mode) {
        mContext = context;
        mMode = mode;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The single item is just the constant 1, so callers get no data object from this adapter.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_empty_item, null);
            TextView textView = (TextView) convertView.findViewById(R.id.textview);
            switch (mMode) {
            case MODE_MEMORY:
                textView.setText(R.string.activity_my_memories_no_content);
                // Memory mode sets a background but keeps the layout's text color, while the
                // visitor, involved and child-info modes below set gray text on a white2
                // background.
                textView.setBackgroundResource(R.color.white1);
                break;
            // Ask mode changes only the text and keeps the layout's own colors.
            case MODE_ASK:
                textView.setText(R.string.activity_ask_no_data);
                break;
            case MODE_VISITOR_LIST:
                textView.setText(R.string.activity_visitor_data_null);
                textView.setTextColor(mContext.getResources().getColor(R.color.gray));
                textView.setBackgroundResource(R.color.white2);
                break;
            case MODE_INVOLVED_LIST:
                textView.setText(R.string.activity_user_involved_activities_data_null);
                textView.setTextColor(mContext.getResources().getColor(R.color.gray));
                textView.setBackgroundResource(R.color.white2);
                break;
            case MODE_CHIND_INFO:
                textView.setText(R.string.activity_child_info_data_null);
                textView.setTextColor(mContext.getResources().getColor(R.color.gray));
                textView.setBackgroundResource(R.color.white2);
                break;
            // A mode outside the five constants leaves the row exactly as the layout inflates it.
            default:
                break;
            }
        }
        return convertView;
    }
}

/*
 * Lists Score entries as rows with the student's name and portrait, the grade, the score and a
 * strip coloured by grade. Tapping a marker view toggles that student's selection. Selection lives
 * in selectMap, keyed by the student's uid rather than by row, so it survives row recycling.
 * getSelectMap hands that same map to the caller. Each toggle calls notifyDataSetChanged, which
 * re-runs getView, and getView colours the marker red for selected students and white6 for the
 * rest.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.fragment.ReportAnalyzeFragment;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.HashMap;
import java.util.List;

public class GradesSelectUserAdapter extends BaseAdapter {

    /**
     * Read without a null check by getCount, getItem and getView, so it must be non-null.
     */
    private List<Score> mScores;
    private Viewholder viewholder;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Keyed by student uid. Two scores with the same uid share one entry, and a second put
     * replaces the stored Score.
     */
    private HashMap<Long, Score> selectMap = new HashMap<Long, Score>();

    public GradesSelectUserAdapter(Context context, List<Score> data) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mScores = data;
    }

    /**
     * Returns the live map, not a copy; changes made by the caller show up on the next rebind.
     */
    public HashMap<Long, Score> getSelectMap() {
        return selectMap;
    }

    @Override
    public int getCount() {
        return mScores.size();
    }

    @Override
    public Object getItem(int position) {
        return mScores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // read the holder back.
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = mLayoutInflater.inflate(R.layout.view_report_detail_item, null);
            viewholder.mReport_item_layout = (RelativeLayout) convertView
                    .findViewById(R.id.report_item_layout);
            viewholder.mReport_item_right_view = (TextView) convertView
                    .findViewById(R.id.report_item_right_view);
            viewholder.mReport_item_portrait = (RoundImageView) convertView
                    .findViewById(R.id.report_item_portrait);
            viewholder.mReport_item_name = (TextView) convertView
                    .findViewById(R.id.report_item_name);
            viewholder.mReport_item_grade = (TextView) convertView
                    .findViewById(R.id.report_item_grade);
            viewholder.mReport_item_score = (TextView) convertView
                    .findViewById(R.id.report_item_score);
            viewholder.mReport_item_text = (IcomoonTextView) convertView
                    .findViewById(R.id.report_item_text);
            viewholder.mEdit_item_text = (IcomoonTextView) convertView
                    .findViewById(R.id.edit_item_text);
            viewholder.mItem_right = (RelativeLayout) convertView
                    .findViewById(R.id.item_right);
            viewholder.mItem_right_txt = (IcomoonTextView) convertView
                    .findViewById(R.id.item_right_txt);

            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        final Score score = mScores.get(position);
        // Rows without a student always get the unselected colour.
        if (score.student != null && selectMap.get(score.student.uid)!=null){
            viewholder.mReport_item_text.setTextColor(mContext.getResources().getColor(R.color.red));
        }else{
            viewholder.mReport_item_text.setTextColor(mContext.getResources().getColor(R.color.white6));
        }
        viewholder.mReport_item_text.setText("\ue629");
        viewholder.mEdit_item_text.setVisibility(View.GONE);

        if (score.student != null) {
            viewholder.mReport_item_name.setText(score.student.userName);

            ImageManager.displayImage(score.student.icon,
                    viewholder.mReport_item_portrait,
                    R.drawable.image_default, R.drawable.image_error);
        } else {
            // The name is cleared so a recycled row drops the previous student's name; the
            // portrait is left as it was in this branch.
            viewholder.mReport_item_name.setText("");
        }

            // Appending "" turns the number into text; passing an int to TextView.setText would
            // instead be read as a string resource id.
            viewholder.mReport_item_grade.setText(score.grade + "");

            // A score of -1 is shown as "-". Any other value prints as text: 87.5 gives "87.5" and
            // 90 gives "90.0".
            if(score.score == -1f) {
                viewholder.mReport_item_score.setText("-");
            }else{
                viewholder.mReport_item_score.setText(score.score + "");
            }

            // ReportAnalyzeFragment.getColor(grade) supplies a colour resource id, which is
            // resolved through the context's resources.
            viewholder.mReport_item_right_view
                    .setBackgroundColor(mContext
                            .getResources()
                            .getColor(
                                    ReportAnalyzeFragment
                                            .getColor(score.grade)));

        // The listener is replaced on every bind so it captures this row's Score. Taps on rows
        // without a student are ignored.
        viewholder.mReport_item_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (score.student == null) {
                    return;
                }
                // The tap toggles selection: a present uid is removed and an absent one is stored.
                // Either way notifyDataSetChanged redraws the marker colours.
                if (selectMap.get(score.student.uid)!=null){
                    selectMap.remove(score.student.uid);
                    notifyDataSetChanged();
                }else{
                    selectMap.put(score.student.uid,score);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Caches one inflated row's child views; it is stored as that row's tag.
     */
    public static class Viewholder {
        public RelativeLayout mReport_item_layout;
        public TextView mReport_item_right_view;
        public RoundImageView mReport_item_portrait;
        public TextView mReport_item_name;
        public TextView mReport_item_grade;
        public TextView mReport_item_score;
        public IcomoonTextView mReport_item_text;
        public IcomoonTextView mEdit_item_text;
        public RelativeLayout mItem_right;
        public IcomoonTextView mItem_right_txt;
    }

}

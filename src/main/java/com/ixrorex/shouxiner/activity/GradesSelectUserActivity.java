/*
 * Shows the Score list from the launching Intent in a selectable list and forwards the chosen
 * scores, with the report id, to GradesMassSendActivity when the title's right button is tapped. A
 * local receiver registered in onCreate and removed in onDestroy finishes this screen when the
 * mass-send screen broadcasts a successful send, so both close together. Without a Score list no
 * adapter or send button listener is set.
 */
package com.ixrorex.shouxiner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.GradesSelectUserAdapter;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc:自由选择学员
 */
public class GradesSelectUserActivity extends ActivityBase {
    private ListView mGrades_select_list;
    private TitleView mTitle;
    private GradesSelectUserAdapter  gradesSelectUserAdapter;
    private List<Score> mScores;

    private SendGradeReceiver sendGradeReceiver;
    /**
     * Defaults to 0 when the extra is absent and is passed on unchanged to the mass-send screen.
     */
    private long reportid = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grades_select_user);
        mScores = (List<Score>) getIntent().getSerializableExtra(GradesMassSendActivity.GRADES_DATA);
        reportid = getIntent().getLongExtra(GradesMassSendActivity.GRADES_DATA_REPORTID, 0);
        bindViews();
        // Registered before the list setup and whether or not scores arrived, so onDestroy finds
        // sendGradeReceiver set.
        registerReceiver();
        if (mScores != null) {
            gradesSelectUserAdapter=new GradesSelectUserAdapter(this, mScores);
            mGrades_select_list.setAdapter(gradesSelectUserAdapter);
            // Reused across taps and cleared first so repeated taps do not pile up earlier
            // selections; its order follows iteration of the adapter's select map.
            final List<Score> selectList = new ArrayList<>();
            mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectList.clear();
                    for (Map.Entry<Long, Score> entry : gradesSelectUserAdapter.getSelectMap().entrySet()) {
                        selectList.add(entry.getValue());
                    }
                    HashMap<String, Object> intentMap = new HashMap<>();
                    // The cast holds because selectList is an ArrayList; an empty selection still
                    // opens the mass-send screen, whose submit then refuses it with a toast.
                    intentMap.put(GradesMassSendActivity.GRADES_DATA, (Serializable) selectList);
                    intentMap.put(GradesMassSendActivity.GRADES_DATA_REPORTID, reportid);
                    IntentUtil.newIntent(GradesSelectUserActivity.this, GradesMassSendActivity.class, intentMap);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(sendGradeReceiver!=null){
            // Unregisters the same instance registered in registerReceiver, tying the receiver's
            // lifetime to this activity.
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(sendGradeReceiver);
        }
    }

    private void registerReceiver() {
        sendGradeReceiver=new SendGradeReceiver();
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendGradeReceiver, new IntentFilter(GradesMassSendActivity.ACTION_GRADES_SEND_SUCCEED));
    }

    private void bindViews() {
        mGrades_select_list = (ListView) findViewById(R.id.grades_select_list);
        mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setRightButtonText("\ue63d");
        mTitle.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setTitleTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setTitle(getString(R.string.freedom_select));
        mTitle.setLeftButtonAsFinish(this);
        mTitle.setRightButtonTextSize(25);
        mTitle.setFixRightButtonPadingTop();
    }
    class SendGradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action as well as the filter, then finishes the outer activity through
            // the inner class's reference.
            if(GradesMassSendActivity.ACTION_GRADES_SEND_SUCCEED.equals(intent.getAction())){
                GradesSelectUserActivity.this.finish();
            }
        }
    }
}

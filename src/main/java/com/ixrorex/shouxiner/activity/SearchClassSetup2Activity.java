/*
 * Shows the school, class and teacher passed in as intent extras and, when Next is tapped, opens
 * SearchClassSetup3Activity for a result. onCreate reads the extras before bindView runs, so the
 * text views can be filled in; setTitle and setListener follow. When that next screen returns
 * RESULT_OK under request code 2000, this screen hands the same Intent back to its own caller and
 * closes. Back reports RESULT_CANCELED.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.ImageButton;
import com.ixrorex.shouxiner.view.TitleView;

public class SearchClassSetup2Activity extends ActivityBase {

    /**
     * Keys the caller uses to pass the three display strings. A missing extra is read as null.
     */
    public static final String EXTRA_CODE_SCHOOL = "EXTRA_CODE_SCHOOL";
    public static final String EXTRA_CODE_CLASS = "EXTRA_CODE_CLASS";
    public static final String EXTRA_CODE_TEACHER = "EXTRA_CODE_TEACHER";

    /**
     * Request code used when starting SearchClassSetup3Activity. onActivityResult checks for it
     * again, so both places must use the same value.
     */
    public final static int RESULT_CODE_SEARCH_CLASS_SETUP2 = 2000;

    private TitleView mTitleView;
    private TextView mTv_Join;
    private TextView mTv_SchoolName;
    private TextView mTv_ClassName;
    private TextView mTv_TeacherName;
    private ImageButton mBtn_Next;

    private String mStr_Extra_School;
    private String mStr_Extra_Class;
    private String mStr_Extra_Teacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_class_setup2);
        // The extras must be read before bindView, because bindView copies them into the text
        // views.
        mStr_Extra_School = getIntent().getStringExtra(EXTRA_CODE_SCHOOL);
        mStr_Extra_Class = getIntent().getStringExtra(EXTRA_CODE_CLASS);
        mStr_Extra_Teacher = getIntent().getStringExtra(EXTRA_CODE_TEACHER);

        this.bindView();
        this.setTitle();
        this.setListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a success from the screen this activity started is passed on. Any other result
        // leaves this screen open for another try.
        if (requestCode == RESULT_CODE_SEARCH_CLASS_SETUP2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            this.finish();
        }
    }

    private void bindView() {
        this.mTitleView = (TitleView) this.findViewById(R.id.mTitleBar);
        this.mTv_Join = (TextView) this.findViewById(R.id.mTv_Join);
        this.mTv_SchoolName = (TextView) this.findViewById(R.id.mTv_SchoolName);
        this.mTv_ClassName = (TextView) this.findViewById(R.id.mTv_ClassName);
        this.mTv_TeacherName = (TextView) this.findViewById(R.id.mTv_TeacherName);
        this.mBtn_Next = (ImageButton) this.findViewById(R.id.mBtn_Next);

        // Every view is null-checked, so a layout that lacks one of these ids still works; that
        // field just stays unused.
        if (this.mTv_Join != null) {
            this.mTv_Join.setText(this.getResources().getText(R.string.activity_search_class_setup2_join));
        }
        if (this.mTv_SchoolName != null) {
            this.mTv_SchoolName.setText(mStr_Extra_School);
        }
        if (this.mTv_ClassName != null) {
            this.mTv_ClassName.setText(mStr_Extra_Class);
        }
        if (this.mTv_TeacherName != null) {
            // The teacher name is formatted into a string resource rather than shown on its own.
            this.mTv_TeacherName.setText(this.getString(R.string.activity_search_class_setup2_teacher, mStr_Extra_Teacher));
        }
    }

    private void setListener() {
        if (this.mBtn_Next != null) {
            this.mBtn_Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fast-click guard stops two quick taps from starting the next screen
                    // twice.
                    if (!com.ixrorex.common.view.ActivityBase.isFastClick()) {
                        Intent intent = new Intent(SearchClassSetup2Activity.this, SearchClassSetup3Activity.class);
                        startActivityForResult(intent, RESULT_CODE_SEARCH_CLASS_SETUP2);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });
        }

    }

    private void setTitle() {
        // mTitleView is not null-checked here, so the layout must contain mTitleBar.
        this.mTitleView.setTitle(R.string.activity_search_class_setup2_title);
        this.mTitleView.setLeftButtonAsFinish(this);
    }

    /**
     * Sets a cancelled result with no data before closing, so the caller can tell a backed-out
     * flow from a completed one.
     */
    private void onBack() {
        this.setResult(RESULT_CANCELED, null);
        this.finish();
    }

}

/*
 * Presents a non-cancelable dialog that lists interactive options under a title and, in radio
 * style, lets the user commit one choice, which is uploaded as JSON. The adapter renders the
 * options and reports the chosen option's id. Commit posts that id with the destination and id
 * given to the constructor, then closes. The close icon dismisses without uploading, and in
 * radio-answer style the commit button is hidden.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.InteractiveOptAdapter;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.interactiveclass.model.InteractiveOption;
import com.ixrorex.shouxiner.interactiveclass.module.InteractiveModule;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveDialog extends Dialog implements View.OnClickListener {

    private String                  mTitle;
    private List<InteractiveOption> mOpts;
    /**
     * Destination and item id are passed unchanged to uploadInteractiveResult.
     */
    private String                  mDst;
    private String                  mId;
    private IcomoonTextView         mCloseBtn;
    private MaxHeightListView       mOptListView;
    private Button                  mCommitBtn;
    /**
     * An InteractiveModule style constant; it is also given to the adapter and decides whether the
     * commit button shows.
     */
    private int                     mStyle;
    private TextView                mTitleTv;
    private InteractiveOptAdapter   mAdapter;
    private Activity                mActivity;

    public InteractiveDialog(Activity activity, String title, List<InteractiveOption> opts, String dst,
                             String id,int style) {
        super(activity, R.style.transparentFrameWindowStyle);
        this.mActivity = activity;
        this.mTitle = title;
        this.mOpts = opts;
        this.mDst = dst;
        this.mId = id;
        this.mStyle = style;
        // The back key and outside touches cannot close it, so only the close icon or a commit
        // ends the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_interactive_dialog);
        bindViews();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the window spans the screen width; the next call pushes the
        // edited attributes to the window.
        lp.width = -1; // 设置宽度
        onWindowAttributesChanged(lp);

    }

    private void bindViews() {
        mCloseBtn = (IcomoonTextView) findViewById(R.id.close_btn);
        mTitleTv = (TextView) findViewById(R.id.title);
        mOptListView = (MaxHeightListView) findViewById(R.id.opt_list_view);
        mCommitBtn = (Button) findViewById(R.id.commit_btn);

        mCloseBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);

        // Styles other than these two keep the layout's own visibility for the commit button.
        if(mStyle == InteractiveModule.STYLE_RADIO_ANSWER){
            mCommitBtn.setVisibility(View.GONE);
        }else if(mStyle == InteractiveModule.STYLE_RADIO){
            mCommitBtn.setVisibility(View.VISIBLE);
        }

        mTitleTv.setText(mTitle);
        mAdapter = new InteractiveOptAdapter(mActivity, mOpts,mStyle);
        mOptListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.commit_btn:
                // An empty id means nothing is selected, so a toast asks for a choice and the
                // dialog stays open.
                String _id = mAdapter.getCurrentPosID();

                if (TextUtils.isEmpty(_id)) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.interactive_no_choose), Toast.LENGTH_SHORT).show();
                } else {
                    //提交答案
                    JSONObject optsObj = new JSONObject();
                    try {
                        // The body is a single-field object such as {"id":"3"}.
                        optsObj.put("id", _id);
                    } catch (JSONException e) {
                    }
                    // Uploaded with a null callback, so the result is not awaited and the dialog
                    // closes right away.
                    AppService.getInstance().uploadInteractiveResult(mDst, mId, optsObj.toString(), null);
                    dismiss();
                }
                break;
        }
    }


    /**
     * Takes effect only after onCreate has bound the list view; earlier calls are ignored.
     */
    public void setListViewMaxHeight(int mMaxHeight){
        if(mOptListView != null){
            mOptListView.setMaxHeight(mMaxHeight);
        }
    }
}

/*
 * Shows six tappable options and a close button, and posts the tapped option's number (1 to 6)
 * with the jid from the launching Intent through ZanAPI.sendPraise on a background AsyncTask. The
 * inner task shows the progress bar while posting, then picks a toast from the returned errno. It
 * always finishes the activity with RESULT_OK and a typeid extra, which holds the tapped option on
 * errno 0 and 0 otherwise. The task field is set before execute and never cleared, and the
 * activity finishes when the task ends, so each instance posts at most once.
 */
package com.lanratix.shouxinparent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ZanAPI;

public class ZanOptionsActivity extends Activity implements OnClickListener {
    
    private ImageView mOption1;
    
    private ImageView mOption2;
    
    private ImageView mOption3;
    
    private ImageView mOption4;
    
    private ImageView mOption5;
    
    private ImageView mOption6;
    
    private ProgressBar mPosting;
    
    private ImageView mClose;
    
    /**
     * Read once from the launching Intent under INTENT_JID_KEY; it is null if the extra is absent
     * and is passed as it is to ZanAPI.sendPraise.
     */
    private String mJID;
    
    /**
     * The single post in flight; a second tap while it runs is ignored by the null check in
     * onClick.
     */
    private PostZanTask mPostZanTask;
    
    /**
     * Result extra read by the caller: 1 to 6 on success, 0 on any other outcome.
     */
    public static final String INTENT_RESULT_TYPEID_KEY = "typeid";
    
    public static final String INTENT_JID_KEY = "jid";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zan_options);
        mOption1 = (ImageView)findViewById(R.id.zan_options_1);
        mOption2 = (ImageView)findViewById(R.id.zan_options_2);
        mOption3 = (ImageView)findViewById(R.id.zan_options_3);
        mOption4 = (ImageView)findViewById(R.id.zan_options_4);
        mOption5 = (ImageView)findViewById(R.id.zan_options_5);
        mOption6 = (ImageView)findViewById(R.id.zan_options_6);
        mOption1.setOnClickListener(this);
        mOption2.setOnClickListener(this);
        mOption3.setOnClickListener(this);
        mOption4.setOnClickListener(this);
        mOption5.setOnClickListener(this);
        mOption6.setOnClickListener(this);
        mPosting = (ProgressBar)findViewById(R.id.zan_options_posting);
        // INVISIBLE keeps its layout space until a post starts; onPostExecute later switches it to
        // GONE.
        mPosting.setVisibility(View.INVISIBLE);
        mClose = (ImageView)findViewById(R.id.zan_options_close);
        mClose.setOnClickListener(this);
        mJID = getIntent().getStringExtra(INTENT_JID_KEY);
    }

    @Override
    public void onClick(View v) {
        // Stays 0 when the tapped view matches no option, for example through the default case, so
        // no task is started.
        int option = 0;
        switch (v.getId()) {
        case R.id.zan_options_close:
            finish();
            return;
        case R.id.zan_options_1:
            option = 1;
            break;
        case R.id.zan_options_2:
            option = 2;
            break;
        case R.id.zan_options_3:
            option = 3;
            break;
        case R.id.zan_options_4:
            option = 4;
            break;
        case R.id.zan_options_5:
            option = 5;
            break;
        case R.id.zan_options_6:
            option = 6;
            break;
        default:
            break;
        }
        // A tap starts a task unless one is already posting.
        if (option > 0 && mPostZanTask == null) {
            PostZanTask postZanTask = new PostZanTask();
            mPostZanTask = postZanTask;
            postZanTask.execute(option);
        }
    }
    
    private final class PostZanTask extends AsyncTask<Integer, Void, Result> {
        
        /**
         * Written on the worker thread in doInBackground and read in onPostExecute, which
         * AsyncTask always runs after it.
         */
        private int typeid = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPosting.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result doInBackground(Integer... params) {
            typeid = params[0];
            return ZanAPI.sendPraise(mJID, typeid);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            mPosting.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.putExtra(INTENT_RESULT_TYPEID_KEY, 0);
            // errno 6000 is checked first; a null result skips both checks and falls to the
            // failure toast with typeid left at 0.
            if (result != null && result.errno == 6000) {
                Toast.makeText(getApplicationContext(), R.string.pn_post_zan_over_limit, 3).show();
            } else if (result != null && result.errno == 0) {
                // Overwrites the 0 put above, so tapping option 4 returns typeid 4 only when errno
                // is 0.
                intent.putExtra(INTENT_RESULT_TYPEID_KEY, typeid);
                Toast.makeText(getApplicationContext(), R.string.pn_post_zan_sucess, 3).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.pn_post_zan_failed, 3).show();
            }
            // RESULT_OK is set for every outcome, so the caller can tell success apart only by a
            // non-zero typeid.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        
    }

}

/*
 * Edits the user's nickname and saves it to the server through a submit item in the action bar.
 * The host must call init with the user after the view exists; this fills the field and supplies
 * the object whose basic info is sent. Submitting checks the trimmed text, then runs SaveNickTask.
 * The task writes the nickname into that user, sends it through ManageSelfAPI, and either closes
 * the activity or shows a failure notice.
 */
package com.lanratix.shouxinparent.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.util.BaseAsyncTask;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

public class NickInputFragment extends SherlockFragment {

    private EditText mNickInput;
    private User mUser;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called and the submit item does not
        // appear.
        setHasOptionsMenu(true);
        ActionBar bar = getSherlockActivity().getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_nikc_name, null);

        mNickInput = (EditText) ret.findViewById(R.id.nick_input);

        return ret;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_submit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_submit:
            save();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        String text = mNickInput.getText().toString().trim();
        // Text made only of spaces trims to empty and is rejected with an alert, so no task
        // starts.
        if (TextUtils.isEmpty(text)) {
            Crouton.makeText(getActivity(), "请输入昵称", Style.ALERT).show();
            return;
        }
        SaveNickTask task = new SaveNickTask();
        task.execute();
    }



    private class SaveNickTask extends BaseAsyncTask<Void, Boolean> {
        public SaveNickTask() {
            super(R.string.updateloading);
        }

        @Override
        protected void doWork(Void... params) {
            // Reads the field again rather than reusing the text checked in save; mUser must
            // already be set by init.
            mUser.nickname = mNickInput.getText().toString().trim();
            int ret = ManageSelfAPI.getInstance().setBasiscInfo(
                    mUser.toBasicInfo());

            // A return of 0 from setBasiscInfo counts as success; any other value counts as
            // failure.
            setResult(ret == 0);
        }

        @Override
        protected void onWorkFinished(Boolean result) {
            // On success the host activity is finished after a short toast; on failure it stays
            // open with an alert so the user can try again.
            if (result) {
                Toast.makeText(getActivity(), "更改昵称成功", Toast.LENGTH_SHORT)
                        .show();
                getActivity().finish();
            } else {
                Crouton.makeText(getActivity(), "更改昵称失败", Style.ALERT).show();
            }
        }
    };



    /**
     * Needs onCreateView to have run, since it writes straight into mNickInput; user must not be
     * null.
     */
    public void init(User user) {
        mUser = user;
        mNickInput.setText(mUser.nickname);
    }
}

package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.util.HandleBackInterface;

/**
 * Base of the program's fragments: inflates getLayoutResId(), keeps the host activity and hands
 * the loading dialog on to an ActivityBase host.
 */
public class FragmentBase extends Fragment implements HandleBackInterface {

    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutResId = getLayoutResId();
        if (layoutResId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(layoutResId, container, false);
    }

    /**
     * Layout inflated by onCreateView; 0 for fragments that build their view themselves.
     */
    public int getLayoutResId() {
        return 0;
    }

    public String getResourceString(int resId) {
        return getResources().getString(resId);
    }

    public String getResourceString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public void showLoading(Context context) {
        if (mActivity instanceof ActivityBase) {
            ((ActivityBase) mActivity).showLoading(context);
        }
    }

    public void stopLoading() {
        if (mActivity instanceof ActivityBase) {
            ((ActivityBase) mActivity).stopLoading();
        }
    }

    /**
     * The count of new messages changed (MainActivity tells every tab).
     */
    public void updateNewMessageCount(int count) {
    }

    /**
     * @return true when the fragment has handled the back key itself.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}

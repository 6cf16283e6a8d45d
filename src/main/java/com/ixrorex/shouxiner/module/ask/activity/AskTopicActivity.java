/*
 * Hosts one topic fragment for a category id, passed either in a command argument or as the intent
 * extra that start sets, defaulting to -1. When the activity is recreated, it reuses the fragment
 * the manager restored under the class-name tag instead of building a new one. Results are routed
 * by request code: question updates go to the topic fragment, REQUEST_CODE_UPDATE goes to every
 * fragment in the map, and other codes go to the visible fragment. changeCategory moves the shown
 * fragment to another category.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.FragmentActivityBase;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.fragment.QuestionTopicFragment;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AskTopicActivity extends FragmentActivityBase {
    private QuestionTopicFragment mQuestionFragment;
    private Fragment mCurrentFragment;

    public static final String ARGUMENTS_CATEGORYID = "categoryId";
    public static final String ARGUMENTS_UID            = "uid";

    public static final String  EXTRA_DATA_UID          = "EXTRA_DATA_UID";
    public static final String  EXTRA_DATA_CATEGORYID          = "EXTRA_DATA_CATEGORYID";

    /**
     * These keys match the literal strings the other ask screens put in their back-press results.
     */
    public static final String EXTRA_DATA_NEED_UPDATE_VOTE      = "EXTRA_DATA_NEED_UPDATE_VOTE";
    public static final String EXTRA_DATA_NEED_UPDATE_QUESTION  = "EXTRA_DATA_NEED_UPDATE_QUESTION";


    public static final int     REQUEST_CODE_UPDATE_VOTE        = 100;
    public static final int     REQUEST_CODE_UPDATE_QUESTION    = 200;
    /**
     * Broadcast code: its result is handed to every fragment in the map.
     */
    public static final int     REQUEST_CODE_UPDATE             = 300;

    private HashMap<String, Fragment> mFragmentMap = new HashMap<String, Fragment>();

    private long mLong_Ext_UID = -1;
    private int mInt_Ext_CATEGORY_ID = -1;

    /**
     * Sets only the category extra; the caller receives this activity's result under its own
     * requestCode.
     */
    public static void start(Activity activity,int requestCode,int categoryId){
        Intent intent = new Intent(activity,AskTopicActivity.class);
        intent.putExtra(EXTRA_DATA_CATEGORYID,categoryId);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        CommandArgument argument = (CommandArgument)  getIntent().getSerializableExtra("command_argument");

        if(argument!=null){
            // The argument's "categoryId" is used even without a logged-in user.
            mInt_Ext_CATEGORY_ID = (int) argument.getArg("categoryId",-1);
        } else if(AppService.getInstance()!=null&&AppService.getInstance().getCurrentUser()!=null){
            // The intent extra is read only when a user is logged in; otherwise the id stays -1.
            mInt_Ext_CATEGORY_ID = getIntent().getIntExtra(EXTRA_DATA_CATEGORYID,-1);
        }
        bindView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindView() {

        // After recreation the manager has already re-added the fragment under this tag.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(QuestionTopicFragment.class.getName());
        if (restored instanceof QuestionTopicFragment) {
            mQuestionFragment = (QuestionTopicFragment) restored;
            // Registering the restored fragment makes showFragment show it instead of adding a
            // second copy.
            mFragmentMap.put(QuestionTopicFragment.class.getName(), mQuestionFragment);
        } else {
            mQuestionFragment = QuestionTopicFragment.newInstance(mInt_Ext_CATEGORY_ID);
        }
        showFragment(mQuestionFragment, QuestionTopicFragment.class.getName());
                    // Called on both the new and the restored fragment, after it has been shown.
                    mQuestionFragment.setCanFinish();
    }


    private void setListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_UPDATE_QUESTION:
                Fragment fragment = mFragmentMap.get(QuestionTopicFragment.class.getName());
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case REQUEST_CODE_UPDATE:
                // Every registered fragment receives the result, shown or hidden.
                Iterator<String> keyIterator = mFragmentMap.keySet().iterator();
                while (keyIterator.hasNext()) {
                    Fragment fragment1 = mFragmentMap.get(keyIterator.next());
                    if (fragment1 != null)
                        fragment1.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                // Any other code goes only to the visible fragment.
                if (mCurrentFragment != null)
                    mCurrentFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, list);
        dialog.setItemColor(getResources().getColor(R.color.dialog_blue), getResources().getColor(R.color.dialog_blue));
        if (canUpdateUI())
            dialog.show();
        return dialog;
    }


    /**
     * With a restored fragment the tag is already mapped, so it is shown; a new fragment is added
     * and mapped.
     */
    private void showFragment(Fragment showfragment, String tag) {
        if (isFinishing()) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
        }

        if (mFragmentMap.get(tag) == null) {
            ft.add(R.id.fragment_container, showfragment, tag);
            mFragmentMap.put(tag, showfragment);
        } else {
            ft.show(showfragment);
        }
        mCurrentFragment = showfragment;
        ft.commit();
    }

    /**
     * showFragment is only called with the topic fragment, so the cast matches whatever was shown;
     * true is passed through to the fragment's changeCategory.
     */
    public void changeCategory(int categoryId) {
        ((QuestionTopicFragment) mCurrentFragment).changeCategory(categoryId, true);
    }
}

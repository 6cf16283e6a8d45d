/*
 * Shows the user's coin score and the ways to earn more coins, and refreshes both from the server.
 * onCreateView binds the item views, fills default texts through setupData and shows any coins
 * already cached on App. updateScore then runs a ScoreTask, which fetches coins and coin config in
 * the background and passes them to setScoreData on the UI thread. setScoreData shows the total,
 * the reward numbers from the config and the done state of each item, and it disables verification
 * levels the user has not yet unlocked. Only one task is tracked in mScoreTask: starting a new one
 * cancels the old one.
 */
package com.lanratix.shouxinparent.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.CoinsAPI;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.json.CoinConfig;
import com.lanratix.shouxinparent.json.MyCoins;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.ScoreActivity;
import com.lanratix.shouxinparent.ui.Verification2;
import com.lanratix.shouxinparent.ui.Verification3;
import com.lanratix.shouxinparent.ui.view.GetScoreItemView;
import com.lanratix.shouxinparent.ui.view.GetScoreItemView2;
import com.lanratix.util.IntentUtil;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

public class ScoreFragment extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener {
	private LinearLayout mLayout;
	private GetScoreItemView mVerify1ScoreView;
	private GetScoreItemView mVerify2ScoreView;
	private GetScoreItemView mVerify3ScoreView;
	private GetScoreItemView2 mBindWeiboView;
	private GetScoreItemView2 mBindRenrenView;
	private GetScoreItemView2 mRegLoginView;
	private GetScoreItemView2 mTodayLoginView;
	/**
	 * Last coins passed to setScoreData; it may be null when only the user's score was available.
	 */
	private MyCoins mMyCoins;
	/**
	 * Running refresh task. updateScore replaces it, onDestroy cancels it, and setScoreData sets
	 * it back to null.
	 */
	private ScoreTask mScoreTask;
	/**
	 * Kept so setCurrentScore can inflate extra digit views for scores longer than three digits.
	 */
	private LayoutInflater mInflater;
	private TextView mSpendScoreTV;
	/**
	 * Fixed hundreds, tens and ones digit views; setCurrentScore reuses them as the first three
	 * digits of longer scores.
	 */
	private TextView mMyScoreTV1;
	private TextView mMyScoreTV2;
	private TextView mMyScoreTV3;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View fragment = inflater.inflate(R.layout.fragment_score, null);
		mLayout = (LinearLayout) fragment.findViewById(R.id.myScoreCurrentLayout);
		mMyScoreTV1 = (TextView) fragment.findViewById(R.id.myScoreView1);
		mMyScoreTV2 = (TextView) fragment.findViewById(R.id.myScoreView2);
		mMyScoreTV3 = (TextView) fragment.findViewById(R.id.myScoreView3);

		mSpendScoreTV = (TextView) fragment.findViewById(R.id.spendScoreView);
		// The string resource holds HTML markup, so it is rendered through Html.fromHtml rather
		// than set as plain text.
		mSpendScoreTV.setText(Html.fromHtml(getResources().getString(R.string.spend_score_text)));

		mVerify1ScoreView = (GetScoreItemView) fragment.findViewById(R.id.verify1ScoreView);
		mVerify2ScoreView = (GetScoreItemView) fragment.findViewById(R.id.verify2ScoreView);
		mVerify3ScoreView = (GetScoreItemView) fragment.findViewById(R.id.verify3ScoreView);
		mBindWeiboView = (GetScoreItemView2) fragment.findViewById(R.id.bindWeiboView);
		mBindRenrenView = (GetScoreItemView2) fragment.findViewById(R.id.bindRenrenView);
		mRegLoginView = (GetScoreItemView2) fragment.findViewById(R.id.regLoginView);
		mTodayLoginView = (GetScoreItemView2) fragment.findViewById(R.id.todayLoginView);
		mVerify1ScoreView.setOnClickListener(this);
		mVerify2ScoreView.setOnClickListener(this);
		mVerify3ScoreView.setOnClickListener(this);

		// The registration and daily login items get no listener; they are only ever shown as
		// done.
		mBindWeiboView.setOnClickListener(this);
		mBindRenrenView.setOnClickListener(this);
		MyCoins myCoins = App.getInstance().mMyCoins;

		// Defaults are set before the cached coins are shown, so a ScoreData with no config leaves
		// these default reward numbers in place.
		setupData();
		if (myCoins != null) {
			setScoreData(myCoins);
		}

		// These two items are marked done unconditionally, whatever the server returns.
		mTodayLoginView.setCheckin(R.string.score_des_login_done);
		mRegLoginView.setCheckin(R.string.score_des_reg_done);

		return fragment;
	}

	private void setupData() {
		// Default reward amounts and descriptions from resources; setScoreData overwrites the
		// numbers once a CoinConfig arrives.
		mVerify1ScoreView.setScoreText(R.string.score_20, R.string.score_des_v1);
		mVerify2ScoreView.setScoreText(R.string.score_50, R.string.score_des_v2);
		mVerify3ScoreView.setScoreText(R.string.score_100, R.string.score_des_v3);
		mVerify3ScoreView.setDecoratorImage(R.drawable.item_score_seal);
		mBindWeiboView.setScoreText(R.string.score_30, R.string.score_des_weibo);
		mBindWeiboView.setLeftDrawable(R.drawable.item_sina);
		mBindRenrenView.setScoreText(R.string.score_20, R.string.score_des_renren);
		mBindRenrenView.setLeftDrawable(R.drawable.item_renren);
		mRegLoginView.setScoreText(R.string.score_10, R.string.score_des_reg);
		mTodayLoginView.setScoreText(R.string.score_3, R.string.score_des_login);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onResume also calls updateScore, so on first display a task starts here and is then
		// cancelled and replaced by the one from onResume.
		updateScore();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mScoreTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so views are not updated after the
			// fragment is destroyed.
			mScoreTask.cancel(true);
		}
	}

	/**
	 * Same effect as setRenrenCheckin.
	 */
	public void updateUi() {
		mBindRenrenView.setCheckin(R.string.score_des_renren_done);
	}

	public void setWeiboCheckin() {
		mBindWeiboView.setCheckin(R.string.score_des_weibo_done);
	}

	public void setRenrenCheckin() {
		mBindRenrenView.setCheckin(R.string.score_des_renren_done);
	}

	public void setV1Checkin() {
		mVerify1ScoreView.setCheckin(R.string.score_des_v1_done);
	}

	public void setV2Checkin() {
		mVerify2ScoreView.setCheckin(R.string.score_des_v2_done);
	}

	public void setV3Checkin() {
		mVerify3ScoreView.setCheckin(R.string.score_des_v3_done);
	}

	/**
	 * The bind cases cast the host to ScoreActivity, so this fragment must live in that activity
	 * or the click throws ClassCastException.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.verify3ScoreView:
			IntentUtil.startActivity(getActivity(), Verification3.class);
			break;
		case R.id.verify2ScoreView:
			IntentUtil.startActivity(getActivity(), Verification2.class);
			break;
		case R.id.verify1ScoreView:
			IntentUtil.startV1Activity(getActivity(), App.getInstance().mUser);
			break;
		case R.id.bindWeiboView:
			ScoreActivity activity = (ScoreActivity) getActivity();
			activity.loginWithWeibo();
			break;
		case R.id.bindRenrenView:
			// Reuses the variable declared in the Weibo case, because all switch cases share one
			// scope.
			activity = (ScoreActivity) getActivity();
			activity.loginWithRenren();
			break;
		}
	}

	/**
	 * An AsyncTask instance can execute only once, so each refresh creates a new task after
	 * cancelling the previous one.
	 */
	public void updateScore() {
		if (mScoreTask != null) {
			mScoreTask.cancel(true);
		}
		mScoreTask = new ScoreTask();
		mScoreTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateScore();
	}

	private void showProcess() {
		setActivityProcess(true);
	}

	private void hideProcess() {
		setActivityProcess(false);
	}

	/**
	 * Hosts that are not SherlockFragmentActivity, including a null activity after detach, get no
	 * progress indicator.
	 */
	private void setActivityProcess(boolean visiable) {
		Activity a = getActivity();
		if (a instanceof SherlockFragmentActivity) {
			((SherlockFragmentActivity) a).setSupportProgressBarIndeterminateVisibility(visiable);
		}
	}

	/**
	 * Fetches coins and config off the UI thread and delivers both in one ScoreData.
	 */
	class ScoreTask extends AsyncTask<Void, Void, ScoreData> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcess();
		}

		@Override
		protected void onPostExecute(ScoreData result) {
			super.onPostExecute(result);

			hideProcess();
			// A null config is treated as a failed connection. The alert is shown, but
			// setScoreData still runs so the total can fall back to the user's score.
			if (result.coinConfig == null) {
				showFailedDialog();
			}
			setScoreData(result);
		}

		@Override
		protected ScoreData doInBackground(Void... params) {
			MyCoins coins = CoinsAPI.getMyCoins();
			CoinConfig config = CoinsAPI.getConfig();
			// Stores the config on the App singleton even when it is null.
			App.getInstance().mCoinConfig = config;
			ScoreData data = new ScoreData();
			data.coinConfig = config;
			data.myCoins = coins;
			// Called only for its effect; the result is discarded, and setScoreData later reads
			// the user through getMyUser(0).
			ManageSelfAPI.getInstance().getMyUser(2);
			return data;
		}
	}

	/**
	 * Wraps cached coins with no config, so the reward numbers keep their defaults.
	 */
	private void setScoreData(MyCoins myCoins) {
		ScoreData data = new ScoreData();
		data.myCoins = myCoins;
		setScoreData(data);
	}

	/**
	 * Result holder; either field may be null.
	 */
	class ScoreData {
		public MyCoins myCoins;
		public CoinConfig coinConfig;
	}

	public void setScoreData(ScoreData data) {
		MyCoins coins = data.myCoins;
		User mUser = ManageSelfAPI.getInstance().getMyUser(0);
		mMyCoins = coins;
		// The coin total wins over the user's score. If both are missing, the digits shown are
		// left unchanged.
		if (coins != null) {
			setCurrentScore(coins.total);
		} else if (mUser != null && mUser.score != null) {
			setCurrentScore(mUser.score.intValue());
		}

		CoinConfig config = data.coinConfig;
		if (config != null) {
			mVerify1ScoreView.setScoreNum(config.v1);
			mVerify2ScoreView.setScoreNum(config.v2);
			mVerify3ScoreView.setScoreNum(config.v3);
			mBindWeiboView.setScoreNum(config.bindweibo);
			mBindRenrenView.setScoreNum(config.bindrenren);
			mRegLoginView.setScoreNum(config.register);
			mTodayLoginView.setScoreNum(config.checkin);
		}

		if (mUser != null) {
			if (mUser.isRenrenBind()) {
				setRenrenCheckin();
			}
			if (mUser.isWeiboBind()) {
				setWeiboCheckin();
			}
			// Levels unlock in order: without V1 both V2 and V3 are disabled, and without V2 V3 is
			// disabled. For example, a user with V1 but not V2 sees V1 done, V2 enabled and V3
			// disabled.
			if (mUser.isV1()) {
				setV1Checkin();
			} else {
				mVerify2ScoreView.setEnabled(false, false);
				mVerify3ScoreView.setEnabled(false, false);
			}
			if (mUser.isV2()) {
				setV2Checkin();
			} else {
				mVerify3ScoreView.setEnabled(false, false);
			}
			if (mUser.isV3()) {
				setV3Checkin();
			}
		}

		// Runs on every call, including the cached-coins call from onCreateView.
		mScoreTask = null;
	}

	/**
	 * Shows a Crouton alert rather than a dialog, and does nothing once the fragment is detached.
	 */
	public void showFailedDialog() {
		Activity a = getActivity();
		if (a != null) {
			Crouton.makeText(a, R.string.no_connection, Style.ALERT).show();
		}

	}

	// Shows the score one digit per TextView, adding views when it has more than three digits.
	private void setCurrentScore(Integer t) {
		// A null score is shown as 0.
		int total = 0;
		if (t != null) {
			total = t;
		}
		int size = String.valueOf(total).length();

		int diff = size - 3;

		if (diff > 0) {
			// One view per digit. The layout is rebuilt from scratch each time, so repeated calls
			// do not pile up views.
			TextView[] tv = new TextView[size];
			mLayout.removeAllViews();
			tv[0] = mMyScoreTV1;
			mLayout.addView(tv[0]);
			tv[1] = mMyScoreTV2;
			mLayout.addView(tv[1]);
			tv[2] = mMyScoreTV3;
			mLayout.addView(tv[2]);
			for (int i = 0; i < diff; i++) {
				tv[i + 3] = (TextView) mInflater.inflate(R.layout.score_current_text, mLayout, false);
				mLayout.addView(tv[i + 3]);
			}
			// div becomes 10^(size-1); for 12345 it is 10000. An int has at most 10 digits, so
			// 10^9 still fits.
			StringBuilder sb = new StringBuilder("1");
			for (int i = 1; i < size; i++) {
				sb.append("0");
			}
			int div = Integer.valueOf(sb.toString());
			int index = 0;

			int ta;
			int ra;
			// Peels off the leading digit each pass. For 12345: 1 with remainder 2345, then 2, 3,
			// 4, and finally 5 with div 1, after which div becomes 0 and the loop ends having
			// filled all five views.
			do {
				ta = total / div;
				ra = total % div;
				div /= 10;
				total = ra;
				tv[index].setText(String.valueOf(ta));
				index++;
			} while (div > 0);

		} else {
			// Drops any extra digit views left from an earlier longer score.
			if (mLayout.getChildCount() > 3) {
				mLayout.removeAllViews();
				mLayout.addView(mMyScoreTV1);
				mLayout.addView(mMyScoreTV2);
				mLayout.addView(mMyScoreTV3);
			}
			// Zero-pads to three digits; for 57, t1=0, r1=57, t2=5 and r2=7 give 0, 5, 7.
			int t1 = total / 100;
			int r1 = total % 100;
			int t2 = r1 / 10;
			int r2 = r1 % 10;

			mMyScoreTV1.setText(String.valueOf(t1));
			mMyScoreTV2.setText(String.valueOf(t2));
			mMyScoreTV3.setText(String.valueOf(r2));
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Activity a = getActivity();
		if (a != null) {
			a.finish();
		}
	}
}

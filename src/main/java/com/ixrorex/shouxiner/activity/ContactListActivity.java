/*
 * Shows the current user's contacts, or one group's members, as a list sorted and sectioned by
 * name initial, with a pinned header, an index bar and text search. onCreate reads the intent
 * extras, binds the views and starts an asynchronous database query. The query callback builds
 * ContactUser entries and hands them to the Poplulate task, which sorts them and builds the
 * section rows. Its onPostExecute swaps in the new lists and rebuilds the adapter. In selection
 * mode, tapping rows toggles users, and the title-bar button returns the chosen users to the
 * caller as an activity result.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.ContactsHeaderAdapter;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.threading.CachedThreadPool;
import com.ixrorex.shouxiner.util.PinYinUtil;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.listviewfilter.IndexBarView;
import com.ixrorex.shouxiner.view.listviewfilter.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ContactListActivity extends ActivityBase implements AdapterView.OnItemClickListener, View.OnClickListener {

	private Intent intent;
	/**
	 * Positions in sortUsers of the section header rows; replaced as a whole by each Poplulate
	 * run.
	 */
	private ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();

	private PinnedHeaderListView pinnedHeaderListView;
	/**
	 * Every contact the callback accepts; searches filter this list and never change it.
	 */
	private List<ContactUser> users = new ArrayList<ContactUser>();
	/**
	 * Display list with one extra copy of the first user of each initial acting as that section's
	 * header row, so list positions index this list.
	 */
	private List<ContactUser> sortUsers = new ArrayList<ContactUser>();
	private ContactsHeaderAdapter mAdaptor;
	private TitleView mMTitleBar;
	private TextView mSelect_affirm;
	private EditText mSearchEditText;
	/**
	 * Users passed in to be left out of the list; filled only for a contact list (group id 0)
	 * given more than one user.
	 */
	public HashMap<Long, User> mSelectedUsers = new HashMap<Long, User>();
	/**
	 * Users passed in for a group; handed to the adapter as its choices and returned by the
	 * title-bar button.
	 */
	public HashMap<Long, User> mChoosesUsers = new HashMap<Long, User>();
	private LoginUser loginUser;
	private long mGroupId;
	private String title;

	public final static String EXTRA_SELECTDATA = "select";
	public final static String EXTRA_ISSELECT = "TRUE";
	public final static String EXTRA_GID = "gid";
	public final static String EXTRA_TITLE = "title";
	public final static String EXTRA_GROUP_TYPE = "groupType";
	private boolean showSelsect = false;
	/**
	 * Set when preselected users were passed in; onClick then requires at least one choice instead
	 * of two.
	 */
	private boolean mEnableSingle = false;
	private int groupType = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactlist);
		intent = getIntent();
		mGroupId = intent.getLongExtra(EXTRA_GID, 0L);
		title = intent.getStringExtra(EXTRA_TITLE);
		groupType = intent.getIntExtra(EXTRA_GROUP_TYPE, 3);
		showSelsect = intent.getBooleanExtra(EXTRA_ISSELECT, false);
		loginUser = AppService.getInstance().getCurrentUser();
		showLoading(this);
		// Must run before getContactData and getSelectData, which both use the title bar.
		bindViews();
		getContactData();
		getSelectData();
		setSearchListenter();
	}

	private void getSelectData() {
		if (showSelsect) {
			ContactUser.SelectListUser select = (ContactUser.SelectListUser) intent.getSerializableExtra(EXTRA_SELECTDATA);
			mMTitleBar.setRightButtonTextVisibility(View.VISIBLE);
			// For a contact list given exactly one user, nothing is stored and mEnableSingle stays
			// false.
			if (select != null && select.users != null && mGroupId == 0L) {
				// 仅在传入多于一个用户时，将其作为已选用户排除在列表外
				if (select.users.size() > 1) {
					mEnableSingle = true;
					for (User user : select.users) {
						try {
							mSelectedUsers.put(user.uid, user);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			else if (select != null && select.users != null) {
				mEnableSingle = true;
				for (User user : select.users) {
					try {
						mChoosesUsers.put(user.uid, user);
					}
					catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	private void bindViews() {
		pinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.contact_list_view);
		mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mSearchEditText = (EditText) findViewById(R.id.search_editText);

		mMTitleBar.setLeftButtonAsFinish(this);
		pinnedHeaderListView.setOnItemClickListener(this);
		mMTitleBar.setRightButtonText(this.getString(R.string.send_back_right));
		mMTitleBar.setRightButtonTextSize(25);
		mMTitleBar.setFixRightButtonPadingTop();
		mMTitleBar.setRightButtonOnClickListener(this);
		mMTitleBar.setRightButtonTextVisibility(View.INVISIBLE);
	}

	private void setSearchListenter() {

		// Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				List<ContactUser> list = new ArrayList<ContactUser>();
				for (ContactUser contactUser : users) {
					// Case-sensitive substring match on the user name; an empty query matches
					// every contact, so clearing the box rebuilds the full list.
					if (contactUser.user.userName.indexOf(s.toString()) != -1) {
						list.add(contactUser);
					}
				}
				CachedThreadPool.getInstance().execute(new Poplulate(), list);
			}
		});
	}

	private void getContactData() {
		// A null title gives the text "null" here; the empty check below then replaces it.
		mMTitleBar.setTitle("" + title);
		if (mGroupId == 0L) {
			UserDbService.getCurrentUserInstance().getUserListByUserActivatedAsync(true, callback);
		}
		else {
			UserDbService.getCurrentUserInstance().getUserListByGroupIdAsync(mGroupId, callback);
		}

		// 容错，当没有设置title的时候，使用联系人标题
		if (TextUtils.isEmpty(title)) {
			mMTitleBar.setTitle(R.string.message_contacts);
		}
	}

	/**
	 * Runs when the database query finishes and turns each User into a ContactUser with a name
	 * initial.
	 */
	private AsyncCallbackWrapper<List<User>> callback = new AsyncCallbackWrapper<List<User>>() {
		@SuppressWarnings("unchecked")
		@Override
		public void onComplete(List<User> result) {
			for (User user : result) {
				String userName = user.userName;
				// In a group, the member's group nickname replaces the user name, both locally and
				// on the User object.
				if (mGroupId != 0) {
					Group group = User.getGroup(user.groupsIdentity, mGroupId);
					if (group != null) {
						userName = group.nickName;
						user.userName = group.nickName;
					}
				}
				// Without a login user the uid 0 is used, so only a contact whose uid is 0 is
				// dropped as "self".
				long loginUid = loginUser != null ? loginUser.uid : 0L;
				// Skips users with no name, users passed in to be excluded, and the logged-in
				// user.
				if (TextUtils.isEmpty(userName) || mSelectedUsers.containsKey(user.uid) || user.uid == loginUid)
					continue;
				ContactUser contactUser = new ContactUser();
				contactUser.user = user;
				// The initial comes from the first character only, converted by PinYinUtil.
				contactUser.username_initial = PinYinUtil.getPinYinHeadChar(userName.substring(0, 1));
				// 特定成员类型的首字符置为#，排序在最前
				if (groupType == 3 && contactUser.user != null && mGroupId != 0L) {
					Group group = User.getGroup(contactUser.user.groupsIdentity, mGroupId);
					if (group != null && (group.memberType == 1 || groupType == 7)) {
						contactUser.username_initial = "#";
					}
				}
				users.add(contactUser);
			}
			stopLoading();
			// Every completed query sorts and shows the whole users list.
			CachedThreadPool.getInstance().execute(new Poplulate(), users);
		}
	};

	/**
	 * 查询、排序异步
	 */
	private class Poplulate extends AsyncTask<List<ContactUser>, Void, Void> {
		private final List<ContactUser> mSortedUsers = new ArrayList<ContactUser>();
		private final ArrayList<Integer> mSectionPos = new ArrayList<Integer>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(List<ContactUser>... lists) {
			// Copies the input so sorting never reorders the caller's list, such as the activity's
			// users.
			List<ContactUser> list = new ArrayList<ContactUser>(lists[0]);
			// The task's own lists start empty, so an empty input still reaches onPostExecute
			// and installs an adapter over empty lists.
			if (list.size() <= 0)
				return null;

			// Collections.sort is stable, so users with the same initial keep their order from the
			// input.
			Collections.sort(list, new SortIgnoreUserCase());
			String tmpName = "";
			for (ContactUser cuer : list) {
				// Groups on the upper-cased initial, which matches the case-insensitive
				// comparator, so "a" and "A" share one section.
				String fc = cuer.username_initial.toUpperCase(Locale.getDefault());
				if (!tmpName.equals(fc)) {
					// A new initial adds the user twice: first as the section's header row, then
					// as its normal row. Example: initials A, A, B give [A1, A1, A2, B1, B1] with
					// section positions [0, 3].
					mSortedUsers.add(cuer);
					mSortedUsers.add(cuer);
					// indexOf finds the first of the two copies just added, which is the header
					// row's position.
					mSectionPos.add(mSortedUsers.indexOf(cuer));
					tmpName = fc;
				}
				else {
					mSortedUsers.add(cuer);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Runs on the UI thread, so the activity's lists are only swapped there, after the
			// background sort has finished.
			sortUsers = mSortedUsers;
			mListSectionPos = mSectionPos;
			setListAdaptor();
		}
	}

	private void setListAdaptor() {
		// Detaches the old adapter before a new one is built over the new lists.
		pinnedHeaderListView.setAdapter(null);
		mAdaptor = new ContactsHeaderAdapter(this, mListSectionPos, sortUsers, showSelsect, mChoosesUsers);
		pinnedHeaderListView.setAdapter(mAdaptor);
		LayoutInflater systemService = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the list as parent only for layout parameters; passing false keeps it from
		// being attached.
		View pinnedHeaderView = systemService.inflate(R.layout.view_section_row, pinnedHeaderListView, false);
		pinnedHeaderListView.setPinnedHeaderView(pinnedHeaderView);

		// Set up index bar
		final IndexBarView indexBarView = (IndexBarView) systemService.inflate(R.layout.view_index_bar, pinnedHeaderListView, false);
		indexBarView.setData(pinnedHeaderListView, sortUsers, mListSectionPos);

		// The adapter also listens to scrolling, which lets it update the pinned header.
		pinnedHeaderListView.setIndexBarView(indexBarView);
		pinnedHeaderListView.setOnScrollListener(mAdaptor);
	}

	public class SortIgnoreUserCase implements Comparator<ContactUser> {
		@Override
		public int compare(ContactUser o1, ContactUser o2) {
			// Compares initials only; the sort does not order names within one initial.
			return o1.username_initial.compareToIgnoreCase(o2.username_initial);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (showSelsect) {
			// Position indexes sortUsers, including the duplicated header rows.
			User user = sortUsers.get(position).user;
			// 判读是否选择了该用户
			ContactsHeaderAdapter.ViewHolder holder = (ContactsHeaderAdapter.ViewHolder) view.getTag();
			// A tap toggles the user: it is added and marked if not yet chosen, otherwise removed
			// and unmarked.
			if (mAdaptor.mSelectUsers.get(user.uid) == null) {
				holder.mContact_select_view.setSelected(true);
				mAdaptor.mSelectUsers.put(user.uid, user);
			}
			else {
				holder.mContact_select_view.setSelected(false);
				mAdaptor.mSelectUsers.remove(user.uid);
			}
		}
		else {
			// Only activated users open the detail screen; the others show a welcome message.
			if(sortUsers.get(position).user.activated){
				Intent intent = new Intent(this, DetalInformationActivity.class);
				intent.putExtra("InformationData", sortUsers.get(position).user);
				this.startActivity(intent);
			}else{
				Toast.makeText(this, getResourceString(R.string.message_welcome2), Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Checks run in order: no contacts at all, then no choice when mEnableSingle is set, then
		// fewer than two choices for a contact list without preselection.
		if (sortUsers == null || sortUsers.size() == 0) {
			Toast.makeText(this, getResourceString(R.string.contact_list_activity_no_contact), Toast.LENGTH_SHORT).show();
			return;
		}

		if (mEnableSingle && mChoosesUsers.size() == 0) {
			Toast.makeText(this, getResourceString(R.string.contact_list_activity_no_choose_people), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!mEnableSingle && mChoosesUsers.size() < 2 && mGroupId == 0L) {
			Toast.makeText(this, getResourceString(R.string.contact_list_activity_disable_single), Toast.LENGTH_SHORT).show();
			return;
		}
		// Returns the chosen users as a SelectListUser under EXTRA_SELECTDATA with RESULT_OK.
		List<User> list = Convert.mapToList(mChoosesUsers);
		ContactUser.SelectListUser user = new ContactUser.SelectListUser();
		user.users = list;
		Intent data = new Intent();
		data.putExtra(EXTRA_SELECTDATA, user);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * 用于选择联系人，选中的数据通过onActivityResult返回。act: 发起选择的Activity；
	 * select：已选中的用户；requestCode：请求码；gid：群组id，单聊为0L
	 */
	public static void intentSelectContantList(Activity act, ContactUser.SelectListUser select, int requestCode, long gid) {
		// No title or group type is passed, so the screen shows the contacts title and uses group
		// type 3.
		Intent intent = new Intent(act, ContactListActivity.class);
		intent.putExtra(EXTRA_ISSELECT, true);
		intent.putExtra(EXTRA_SELECTDATA, select);
		intent.putExtra(EXTRA_GID, gid);
		act.startActivityForResult(intent, requestCode);
	}
}

/*
 * Shows the feed of one group's topics, each with its comments, praises and attachments, kept in a
 * local store and synced from an HTTP API. onCreate resolves the group id, and
 * refreshFrinendCircle first rebuilds mTopicList from the store through loadFromDB2Cache. It then
 * queues a server sync on a single-thread executor: loadFromServer2DB writes groups,
 * notifications, incremental comments, praises, recommendations and topic details into the store,
 * and the store is read again. Background results reach the UI only through mHandler or
 * runOnUiThread, where updateUI rebuilds the adapter. Praise and comment actions run on a separate
 * pool: each posts to the server, saves a local row and appends to the shown topic.
 */
package com.lanratix.shouxinparent.biz.activity;

import com.lanratix.shouxinparent.ui.BaseActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.JsonUtils;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.api.AttachInfo;
import com.lanratix.shouxinparent.biz.api.CircleDesc;
import com.lanratix.shouxinparent.biz.api.Comments;
import com.lanratix.shouxinparent.biz.api.FreshCommentList;
import com.lanratix.shouxinparent.biz.api.FreshPraiseList;
import com.lanratix.shouxinparent.biz.api.FreshRecommendList;
import com.lanratix.shouxinparent.biz.api.GroupList;
import com.lanratix.shouxinparent.biz.api.Praise;
import com.lanratix.shouxinparent.biz.api.TopicDetail;
import com.lanratix.shouxinparent.biz.api.TopicDetailList;
import com.lanratix.shouxinparent.biz.api.TopicList;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.lanratix.shouxinparent.biz.view.FriendCycleAdapter;
import com.lanratix.shouxinparent.biz.view.FriendCycleListView;
import com.lanratix.shouxinparent.circlemanager.Attach;
import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;
import com.lanratix.shouxinparent.circlemanager.Comment;
import com.lanratix.shouxinparent.circlemanager.Topic;
import com.lanratix.shouxinparent.circlemanager.TopicExt;
import com.lanratix.shouxinparent.json.NotifyListBean;
import com.lanratix.shouxinparent.json.getNotifyListBean;
import com.lanratix.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONStringer;

public class CirclesActivity extends BaseActivity implements FriendCycleListView.IXListViewListener, FriendCycleListView.OnXScrollListener, FriendCycleAdapter.OnCommentListener, FriendCycleAdapter.OnPraiseListener {
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    public final String TAG=getClass().getSimpleName();

    /**
     * Page size for both the first cached page (queryLastestTopic) and each load-more page, so the
     * list grows five topics at a time.
     */
    public static final int pagesize=5;
    /**
     * Intent extra read only when no command_argument extra is present.
     */
    public static final String EXTRA_CODE_GROUP_ID="EXTRA_CODE_GROUP_ID";

    private FriendCycleListView mListView;
    private TitleView mTitleBar;
    private ProgressDialog mProgressDialog;

    /**
     * -1 marks "no group"; onCreate closes the screen when it stays -1.
     */
    private long mLong_Ext_GroupId=-1L;
    /**
     * Stays empty on the plain-extra path, so the title then falls back to the default text.
     */
    private String mStr_Ext_GroupName="";
    /**
     * Read from the "membertype" argument; while it is 0, onCommentStart refuses to open the send
     * bar.
     */
    private int mInt_Ext_MType=0;
    private FriendCycleAdapter mFriendCircleAdapter;
    /**
     * Both lists are replaced wholesale, not edited, by loadFromDB2Cache on the UI thread;
     * updateUI then binds a new adapter to the new topic list.
     */
    private List<CircleDesc> mGroupList = new ArrayList<CircleDesc>();
    private List<TopicDetail> mTopicList = new ArrayList<TopicDetail>();
    /**
     * Store access for topics, comments, attachments and circles; tasks on both executors call it,
     * as does the main thread.
     */
    private CircleManagerService cmr = new CircleManagerService();
    /**
     * Group whose topics are queried and synced; set once from the resolved extra.
     */
    private long mCurGroupId = -1;
    /**
     * A single thread, so refresh tasks from onCreate and pull-to-refresh run one after another
     * and two loadFromServer2DB runs never overlap.
     */
    private ExecutorService mCircleOperationExecutor = Executors.newSingleThreadExecutor();
    /**
     * Up to five praise or comment requests can run at once, independently of the refresh thread.
     */
    private ExecutorService mCommentOperationExecutor = Executors.newFixedThreadPool(5);
    /**
     * Created while the activity is constructed on the main thread, so every post from a task runs
     * on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Passed unchanged as the topic-type argument of every topic query.
     */
    private int mCurrTopicType=-1;
    /**
     * Second store instance, used only to save notification items during a sync.
     */
    private CircleManagerService mCMService=new CircleManagerService();
    /**
     * Read and reset to -1 on each cached load that finds circles.
     */
    private long pendingGroupId=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The group id has to be resolved before any view work, because every query depends on it.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_circles);
		setTitle("班级圈...");
		
		Intent in=getIntent();
		// The command argument wins over the plain extra; its keys are gid, cname and membertype,
		// with defaults -1, "" and 0.
		CommandArgument arg=(CommandArgument) in.getSerializableExtra("command_argument");
		if (arg!=null) {
		    mLong_Ext_GroupId=arg.getArg("gid", -1l);
		    mStr_Ext_GroupName=arg.getArg("cname", "");
		    mInt_Ext_MType=arg.getArg("membertype", 0);
		}else {
		    mLong_Ext_GroupId=getIntent().getLongExtra(EXTRA_CODE_GROUP_ID, -1);
        }
		
        // Without a group id nothing can be queried, so the screen shows a failure toast and
        // returns before views are bound or any task starts.
        if (mLong_Ext_GroupId==-1) {
            Toast.makeText(this, getString(R.string.common_text_toast_get_data_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCurGroupId=mLong_Ext_GroupId;
		// Order matters: initView starts loading into mListView, so bindView must look it up
		// first; listeners are attached last.
		bindView();
		initView();
		setLinstener();
	}

	@Override
	public void onBackPressed() {
	    // The superclass finishes the activity; onBack then records RESULT_CANCELED with no data
	    // for the caller.
	    super.onBackPressed();
	    onBack();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is started for a result here, so this only passes the call up.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void onBack() {
	    // Cancel result with no data, followed by finish.
	    setResult(RESULT_CANCELED, null);
	    finish();
	}

	protected void bindView(){
		// Both views come from activity_circles; later code uses them without null checks, except
		// the title bar in initView.
		mTitleBar=(TitleView) findViewById(R.id.mTitleBar);
		mListView = (FriendCycleListView) findViewById(R.id.listview);
		mListView.setShowModel(1);
	}
	/**
	 * Loading starts before the title is set, and updateUI may later replace this title with the
	 * alias of the matching group.
	 */
	protected void initView() {
		refreshFrinendCircle();
		if (mTitleBar!=null) {
		    // The left arrow closes the screen directly, without the RESULT_CANCELED step that
		    // back press takes.
		    mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left ,new TitleView.OnButtonClickListener(){

                @Override
                public void onClick(View button) {

                    finish();
                }
		        
		    });
		    mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		    mTitleBar.setTitleSize(22);
			// A name from the command argument is used as the title; otherwise the default text is
			// shown.
			if (!TextUtils.isEmpty(mStr_Ext_GroupName)) {
			    mTitleBar.setTitle(mStr_Ext_GroupName);
			}else {
			    mTitleBar.setTitle("班级圈...");
            }
		}
	}
    
	
	protected void setLinstener() {
		// This activity receives pull-to-refresh, load-more and scroll callbacks from the list.
		mListView.setXListViewListener(this);
		mListView.setXScrollLisenter(this);
	}
	/**
	 * Marks the first view as selected and clears the selection of the second.
	 */
	private void setSelect(ImageView textview, ImageView imageview) {
		textview.setSelected(true);
		imageview.setSelected(false);
	}
	/**
	 * The synchronous store read shows cached topics at once, and the queued task then syncs with
	 * the server and reads the store again; on the main thread runOnUiThread runs updateUI inline,
	 * so the adapter already exists when this returns.
	 */
	public void refreshFrinendCircle() {
        loadFromDB2Cache();
        mCircleOperationExecutor.submit(new RefreshTopicListFromServerTask(mHandler));
        // Scrolls back to the first row after a reload.
        mListView.setSelection(0);//Set focus to topic head.
    }
    
    @Override
    public void onPause() {
        // The adapter exists only after the first updateUI, so the null check covers a pause that
        // comes earlier; the popup is closed before the window loses focus.
        if (mFriendCircleAdapter != null)
            mFriendCircleAdapter.dismissPopupWindowInstance();
        super.onPause();
    }
    
	@SuppressWarnings("unchecked")
    private void updateUI()
	{
	    // For the group whose id equals mCurGroupId, the list gets that group's applyid and the
	    // title bar its alias.
	    if (mGroupList != null && mGroupList.size() > 0) {
            ArrayList<String> TabName = new ArrayList<String>();
            int i = 0;
            for (CircleDesc desc : mGroupList) {
                TabName.add(desc.alias);
                if (desc.groupid==mCurGroupId) {
                    mListView.setCurrentClassId(desc.applyid);
                    mTitleBar.setTitle(desc.alias);
                }
                i++;
            }
        }
        // A new adapter is built because loadFromDB2Cache replaced the mTopicList reference;
        // notifying the old adapter would keep showing the old list. Must run on the UI thread, as
        // every caller here does.
        mFriendCircleAdapter = null;
        mFriendCircleAdapter = new FriendCycleAdapter(mTopicList,this);
        // This activity handles the adapter's comment and praise actions itself.
        mFriendCircleAdapter.setOnCommentListener(this);
        mFriendCircleAdapter.setOnPraiseListener(this);
        mListView.setAdapter(mFriendCircleAdapter);
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown rejects new tasks but does not interrupt running ones, and queued tasks still
        // run and post to mHandler.
        mCircleOperationExecutor.shutdown();
        mCommentOperationExecutor.shutdown();
    }

	public void refreshHeadImageView() {
		// Delegates to the list so it redraws its header image after a sync.
		mListView.refreshHeadImageView();
	}

	@Override
	public void onLoadMore() {
		// The page is built inside a Runnable posted to mHandler with a 2000 ms delay, so the
		// store queries run on the main thread two seconds after the load-more gesture.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Cursor in seconds, the unit topic ts uses; with an empty list the current time
				// is used, otherwise the ts of the last shown topic. For example, a last topic ts
				// of 1500 gives queryTopicByTime(group, 1500, 5, type).
				long ts=System.currentTimeMillis()/1000;
				if (mTopicList!=null && mTopicList.size()>0) {
                    ts=mTopicList.get(mTopicList.size()-1).ts;
                }
				List<Topic> topicList=cmr.queryTopicByTime(mCurGroupId,ts,pagesize,mCurrTopicType);
				
				List<TopicDetail> tmpTopicList=new ArrayList<TopicDetail>();
				// Each Topic row becomes a TopicDetail, with its extension flags, comments,
				// praises and attachments read from the store per topic.
				if (topicList!=null && topicList.size()>0) {
				    for (Topic topic:topicList) {
				        TopicDetail topicDetail=new TopicDetail();
				        topicDetail.am_i_like=topic.am_i_like;
				        topicDetail.author_uid=topic.author_uid;
				        topicDetail.author_username=topic.author_username;
				        topicDetail.content=topic.content;
				        topicDetail.num_comment=topic.num_comment;
				        topicDetail.num_praise=topic.num_praise;
				        topicDetail.subject=topic.subject;
				        topicDetail.title=topic.title;
				        topicDetail.topicid=topic.topicid;
				        topicDetail.topictype=topic.topictype;
				        topicDetail.ts=topic.ts;
				        if (topic.ext!=null) {
				            topicDetail.award=topic.ext.awards;
				            topicDetail.recommendToHomepage = topic.ext.recommendToHomepage;
				            topicDetail.recommendToUpGroup = topic.ext.recommendToUpGroup;
				            topicDetail.recommendToGroups = topic.ext.recommendToGroups;
				            topicDetail.recommended = topic.ext.recommended;
				            topicDetail.editable = topic.ext.editable;
                        }
				        // type 0: comments, type 1: praises
				        List<Comment> commentList=cmr.getComments(mCurGroupId, topicDetail.topicid, 0);
				        // Both lists come from the same comment store, told apart by the third
				        // argument.
				        List<Comment> praiseList=cmr.getComments(mCurGroupId, topicDetail.topicid, 1);
				        List<Attach> attachList=cmr.getAttachs(mCurGroupId,topicDetail.topicid);
				        
				        // Store rows are copied into the Comments shape the adapter shows; a
				        // praise keeps only uid and username.
				        topicDetail.comments=new ArrayList<Comments>();
				        for (Comment comment:commentList) {
                            Comments comments=new Comments();
				            comments.comment=comment.comment;
				            comments.id=comment.id;
				            comments.replyto=comment.replyto;
				            comments.timestamp=comment.timestamp;
				            comments.uid=comment.uid;
				            comments.username=comment.username;
				            comments.replyto_username=comment.replyto_username;
                            topicDetail.comments.add(comments);
                        }

				        topicDetail.praises=new ArrayList<Praise>();
				        for (Comment comment :praiseList) {
                            Praise praise=new Praise();
				            praise.uid=comment.uid;
				            praise.username=comment.username;
                            topicDetail.praises.add(praise);
                        }
				        topicDetail.attach=new AttachInfo();
				        
				        List<String> tmpAttachList_Image=new ArrayList<String>();
				        List<String> tmpAttachList_Audio=new ArrayList<String>();
				        List<String> tmpAttachList_Video=new ArrayList<String>();
				        List<String> tmpAttachList_File=new ArrayList<String>();
				        List<AttachInfo.Forward> tmpAttachList_Forward=new ArrayList<AttachInfo.Forward>();
				        
				        // Attachment rows are sorted by their numeric type into one list per kind,
				        // and unknown types are dropped; a forward is stored as JSON text in the
				        // url field and parsed back here.
				        for (Attach attach:attachList) {
				            switch(attach.type) {
                            case 1://audio
                                tmpAttachList_Audio.add(attach.url);
                                break;
                            case 2://file
                                tmpAttachList_File.add(attach.url);
                                break;
                            case 3://forward
                                AttachInfo.Forward tmpForward=JsonUtils.fromJson(attach.url, AttachInfo.Forward.class);
                                tmpAttachList_Forward.add(tmpForward);
                                break;
                            case 0://image
                                tmpAttachList_Image.add(attach.url);
                                break;
                            case 4://video
                                tmpAttachList_Video.add(attach.url);
                                break;
                            default:
                                    
				            }
				        }
                        
				        
				        // toArray with a zero-length array returns a new array of the right size,
				        // so a topic with no attachments of a kind gets an empty array, not null.
				        topicDetail.attach.image=tmpAttachList_Image.toArray(new String[0]);
				        topicDetail.attach.audio=tmpAttachList_Audio.toArray(new String[0]);
				        topicDetail.attach.video=tmpAttachList_Video.toArray(new String[0]);
				        topicDetail.attach.file=tmpAttachList_File.toArray(new String[0]);
				        topicDetail.attach.forward=tmpAttachList_Forward.toArray(new AttachInfo.Forward[0]);
				        
				        tmpTopicList.add(topicDetail);
                    }
				}else {
                    // No older topics in the store; the toast tells the user everything has been
                    // shown.
                    showToast("内容已展示完毕！");
                }
				// Appending to the list the current adapter already holds is what makes
				// notifyDataSetChanged show the new rows.
				mTopicList.addAll(tmpTopicList);
				mFriendCircleAdapter.notifyDataSetChanged();
				
				// Clears the list's load-more state once the page is applied, including when
				// nothing was added.
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
	    // Pull-to-refresh queues a full server sync on the single refresh thread, behind any sync
	    // already running.
	    mCircleOperationExecutor.submit(new WantMoreTopicListTask(mHandler));
	}

	@Override
	public void onXScrolling() {
	    // Any scroll closes the comment bar and hides the keyboard so the input does not cover the
	    // feed.
	    findViewById(R.id.send).setVisibility(View.GONE);
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.send).getWindowToken(), 0);
	}
    
    /**
     * The keyboard is requested before the permission check, so it opens even when commenting is
     * refused.
     */
    @Override
    public void onCommentStart(final int position) {
        ((TextView)findViewById(R.id.comment_prefix)).setText("");
        final EditText et=(EditText)findViewById(R.id.et_sendmessage);
        et.setFocusable(true); 
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // showSoftInput alone can be ignored while focus is settling; toggleSoftInput with
        // SHOW_FORCED is a second request.
        imm.showSoftInput(et,InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        if (mInt_Ext_MType!=0) {
            findViewById(R.id.send).setVisibility(View.VISIBLE);
            // The send listener is replaced on every call and captures this position, so a send
            // always targets the topic whose comment action started last.
            findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View arg0) {
                    EditText et=(EditText)findViewById(R.id.et_sendmessage);
                    // Empty text sends nothing, but the bar is still hidden and the keyboard
                    // closed.
                    if (et.getText()!=null && !"".equals(et.getText().toString())) {
                        // The task is built on the main thread, so it reads the target topic from
                        // mTopicList now; a later list swap does not change the target.
                        mCommentOperationExecutor.submit(new CommentTask(mHandler, position, et.getText().toString()));
                    }
                    findViewById(R.id.send).setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.send).getWindowToken(), 0);
                }
                
            });
        }else {
            Toast.makeText(this, getResources().getString(R.string.common_text_have_not_permission_praise), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReplyToCommentStart(int position,long replyto,String replyto_username) {
    }

    @Override
    public void onPraiseStart(int position) {
        // Each praise runs on the comment pool; the target topic is read from mTopicList when the
        // task is built.
        mCommentOperationExecutor.submit(new PraiseTask(mHandler, position));
    }
    
    /**
     * Runs like a small AsyncTask: run executes on a pool thread, posts onPreExecute to the
     * handler, does the request and store write inline, then posts onPostExecute with the result
     * to the UI thread.
     */
    private class PraiseTask implements Runnable {
        private int position = -1;
        private final Handler handler;
        /**
         * Captured at construction, so the result is applied to this object even if the list has
         * been replaced meanwhile.
         */
        private final TopicDetail topic;

        public PraiseTask(Handler handler, int position) {
            this.handler = handler;
            this.position = position;
            this.topic = mTopicList.get(position);
        }

        protected void onPreExecute() {

        }

        /**
         * Success needs a non-null reply with errno 0. A type-1 row for the current account,
         * stamped with the current seconds, is then saved unless hasAlreadyPraised finds one. The
         * method returns true only when a new row was written, so a repeated praise is not added
         * to the screen a second time.
         */
        protected Boolean doInBackground() {
            Long topicId = topic.topicid;
            String url = "http://www.classcircle.example/mapi/praise/" + topicId;
            SendPraiseResult ret = HttpClient.get(url, SendPraiseResult.class, DefaultHttpErrorHandler.INSTANCE);
            Boolean b;
            if (ret != null && ret.errno == 0) {
                Comment cmt = new Comment();
                cmt.setTopicid(topicId);
                cmt.setGroupid(mCurGroupId);
                cmt.setTimestamp(System.currentTimeMillis() / 1000);
                cmt.setType(1);
                cmt.setUid(App.getInstance().getAccountInfo().uid);
                cmt.setUsername(App.getInstance().mProfile.username);
                if (!cmr.hasAlreadyPraised(cmt)) {
                    cmr.createComment(cmt);
                    b = true;
                } else {
                    b = false;
                }
            } else {
                b = false;
            }
            return b;
        }

        /**
         * Runs on the UI thread; the list is created when a topic had none, and only the praise
         * list changes, not num_praise.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                Praise p = new Praise();
                p.uid = App.getInstance().getAccountInfo().uid;
                p.username = App.getInstance().mProfile.username;
                if (topic.praises == null) {
                    topic.praises = new ArrayList<Praise>();
                }
                topic.praises.add(p);
                mFriendCircleAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPreExecute();
                }
            });
            // Runs on the calling pool thread, so the network call never blocks the UI thread.
            final Boolean result = doInBackground();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }

    }
	
    /**
     * Same structure as PraiseTask, carrying the text typed when send was pressed.
     */
    private class CommentTask implements Runnable {
        private int position = -1;
        private final Handler handler;
        private String content = "";
        private final TopicDetail topic;

        public CommentTask(Handler handler, int position, String content) {
            this.handler = handler;
            this.position = position;
            this.content = content;
            this.topic = mTopicList.get(position);
        }

        protected void onPreExecute() {

        }
        
        /**
         * Posts the text as the form field "comment" and reads the reply as a SendPraiseResult. On
         * errno 0 a type-0 row for the current account is saved with no duplicate check; the saved
         * Comment is returned, or null on any failure.
         */
        protected Comment doInBackground() {
            Long topicId = topic.topicid;
            String url = "http://www.classcircle.example/mapi/comment/" + topicId;

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("comment", content);

            SendPraiseResult ret = HttpClient.postForm(url, map, SendPraiseResult.class,
                    DefaultHttpErrorHandler.INSTANCE);
            Comment comment;
            if (ret != null && ret.errno == 0) {
                comment = new Comment();
                comment.setTopicid(topicId);
                comment.setGroupid(mCurGroupId);
                comment.setComment(content);
                comment.setTimestamp(System.currentTimeMillis() / 1000);
                comment.setType(0);
                comment.setUid(App.getInstance().getAccountInfo().uid);
                comment.setUsername(App.getInstance().mProfile.username);
                cmr.createComment(comment);
            } else {
                comment = null;
            }
            return comment;
        }

        /**
         * The input is cleared on success and on failure alike; only a non-null result is appended
         * to the topic.
         */
        protected void onPostExecute(Comment result) {
            ((EditText) findViewById(R.id.et_sendmessage)).setText("");
            if (result != null) {
                // Only uid, username, timestamp and text are filled; id and reply fields keep
                // their defaults for this locally added entry.
                Comments cmt = new Comments();
                cmt.uid = result.getUid();
                cmt.username = result.getUsername();
                cmt.timestamp = result.getTimestamp();
                cmt.comment = result.getComment();
                if (mTopicList != null) {
                    if (topic.comments == null) {
                        topic.comments = new ArrayList<Comments>();
                    }
                    (topic.comments).add(cmt);
                    mFriendCircleAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPreExecute();
                }
            });
            final Comment result = doInBackground();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
        
    }
    
    /**
     * Reply shape for both the praise and comment calls: errno, read from Result, decides success,
     * and the extra error text is not read here.
     */
    private class SendPraiseResult extends Result{
        public String error;
    }
    
    /**
     * Builds new group and topic lists from the store on the calling thread, then swaps them into
     * the fields inside runOnUiThread, so only the UI thread assigns the fields the adapter reads.
     * Called from the main thread by refreshFrinendCircle and from the refresh thread after each
     * sync.
     */
    public void loadFromDB2Cache() {
        final List<CircleDesc> groupList = new ArrayList<CircleDesc>();
        final List<TopicDetail> topicList = new ArrayList<TopicDetail>();
        Log.e(TAG, "从数据库更新！！！");
        // Topics are loaded only when at least one circle is stored; with none, both lists are
        // emptied instead.
        List<Circle> tmpGroup = cmr.getAllCircles();
        if (tmpGroup != null && tmpGroup.size() > 0) {
            // The pending id is consumed and reset here, so it applies to a single load.
            long jumpgroupid=pendingGroupId;
            pendingGroupId=-1;
            
            for (Circle tmpCircle : tmpGroup) {
                CircleDesc tmpGroupBean = new CircleDesc();
                tmpGroupBean.alias = tmpCircle.alias;
                tmpGroupBean.avatar = tmpCircle.avatar;
                // banji and cname are both filled from the alias, not from separate stored values.
                tmpGroupBean.banji = tmpCircle.alias;
                tmpGroupBean.cname = tmpCircle.alias;
                tmpGroupBean.groupid = tmpCircle.groupid;
                tmpGroupBean.grouptype = tmpCircle.grouptype;
                tmpGroupBean.membertype = tmpCircle.membertype;
                tmpGroupBean.nianji = tmpCircle.nianji;
                tmpGroupBean.school = tmpCircle.school;
                tmpGroupBean.applyid = tmpCircle.applyid;
                groupList.add(tmpGroupBean);
                if (jumpgroupid>0 && jumpgroupid==tmpGroupBean.groupid) {
                }
            }

            // First page of up to pagesize topics for the current group; onLoadMore continues from
            // the ts of the last one.
            List<Topic> tmpTopic = cmr.queryLastestTopic(mCurGroupId,pagesize,mCurrTopicType);

            if (tmpTopic!=null && tmpTopic.size()>0) {
                
                for (Topic topic:tmpTopic) {
                    TopicDetail topicDetail=new TopicDetail();
                    topicDetail.am_i_like=topic.am_i_like;
                    topicDetail.author_uid=topic.author_uid;
                    topicDetail.author_username=topic.author_username;
                    topicDetail.content=topic.content;
                    topicDetail.num_comment=topic.num_comment;
                    topicDetail.num_praise=topic.num_praise;
                    topicDetail.subject=topic.subject;
                    topicDetail.title=topic.title;
                    topicDetail.topicid=topic.topicid;
                    topicDetail.topictype=topic.topictype;
                    topicDetail.ts=topic.ts;
                    if (topic.ext!=null) {
                        topicDetail.award=topic.ext.awards;
                        topicDetail.recommendToHomepage = topic.ext.recommendToHomepage;
                        topicDetail.recommendToUpGroup = topic.ext.recommendToUpGroup;
                        topicDetail.recommendToGroups = topic.ext.recommendToGroups;
                        topicDetail.recommended = topic.ext.recommended;
                        topicDetail.editable = topic.ext.editable;
                    }
                    // type 0: comments, type 1: praises
                    List<Comment> commentList=cmr.getComments(mCurGroupId, topicDetail.topicid, 0);
                    List<Comment> praiseList=cmr.getComments(mCurGroupId, topicDetail.topicid, 1);
                    List<Attach> attachList=cmr.getAttachs(mCurGroupId,topicDetail.topicid);
                    
                    topicDetail.comments=new ArrayList<Comments>();
                    for (Comment comment:commentList) {
                        Comments comments=new Comments();
                        comments.comment=comment.comment;
                        comments.id=comment.id;
                        comments.replyto=comment.replyto;
                        comments.replyto_username=comment.replyto_username;
                        comments.timestamp=comment.timestamp;
                        comments.uid=comment.uid;
                        comments.username=comment.username;
                        topicDetail.comments.add(comments);
                    }

                    topicDetail.praises=new ArrayList<Praise>();
                    for (Comment comment :praiseList) {
                        Praise praise=new Praise();
                        praise.uid=comment.uid;
                        praise.username=comment.username;
                        topicDetail.praises.add(praise);
                    }
                    topicDetail.attach=new AttachInfo();
                    
                    List<String> tmpAttachList_Image=new ArrayList<String>();
                    List<String> tmpAttachList_Audio=new ArrayList<String>();
                    List<String> tmpAttachList_Video=new ArrayList<String>();
                    List<String> tmpAttachList_File=new ArrayList<String>();
                    List<AttachInfo.Forward> tmpAttachList_Forward=new ArrayList<AttachInfo.Forward>();
                    
                    for (Attach attach:attachList) {
                        switch(attach.type) {
                        case 1://audio
                            tmpAttachList_Audio.add(attach.url);
                            break;
                        case 2://file
                            tmpAttachList_File.add(attach.url);
                            break;
                        case 3://forward
                            AttachInfo.Forward tmpForward;
                            // A forward whose stored JSON cannot be parsed is logged and skipped,
                            // and the topic's other attachments are kept.
                            try{
                                tmpForward=JsonUtils.fromJson(attach.url, AttachInfo.Forward.class);
                                tmpAttachList_Forward.add(tmpForward);
                            }catch (Exception e) {
                                Log.d(TAG, "从DB反解Forward对象失败",e);
                            }
                            break;
                        case 0://image
                            tmpAttachList_Image.add(attach.url);
                            break;
                        case 4://video
                            tmpAttachList_Video.add(attach.url);
                            break;
                        default:
                                
                        }
                    }
                    
                    
                    // Every kind gets an array, possibly empty, so the adapter never sees a null
                    // attachment list.
                    topicDetail.attach.image=tmpAttachList_Image.toArray(new String[0]);
                    topicDetail.attach.audio=tmpAttachList_Audio.toArray(new String[0]);
                    topicDetail.attach.file=tmpAttachList_File.toArray(new String[0]);
                    topicDetail.attach.forward=tmpAttachList_Forward.toArray(new AttachInfo.Forward[0]);
                    topicDetail.attach.video=tmpAttachList_Video.toArray(new String[0]);
                    topicList.add(topicDetail);
                }

            }

            // From the main thread runOnUiThread runs inline; from the refresh thread it is queued
            // ahead of that task's onPostExecute, so the list is rebuilt before the loading
            // animation stops.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The old lists are emptied before the fields are pointed at the new ones, and
                    // updateUI then binds a fresh adapter to the new topic list.
                    mTopicList.clear();
                    mGroupList.clear();
                    mTopicList=topicList;
                    mGroupList = groupList;
                    // Debug output only: one log line per comment of each loaded topic.
                    for (TopicDetail topicDetail : topicList) {
                        if (topicDetail.comments!=null && topicDetail.comments.size() > 0) {
                            for (Comments comments : topicDetail.comments) {
                                Log.e("update------------","创建评论 username"+comments.username+"内容："+comments.comment+" topicid="+topicDetail.topicid);
                            }
                        }
                    }
                    Log.e(TAG, "-------------------------------------mGoupList.size="+ mGroupList.size()+"mTopicList.size="+ mTopicList.size());
                    updateUI();
                }
            });
        } else {
            // With no circles stored, an empty adapter is bound; the queued server sync fills the
            // store and calls this method again.
            Log.e(TAG, "暂时没有班级圈的信息列表，从网络拉取");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTopicList.clear();
                    mGroupList.clear();
                    updateUI();
                }
            });
        }
    }

    /**
     * Blocking sync run on the refresh thread. It saves notifications, replaces the stored
     * circles, pulls incremental comments, praises and recommendations, and finally replaces the
     * group's topics with fresh details. It returns false when the group list or the topic-id list
     * comes back null or empty, and true otherwise.
     */
    protected boolean  loadFromServer2DB() {
        //Update Notify
        {
            final String api = "http://www.classcircle.example/mapi/getNotifyCount";
            // A count is fetched first, and the list request then asks for exactly that many
            // items; for a count of 7 the size parameter is 7, and a null reply or a count of 0
            // skips the step.
            getNotifyListBean mGetNotifyListBean = HttpClient.get(api, getNotifyListBean.class, DefaultHttpErrorHandler.INSTANCE);
            if (mGetNotifyListBean!=null) {
                long count=mGetNotifyListBean.getCount();
                if (count>0) {
                    final String api2 = "http://www.classcircle.example/mapi/getNotifyList?offect=0&size="+Long.toString(count);
                    getNotifyListBean mGetNotifyListBean2 = HttpClient.get(api2, getNotifyListBean.class, DefaultHttpErrorHandler.INSTANCE);
                    if (mGetNotifyListBean2!=null) {
                        if (mGetNotifyListBean2.list!=null && mGetNotifyListBean2.list.size()>0) {
                            for (NotifyListBean tmpItem:mGetNotifyListBean2.list) {
                                // Each notification item is written to the store through the
                                // second service instance.
                                mCMService.syncCommentMessage2LocalDB(tmpItem);
                            }
                        }
                    }
                }
            }
        }
        
        Log.e("loadFromServer2DB","从网络获取最新的班级圈列表");
        GroupList sb = HttpClient.get("http://www.classcircle.example/mapi/getGroupList", GroupList.class,
                DefaultHttpErrorHandler.INSTANCE);
        // Everything below needs a non-empty group list; otherwise the sync stops after
        // notifications and returns false.
        if (sb != null && sb.list != null && sb.list.size() > 0) {
            Log.e("loadFromServer2DB",sb.toString());

            List<Circle> circles = new ArrayList<Circle>();
            for (CircleDesc desc : sb.list) {
                Circle circle = new Circle();
                circle.setAlias(desc.alias);
                circle.setAvatar(desc.avatar);
                circle.setBanji(desc.banji);
                circle.setCname(desc.cname);
                circle.setGroupid(desc.groupid);
                circle.setGrouptype(desc.grouptype);
                circle.setMembertype(desc.membertype);
                circle.setNianji(desc.nianji);
                circle.setSchool(desc.school);
                circle.setApplyId(desc.applyid);
                circles.add(circle);
            }
            if (circles.size() > 0) {
                Log.e("loadFromServer2DB","更新班级圈信息！");
                // All downloaded circles are handed over in one call as an array.
                cmr.updateCircles(circles.toArray(new Circle[circles.size()]));
            }

            Log.e("loadFromServer2DB","当前选中的班级圈为"+mCurGroupId);
            // The stored value is overwritten with 0 just below, so the timestamp saved at the end
            // is simply the largest topic ts in this batch.
            long lastServerUpdatetime = PrefUtil.getLastRefreshTimestamp(mCurGroupId);
            long ts=0;
            int offset=0;
            // The topic-id request always asks for the first 100 ids from ts 0 and offset 0.
            int size=100;
            lastServerUpdatetime = 0;
            
            final String api2 = "http://www.classcircle.example/mapi/getTopicList?groupid="+mCurGroupId+"&ts="+ts+"&offset="+offset+"&size="+size;
            // The id list is held until after the three incremental steps and used for the detail
            // fetch at the end.
            TopicList topicList = HttpClient.get(api2, TopicList.class, DefaultHttpErrorHandler.INSTANCE);
            Log.e("loadFromServer2DB","从网络拉取更新，参数为["+api2+"]");

            //拉取新的评论、跟踪、推荐信息
            long lastFreshCommentTimestamp= PrefUtil.getLastCommentRefreshTimestamp(mCurGroupId);
            long lastFreshPraiseTimestamp= PrefUtil.getLastPraiseRefreshTimestamp(mCurGroupId);
            long lastFreshRecommendTimestamp=PrefUtil.getLastRecommendRefreshTimestamp(mCurGroupId);
            // A missing comment or praise cursor starts at the current time in seconds, and a
            // missing recommend cursor at 1. Each cursor is therefore positive afterwards, so the
            // three guarded steps below always run.
            if (lastFreshCommentTimestamp<=0) {
                lastFreshCommentTimestamp=System.currentTimeMillis()/1000;
            }
            if (lastFreshPraiseTimestamp<=0) {
                lastFreshPraiseTimestamp=System.currentTimeMillis()/1000;
            }
            if (lastFreshRecommendTimestamp<=0) {
                lastFreshRecommendTimestamp=1;
            }
            
            //1.拉取新的评论信息
            if (lastFreshCommentTimestamp>0) {
                // Fetches comments newer than the cursor. A good reply with ts > 0 stores the
                // server's ts as the next cursor, for example query 100, reply 250, next query
                // 250; any other outcome stores the cursor just used, so the same range is asked
                // for again.
                final String api3 = "http://www.classcircle.example/mapi/getGroupComments?groupid="+mCurGroupId+"&ts="+lastFreshCommentTimestamp;
                FreshCommentList tmpFreshCommentBean = HttpClient.get(api3, FreshCommentList.class, DefaultHttpErrorHandler.INSTANCE);
                if (tmpFreshCommentBean!=null && tmpFreshCommentBean.errno==0 && tmpFreshCommentBean.ts>0) {
                    PrefUtil.setLastCommentRefreshTimestamp(mCurGroupId, tmpFreshCommentBean.ts);
                    Log.e(TAG, "查询ts="+lastFreshCommentTimestamp+"返回ts="+tmpFreshCommentBean.ts);
                }else {
                    PrefUtil.setLastCommentRefreshTimestamp(mCurGroupId, lastFreshCommentTimestamp);
                }
                
                // The reply maps topic id to that topic's new comments; topics not yet stored are
                // skipped, and hasAlreadyCommented keeps a repeated delivery from creating a
                // second row.
                if (tmpFreshCommentBean!=null && tmpFreshCommentBean.errno==0 && tmpFreshCommentBean.list!=null && tmpFreshCommentBean.list.size()>0 ) {
                    Set<Entry<Long, List<Comments>>> tmp=tmpFreshCommentBean.list.entrySet();
                    Iterator<Entry<Long, List<Comments>>> iter=tmp.iterator();
                    while (iter.hasNext()) {
                        Entry<Long, List<Comments>> val=iter.next();
                        long topicid=val.getKey();
                        List<Comments> commentList=val.getValue();
                        //检查该topic是否存在，如果存在才会保存
                        if (cmr.checkIfTopicExist(mCurGroupId,topicid)!=true){
                            continue;
                        }
                        if (commentList!=null &&  commentList.size()>0) {
                            for (Comments item : commentList) {
                                // 添加评论记录
                                Comment comment=new Comment();
                                comment.setComment(item.comment);
                                comment.setGroupid(mCurGroupId);
                                comment.setReplyto(item.replyto);
                                comment.setReplyto_username(item.replyto_username);
                                comment.setTimestamp(item.timestamp);
                                comment.setTopicid(topicid);
                                comment.setType(0);
                                comment.setUid(item.uid);
                                comment.setUsername(item.username);
                                //检查记录是否已存在
                                if (cmr.hasAlreadyCommented(comment)!=true)
                                    cmr.createComment(comment);
                                else
                                {
                                    Log.e(TAG, "发现冲突的评论！");
                                }
                            }
                        }

                    }
                }
            }
            //2.拉取新的赞信息
            if (lastFreshPraiseTimestamp>0) {
                // Same cursor rule as for comments. Praises carry no time in the reply, so each
                // new row is stamped with the current seconds; duplicates found by
                // hasAlreadyPraised are skipped without logging.
                final String api4 = "http://www.classcircle.example/mapi/getGroupPraises?groupid="+mCurGroupId+"&ts="+lastFreshPraiseTimestamp;
                FreshPraiseList tmpFreshPraiseBean = HttpClient.get(api4, FreshPraiseList.class, DefaultHttpErrorHandler.INSTANCE);
                if (tmpFreshPraiseBean!=null && tmpFreshPraiseBean.errno==0 && tmpFreshPraiseBean.ts>0) {
                    PrefUtil.setLastPraiseRefreshTimestamp(mCurGroupId, tmpFreshPraiseBean.ts);
                    Log.e(TAG, "查询ts="+lastFreshPraiseTimestamp+"返回ts="+tmpFreshPraiseBean.ts);
                }else {
                    PrefUtil.setLastPraiseRefreshTimestamp(mCurGroupId, lastFreshPraiseTimestamp);
                }
                
                if (tmpFreshPraiseBean!=null && tmpFreshPraiseBean.errno==0 && tmpFreshPraiseBean.list!=null && tmpFreshPraiseBean.list.size()>0 ) {
                    Set<Entry<Long, List<Praise>>> tmp=tmpFreshPraiseBean.list.entrySet();
                    Iterator<Entry<Long, List<Praise>>> iter=tmp.iterator();
                    while (iter.hasNext()) {
                        Entry<Long, List<Praise>> val=iter.next();
                        long topicid=val.getKey();
                        List<Praise> praiseList=val.getValue();
                        //检查该topic是否存在，如果存在才会保存
                        if (cmr.checkIfTopicExist(mCurGroupId,topicid)!=true){
                            continue;
                        }
                        if (praiseList!=null &&  praiseList.size()>0) {
                            for (Praise item : praiseList) {
                                Comment comment=new Comment();
                                comment.setUid(item.uid);
                                comment.setUsername(item.username);
                                comment.setGroupid(mCurGroupId);
                                comment.setTopicid(topicid);
                                comment.setTimestamp(System.currentTimeMillis() / 1000);
                                comment.setType(1);
                                if (cmr.hasAlreadyPraised(comment)!=true)
                                    cmr.createComment(comment);
                            }
                        }

                    }
                }
            }
            //3.拉取新的推荐信息
            if (lastFreshRecommendTimestamp>0) {
                // Same cursor rule again; the reply maps topic id to its recommendation flags.
                final String api5 = "http://www.classcircle.example/mapi/getGroupRecommends?groupid="+mCurGroupId+"&ts="+lastFreshRecommendTimestamp;
                FreshRecommendList tmpFreshRecomendBean = HttpClient.get(api5, FreshRecommendList.class, DefaultHttpErrorHandler.INSTANCE);
                if (tmpFreshRecomendBean!=null && tmpFreshRecomendBean.errno==0 && tmpFreshRecomendBean.ts>0) {
                    PrefUtil.setLastRecommendRefreshTimestamp(mCurGroupId, tmpFreshRecomendBean.ts);
                    Log.e(TAG, "查询ts="+lastFreshRecommendTimestamp+"返回ts="+tmpFreshRecomendBean.ts);
                }else {
                    PrefUtil.setLastRecommendRefreshTimestamp(mCurGroupId, lastFreshRecommendTimestamp);
                }
                
                if (tmpFreshRecomendBean!=null && tmpFreshRecomendBean.errno==0 && tmpFreshRecomendBean.list!=null && tmpFreshRecomendBean.list.size()>0 ) {
                    for ( Entry<Long, FreshRecommendList.Recommend> val: tmpFreshRecomendBean.list.entrySet()) {
                        long topicid=val.getKey();
                        FreshRecommendList.Recommend recommend=val.getValue();
                      //检查该topic是否存在，如果存在才会保存
                        Topic t=cmr.getTopicById(mCurGroupId,topicid);
                        //更新TopicExt
                        if (t!=null) {
                            TopicExt ext=t.ext;
                            if (ext==null) {
                                ext=new TopicExt();
                                t.ext=ext;
                            }
                            // The four recommendation flags overwrite the stored extension, and
                            // awards and editable keep their current values.
                            ext.recommended=recommend.recommended;
                            ext.recommendToHomepage = recommend.recommendToHomepage;
                            ext.recommendToUpGroup = recommend.recommendToUpGroup;
                            ext.recommendToGroups = recommend.recommendToGroups;
                            // A null ext.id means no extension row exists yet: ids are copied from
                            // the topic, awards is set to false, and the row is inserted;
                            // otherwise the existing row is updated.
                            if (ext.id==null) {
                                ext.id=t.id;
                                ext.topicid=t.topicid;
                                ext.groupid=t.groupid;
                                ext.awards=false;
                                cmr.insertTopicExt(ext);
                            }else {
                                cmr.updateTopicExt(ext);
                            }
                                
                        }
                    }
                }
                
            }
            
            // Ids are joined with commas for a single detail request, for example 11, 12 and 13
            // become "11,12,13".
            if (topicList != null && topicList.list != null && topicList.list.size() > 0) {
                Log.e("loadFromServer2DB", topicList.toString());
                StringBuffer topics = new StringBuffer();
                topics.append(topicList.list.get(0));
                for (int i = 1; i < topicList.list.size(); i++) {
                    topics.append(",");
                    topics.append(topicList.list.get(i));
                }

                String tmpStr = "http://www.classcircle.example/mapi/getTopicInfo?topic=" + topics.toString();
                TopicDetailList tmpTopicDetailList = HttpClient.get(tmpStr,
                        TopicDetailList.class, DefaultHttpErrorHandler.INSTANCE);

                // Starts at 0 because of the reset above and rises to the largest topic ts seen.
                long latest_timestamp = lastServerUpdatetime;

                if (tmpTopicDetailList != null && tmpTopicDetailList.list != null
                        && tmpTopicDetailList.list.size() > 0) {

                    Log.e("loadFromServer2DB", tmpTopicDetailList.toString());
                    // The group's stored topics are deleted only once a non-empty detail list has
                    // arrived, so a failed detail request leaves the old rows in place.
                    cmr.deleteTopics(mCurGroupId);
                    for (TopicDetail tmpTopic : tmpTopicDetailList.list) {
                        Topic tpc = new Topic();
                        tpc.setAm_i_like(tmpTopic.am_i_like);
                        tpc.setAuthor_uid(tmpTopic.author_uid);
                        tpc.setAuthor_username(tmpTopic.author_username);
                        tpc.setContent(tmpTopic.content);
                        tpc.setGroupid(mCurGroupId);
                        tpc.setNum_comment(tmpTopic.num_comment);
                        tpc.setNum_praise(tmpTopic.num_praise);
                        tpc.setSubject(tmpTopic.subject);
                        tpc.setTitle(tmpTopic.title);
                        tpc.setTopicid(tmpTopic.topicid);
                        tpc.setTopictype(tmpTopic.topictype);
                        tpc.setTs(tmpTopic.ts);
                        //Update Topic Ext 
                        {
                            // The extension is built from the detail flags with no id; it travels
                            // with the topic into createTopic.
                            TopicExt ext=new TopicExt();
                            ext.topicid=tmpTopic.topicid;
                            ext.groupid=mCurGroupId;
                            ext.awards=tmpTopic.award;
                            ext.recommendToHomepage = tmpTopic.recommendToHomepage;
                            ext.recommendToUpGroup = tmpTopic.recommendToUpGroup;
                            ext.recommendToGroups = tmpTopic.recommendToGroups;
                            ext.recommended = tmpTopic.recommended;
                            ext.editable = tmpTopic.editable;
                            
                            tpc.ext=ext;
                        }

                        // Keeps the maximum; for topic ts values 500, 700 and 650 it ends at 700.
                        if (latest_timestamp <= tmpTopic.ts)
                            latest_timestamp = tmpTopic.ts;

                        // 设置评论
                        List<Comment> tmpComment = new ArrayList<Comment>();
                        if (tmpTopic.comments != null) {
                            for (Comments item : tmpTopic.comments) {
                                // 添加评论记录
                                Comment comment=new Comment();
                                comment.setComment(item.comment);
                                comment.setGroupid(mCurGroupId);
                                comment.setReplyto(item.replyto);
                                comment.setReplyto_username(item.replyto_username);
                                comment.setTimestamp(item.timestamp);
                                comment.setTopicid(tmpTopic.topicid);
                                comment.setType(0);
                                comment.setUid(item.uid);
                                comment.setUsername(item.username);
                                tmpComment.add(comment);
                            }
                        }
                        // 添加赞记录
                        if (tmpTopic.praises != null) {
                            for (Praise item : tmpTopic.praises) {
                                Comment comment=new Comment();
                                comment.setUid(item.uid);
                                comment.setUsername(item.username);
                                comment.setGroupid(mCurGroupId);
                                comment.setTopicid(tmpTopic.topicid);
                                comment.setTimestamp(tmpTopic.ts);
                                comment.setType(1);
                                tmpComment.add(comment);
                            }
                        }
                        tpc.setComment(tmpComment);

                        // 设置附和信息  //添加附件记录
                        List<Attach> tmpAttach = new ArrayList<Attach>();
                        // Each attachment url becomes one Attach row whose type code matches the
                        // reader's switch: 0 image, 1 audio, 2 file, 3 forward, 4 video.
                        if (tmpTopic.attach.audio!=null) {
                            //音频
                            for (String url:tmpTopic.attach.audio){
                                Attach attach=new Attach();
                                attach.setGroupid(mCurGroupId);
                                attach.setTopicid(tmpTopic.topicid);
                                attach.setUrl(url);
                                attach.setType(1);
                                attach.setTs(tmpTopic.ts);
                                tmpAttach.add(attach);
                            }
                        }
                        if (tmpTopic.attach.video!=null) {
                            //视频
                            for (String url:tmpTopic.attach.video){
                                Attach attach=new Attach();
                                attach.setGroupid(mCurGroupId);
                                attach.setTopicid(tmpTopic.topicid);
                                attach.setUrl(url);
                                attach.setType(4);
                                attach.setTs(tmpTopic.ts);
                                tmpAttach.add(attach);
                            }
                        }
                        if (tmpTopic.attach.file!=null) {
                            //文件
                            for (String url:tmpTopic.attach.file){
                                Attach attach=new Attach();
                                attach.setGroupid(mCurGroupId);
                                attach.setTopicid(tmpTopic.topicid);
                                attach.setUrl(url);
                                attach.setType(2);
                                attach.setTs(tmpTopic.ts);
                                tmpAttach.add(attach);
                            }
                        }
                        if (tmpTopic.attach.image!=null) {
                            //图片
                            for (String url:tmpTopic.attach.image){
                                Attach attach=new Attach();
                                attach.setGroupid(mCurGroupId);
                                attach.setTopicid(tmpTopic.topicid);
                                attach.setUrl(url);
                                attach.setType(0);
                                attach.setTs(tmpTopic.ts);
                                tmpAttach.add(attach);
                            }
                        }
                        if (tmpTopic.attach.forward!=null) {
                            //forward
                            for (AttachInfo.Forward forward:tmpTopic.attach.forward){
                                Attach attach=new Attach();
                                attach.setGroupid(mCurGroupId);
                                attach.setTopicid(tmpTopic.topicid);

                                // A forward is flattened into a JSON object with seven keys and
                                // stored as the url text, which the readers parse back into
                                // AttachInfo.Forward.
                                String tmpResult=null;
                                JSONStringer tmp = new JSONStringer();
                                    try {
                                        tmpResult=tmp.object().key("id").value(forward.id)
                                                .key("title").value(forward.title)
                                                .key("summary").value(forward.summary)
                                                .key("author_name").value(forward.author_name)
                                                .key("author_avatar").value(forward.author_avatar)
                                                .key("ts").value(forward.ts)
                                                .key("url").value(forward.url).endObject().toString();
                                    } catch (JSONException e) {
                                        // On a JSONException the forward row is still added, with
                                        // a null url.
                                        e.printStackTrace();
                                    }
                                attach.setUrl(tmpResult);
                                attach.setType(3);
                                attach.setTs(tmpTopic.ts);
                                tmpAttach.add(attach);
                            }
                        }
                        // The topic carries its comment and attachment lists and is saved by a
                        // single createTopic call per topic.
                        tpc.setAttach(tmpAttach);
                        // Topic添加到Database
                        cmr.createTopic(tpc);
                    }
                    // Saved only after a successful detail fetch; the earlier read of this value
                    // is overwritten before use.
                    PrefUtil.setLastRefreshTimestamp(mCurGroupId, latest_timestamp);
                    return true;
                }
                // Returns true when ids were received, even if the detail fetch then failed.
                return true;
            }
            return false;
        } else {
            Log.e("loadFromServer2DB", "班级圈列表为空！");
            return false;
        }
    }
    @Override
    public void showProcessDialog(int message) {
        // Resolves the string resource and uses the text variant.
        showProcessDialog(getString(message));
    }
    @Override
    public void showProcessDialog(String message) {
        // A dialog still on screen is dismissed first, so at most one progress dialog is kept in
        // the field.
        if (mProgressDialog != null && mProgressDialog.isShowing()
                && mProgressDialog.getWindow() != null) {
            mProgressDialog.dismiss();
        }
        // The local variable shadows the field; the next line stores it so dismissProcessDialog
        // can reach it.
        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        this.mProgressDialog = mProgressDialog;
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // This later call overrides the earlier setCancelable(true), so the spinner cannot be
        // dismissed by the user.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
    @Override
    public void dismissProcessDialog() {
        // dismiss can throw when the dialog's window is already gone, so it is wrapped, and the
        // field is cleared in every case.
        if (mProgressDialog != null && mProgressDialog.isShowing()
                && mProgressDialog.getWindow() != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mProgressDialog = null;
    }

    @Override
    protected void showToast(String msg) {
        // Null or empty messages are dropped without showing anything.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Initial sync task: starts the list's loading animation on the UI thread, runs the server
     * sync and store reload on the refresh thread, then refreshes the header image and stops the
     * animation.
     */
    @SuppressWarnings("unused")
    private class RefreshTopicListFromServerTask implements Runnable {
        private final Handler handler;

        public RefreshTopicListFromServerTask(Handler handler) {
            Log.e(TAG, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx-------------------------RefreshTopicListFromServerTask");
            this.handler = handler;
        }

        protected void onPreExecute() {
            mListView.startLoadingAnimation();
        }

        /**
         * Called with no arguments; the store reload posts its own UI update, and the sync's
         * boolean is passed on to onPostExecute.
         */
        protected Boolean doInBackground(String... params) {
            boolean hasFresh = loadFromServer2DB();
            loadFromDB2Cache();
            return hasFresh;
        }

        protected void onPostExecute(Boolean result) {
            if (result) {
            }else {
            }
            // Runs after the reload's updateUI, because both are queued on the main looper in that
            // order.
            refreshHeadImageView();
            mListView.stopLoadingAnimation();
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPreExecute();
                }
            });
            final Boolean result = doInBackground();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }

    }
    
    /**
     * Pull-to-refresh variant: the same sync and reload as the initial task, but it does not start
     * the loading animation and only stops it at the end.
     */
    @SuppressWarnings("unused")
    private class WantMoreTopicListTask implements Runnable {
        private final Handler handler;

        public WantMoreTopicListTask(Handler handler) {
            this.handler = handler;
        }

        protected void onPreExecute() {

        }

        /**
         * Same sequence as the initial task: server to store, then store to screen.
         */
        protected Boolean doInBackground(String... params) {
            boolean hasFresh = loadFromServer2DB();
            loadFromDB2Cache();
            return hasFresh;
        }

        protected void onPostExecute(Boolean result) {
            if (result) {
            }else {
            }
            refreshHeadImageView();
            // Header image refresh and animation stop run on the UI thread after the rebuilt list
            // has been bound.
            mListView.stopLoadingAnimation();
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPreExecute();
                }
            });
            final Boolean result = doInBackground();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }

    }

    
}

/*
 * Runs a screen where the user records a voice clip in one of two modes, plays it back, plays two
 * bundled sample clips for that mode, and uploads the recording. Intent extras supply the mode,
 * any existing recording path and its length. enterMode then picks the sample clips and the
 * empty-state layout, and enterStatus switches between the no-record and has-record layouts. All
 * three clips share one MediaPlayer through playVoice, with mAction recording which clip is
 * active, while a background poller reports the position each second to a Handler that counts the
 * label down. Recording callbacks update the path and length, and the upload and download tasks
 * both report back through doNextTask.
 */
package com.lanratix.shouxinparent.ui;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.async.DownloadAudioTask;
import com.lanratix.shouxinparent.async.UploadAudioTask;
import com.lanratix.shouxinparent.ui.view.CircleTimerView;
import com.lanratix.util.BaseAsyncTask;
import com.lanratix.util.LogUtil;
import com.lanratix.util.PrefUtil;
import com.tendcloud.tenddata.TCAgent;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class VoiceRecordingActivity extends BaseVoiceRecordActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, BaseAsyncTask.AsyncTaskFlow<Boolean> {

    /**
     * Intent extra keys read in initData: KEY_LENGTH is in seconds, and KEY_MODE must be set or
     * initData closes the screen.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_PATH = "path";
    public static final String KEY_LENGTH = "length";
    // record mode
    public static final int MODE_UNKNOWN = -1;
    public static final int MODE_DUBAI = 0;
    public static final int MODE_BIAOBAI = 1;

    // voice length
    private static final int DUBAI_CHEN_LENGTH = 50;
    /**
     * Sample clip lengths in seconds, shown with a trailing double quote and counted down by
     * refreshVoiceTime.
     */
    private static final int DUBAI_JIE_LENGTH = 53;
    private static final int BIAOBAI_CHEN_LENGTH = 26;
    private static final int BIAOBAI_JIE_LENGTH = 54;
    // voice file path
    private static final String DUBAI_CHEN_PATH = "male_jianjie.amr";
    /**
     * Asset names rather than file paths: playVoice opens any path without one of the FILEPREX
     * prefixes through the AssetManager.
     */
    private static final String DUBAI_JIE_PATH = "female_jianjie.amr";
    private static final String BIAOBAI_CHEN_PATH = "male_zeou.amr";
    private static final String BIAOBAI_JIE_PATH = "female_zeou.amr";

    /**
     * Values of mAction, naming the clip the shared player is playing; onClick, onCompletion and
     * refreshVoiceTime all switch on it.
     */
    private static final int ACTION_PLAY_NONE = 0;
    private static final int ACTION_PLAY_MY = 1;
    private static final int ACTION_PLAY_CHEN = 2;
    private static final int ACTION_PLAY_JIE = 3;
    /**
     * Values of mStatus, choosing the layout and the record button text.
     */
    private static final int STATUS_NO_RECORD = 0;
    private static final int STATUS_HAS_RECORD = 1;

    private static final String TAG = "VoiceRecording";

    /**
     * Directory prefixes that mark a path as a real file in playVoice; any other path is treated
     * as an asset name.
     */
    private static final String FILEPREX1 = dirPath(App.getInstance().getExternalCacheDir());
    private static final String FILEPREX2 = dirPath(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC));
    private static final String FILEPREX3 = App.getInstance().getCacheDir().getAbsolutePath();
    private static final String FILEPREX4 = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The external directory getters return null when shared storage is unavailable, so the
     * internal cache directory is used instead.
     */
    private static String dirPath(File dir) {
        return dir != null ? dir.getAbsolutePath() : App.getInstance().getCacheDir().getAbsolutePath();
    }

    private int mMode;
    private int mStatus;
    /**
     * The user's recording: a local file, or else the value prePlayMyVoice passes to the download
     * task when no local copy exists.
     */
    private String mVoicePath;
    /**
     * Length in seconds, raised to at least 10 by initData and onRecordFinish.
     */
    private int mVoiceLength;
    private MenuItem uploadItem;
    /**
     * Stays true until a recording finishes on this screen, and keeps the upload menu item
     * disabled until then.
     */
    private boolean isFirstEnter;

    private RelativeLayout mLayoutNoRecord;
    private RelativeLayout mLayoutHaveRecord;
    private Button mBtnPlayChenVoice;
    private Button mBtnPlayJieVoice;
    private CircleTimerView mBtnPlayMyVoice;
    private TextView mTvMyVoiceTime;
    private TextView mTvChenVoiceTime;
    private TextView mTvJieVoiceTime;
    private TextView mTvText1;
    private ImageView mIvChenVoice;
    private ImageView mIvJieVoice;

    private MediaPlayer mPlayer;
    /**
     * isPlaying is read by the MediaPlayProgress loop on the executor thread, and clearing it ends
     * that loop.
     */
    private boolean isRelease;
    private boolean isPlaying;
    private int mAction;

    /**
     * Mode-dependent sample lengths and asset names, filled in by enterMode.
     */
    private int VOICE_CHEN_LENGTH;
    private int VOICE_JIE_LENGTH;
    private String VOICE_CHEN_PATH;
    private String VOICE_JIE_PATH;

    /**
     * One thread, so pollers queued by playVoice run one after another: a new one starts only
     * after the previous loop sees isPlaying false.
     */
    private ScheduledExecutorService es = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupViews must come before initData, which sets the ring interval on mBtnPlayMyVoice.
        // enterMode must precede enterStatus because it assigns mLayoutNoRecord.
        super.onCreate(savedInstanceState);
        setupActionBar();
        setupViews();
        initData();
        enterMode(mMode);
        enterStatus(mStatus);
        TCAgent.init(this);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Stops playback and resets every clip display whenever the screen leaves view.
        onStopPlayVoice();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
		TCAgent.onResume(this);
    }
    
    @Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.activity_record, menu);
        return true;
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// enterStatus first runs from onCreate, possibly before the menu exists, so the enabled
		// state is applied again here once the item is known.
		uploadItem = menu.findItem(R.id.menu_record);
		showUploadItem();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        if (item.getItemId() == R.id.menu_record) {
            uploadAudio();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        // Clicking the active clip stops it, and clicking another clip switches playback to that
        // one.
        switch (v.getId()) {
            case R.id.btn_play:
            	Log.d(TAG, "Btn playVoice my voice");
                if (mAction == ACTION_PLAY_NONE) {
                	prePlayMyVoice();
                } else if (mAction == ACTION_PLAY_MY) {
                	onStopPlayVoice();
                } else {
                	prePlayMyVoice();
                }
                break;
            // The avatar images act as the same play buttons as the sample buttons.
            case R.id.avatar_image1:
            case R.id.chen_voice_play:
            	Log.d(TAG, "Btn_chen_voice playVoice");
                if (mAction == ACTION_PLAY_NONE) {
                	playChenVoice();
                } else if (mAction == ACTION_PLAY_CHEN) {
                	onStopPlayVoice();
                } else {
                	onStopPlayVoice();
                	playChenVoice();
                }
                break;
            case R.id.avatar_image2:
            case R.id.jie_voice_play:
            	Log.d(TAG, "Btn_jie_voice playVoice");
                if (mAction == ACTION_PLAY_NONE) {
                	Log.d(TAG, "mAction == ACTION_PLAY_NONE");
                	playJieVoice();
                } else if (mAction == ACTION_PLAY_JIE) {
                	Log.d(TAG, "mAction == ACTION_PLAY_JIE");
                	onStopPlayVoice();
                } else {
                	Log.d(TAG, "mAction == ACTION_PLAY_MY or CHEN");
                	onStopPlayVoice();
                	playJieVoice();
                }
                break;
            default:
                break;
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViews() {
        mTvMyVoiceTime = (TextView) findViewById(R.id.text_voice_lengtn);
        mTvChenVoiceTime = (TextView) findViewById(R.id.chen_voice_time);
        mTvJieVoiceTime = (TextView) findViewById(R.id.jie_voice_time);
        mTvText1 = (TextView) findViewById(R.id.text1);
        mBtnPlayChenVoice = (Button) findViewById(R.id.chen_voice_play);
        mBtnPlayJieVoice = (Button) findViewById(R.id.jie_voice_play);
        mBtnPlayMyVoice = (CircleTimerView) findViewById(R.id.btn_play);
        mLayoutHaveRecord = (RelativeLayout) findViewById(R.id.layout_have_record);
        mIvChenVoice = (ImageView) findViewById(R.id.avatar_image1);
        mIvJieVoice = (ImageView) findViewById(R.id.avatar_image2);
        // mLayoutNoRecord is not looked up here because its view depends on the mode; enterMode
        // assigns it.
        mBtnPlayMyVoice.setOnClickListener(this);
        mBtnPlayChenVoice.setOnClickListener(this);
        mBtnPlayJieVoice.setOnClickListener(this);
        mIvChenVoice.setOnClickListener(this);
        mIvJieVoice.setOnClickListener(this);
    }

    private void initData() {
    	// A missing mode yields -1, which closes the screen below.
    	mMode= getIntent().getIntExtra(KEY_MODE, -1);
        mVoiceLength = getIntent().getIntExtra(KEY_LENGTH, 0);
        // Example: a missing KEY_LENGTH gives 0, raised to 10, so the label shows 10" and the ring
        // interval is 10000 ms.
        if(mVoiceLength < 10) {
        	mVoiceLength = 10;
        }
        mBtnPlayMyVoice.setIntervalTime(mVoiceLength * 1000);
        mVoicePath = getIntent().getStringExtra(KEY_PATH);
        isFirstEnter = true;
        // finish only schedules the close, so the rest of initData and onCreate still runs.
        if(mMode == -1) {
            finish();
        }
        if(TextUtils.isEmpty(mVoicePath)) {
            mStatus = STATUS_NO_RECORD;
        } else {
            mStatus = STATUS_HAS_RECORD;
        }
        
        // A single player is reused for every clip; playVoice resets it before loading each new
        // source.
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
    }

    private void enterMode(int mode) {
        // Any mode other than MODE_DUBAI, including unexpected values, takes the BIAOBAI layout,
        // texts and clips.
        if(mode == MODE_DUBAI) {
            mLayoutNoRecord = (RelativeLayout) findViewById(R.id.layout_no_record);
            mTvText1.setText(R.string.solo_like_this);
            setTitle(R.string.title_mode_solo);
            VOICE_CHEN_LENGTH = DUBAI_CHEN_LENGTH;
            VOICE_JIE_LENGTH = DUBAI_JIE_LENGTH;
            VOICE_CHEN_PATH = DUBAI_CHEN_PATH;
            VOICE_JIE_PATH = DUBAI_JIE_PATH;
        } else {
            mLayoutNoRecord = (RelativeLayout) findViewById(R.id.layout_no_record2);
            mTvText1.setText(R.string.biaobai_like_this);
            setTitle(R.string.title_mode_biaodai);
            VOICE_CHEN_LENGTH = BIAOBAI_CHEN_LENGTH;
            VOICE_JIE_LENGTH = BIAOBAI_JIE_LENGTH;
            VOICE_CHEN_PATH = BIAOBAI_CHEN_PATH;
            VOICE_JIE_PATH = BIAOBAI_JIE_PATH;
        }
        mTvChenVoiceTime.setText(new StringBuilder().append(VOICE_CHEN_LENGTH).append("\"").toString());
        mTvJieVoiceTime.setText(new StringBuilder().append(VOICE_JIE_LENGTH).append("\"").toString());
    }

    /**
     * An unknown status leaves the layouts alone but still refreshes the button text and the
     * upload item.
     */
    private void enterStatus(int status) {
        switch (status) {
            case STATUS_NO_RECORD:
                enterNoRecordStatus();
                break;
            case STATUS_HAS_RECORD:
                enterHasRecordStatus();
                break;
        }
        setRecordBtnText();
        showUploadItem();
    }

    private void enterNoRecordStatus() {
        mLayoutNoRecord.setVisibility(View.VISIBLE);
        mLayoutHaveRecord.setVisibility(View.GONE);
    }

    private void enterHasRecordStatus() {
        mLayoutNoRecord.setVisibility(View.GONE);
        mLayoutHaveRecord.setVisibility(View.VISIBLE);
        setMyVoiceLength();
    }
    
    /**
     * Resolves the file to play in order: mVoicePath if it exists on disk, then the path saved in
     * PrefUtil for this mode if that file exists (it then replaces mVoicePath), else a download.
     * An empty mVoicePath does nothing.
     */
    private void prePlayMyVoice() {
    	if(!TextUtils.isEmpty(mVoicePath)) {
    		File f = new File(mVoicePath);
    		if(f!=null && f.exists()) {
    			playMyVoice();
    		} else {
    			// Type 1 means MODE_DUBAI and 2 means any other mode, the same codes uploadAudio
    			// uses.
    			int type = mMode == MODE_DUBAI ? 1 : 2;
    			String myVoice = null;
    	    	switch(type) {
    	    	case 1:
    	    		myVoice = PrefUtil.getDubaiAudio();
    	    		break;
    	    	case 2:
    	    		myVoice = PrefUtil.getBiaobaiAudio();
    	    		break;
    	    	}
    			if(TextUtils.isEmpty(myVoice)) {
    				downloadAudio(mVoicePath, type);
    			} else {
    				File localFile = new File(myVoice);
    				if(localFile!=null && localFile.exists()) {
    					mVoicePath = myVoice;
    					playMyVoice();
    				} else {
    					downloadAudio(mVoicePath, type);
    				}
    			}
    		}
    	}
    }

    private void downloadAudio(String path, int type) {
    	// Marks the coming doNextTask callback as a download, so success plays the file rather
    	// than closing the screen.
    	isUploadAudio = false;
    	new DownloadAudioTask(this, R.string.audio_downloading, mVoicePath, type).execute();
    }

    private void playMyVoice() {
    	Log.d(TAG, "playMyVoice");
    	// mAction is set before playback starts, so the first progress message updates the label
    	// for this clip.
    	mAction = ACTION_PLAY_MY;
        resetChenVoiceShow();
        resetJieVoiceShow();
        mBtnPlayMyVoice.setBackgroundResource(R.drawable.pn_voice1_stop);
        // start playing and the countdown animation
        if(!playVoice(mVoicePath)) {
            resetMyVoiceShow();
        } else {
        	mBtnPlayMyVoice.startIntervalAnimation();
        }
    }

    private void playChenVoice() {
    	Log.d(TAG, "playChenVoice");
    	mAction = ACTION_PLAY_CHEN;
        resetMyVoiceShow();
        resetJieVoiceShow();
        mBtnPlayChenVoice.setBackgroundResource(R.drawable.btn_other_recording);
        if(!playVoice(VOICE_CHEN_PATH)) {
            resetChenVoiceShow();
        }
    }

    private void playJieVoice() {
    	Log.d(TAG, "playJieVoice");
    	mAction = ACTION_PLAY_JIE;
        resetMyVoiceShow();
        resetChenVoiceShow();
        mBtnPlayJieVoice.setBackgroundResource(R.drawable.btn_other_recording);
        if(!playVoice(VOICE_JIE_PATH)) {
            resetJieVoiceShow();
        }
    }
    
    private void resetAllVoiceShow() {
    	Log.d(TAG, "resetAllVoiceShow");
    	resetMyVoiceShow();
    	resetChenVoiceShow();
    	resetJieVoiceShow();
    }

    private void resetMyVoiceShow() {
    	Log.d(TAG, "resetMyVoiceShow");
        setMyVoiceLength();
        mBtnPlayMyVoice.stopIntervalAnimation();
        mBtnPlayMyVoice.setBackgroundResource(R.drawable.pn_voice1);
    }

    private void resetChenVoiceShow() {
    	Log.d(TAG, "resetChenVoiceShow");
        mBtnPlayChenVoice.setBackgroundResource(R.drawable.btn_other_record);
        mTvChenVoiceTime.setText(new StringBuilder().append(VOICE_CHEN_LENGTH).append("\"").toString());
    }

    private void resetJieVoiceShow() {
    	Log.d(TAG, "resetJieVoiceShow");
        mBtnPlayJieVoice.setBackgroundResource(R.drawable.btn_other_record);
        mTvJieVoiceTime.setText(new StringBuilder().append(VOICE_JIE_LENGTH).append("\"").toString());
    }

    /**
     * progress is elapsed whole seconds from the handler. Example: the CHEN sample in MODE_DUBAI
     * at 12300 ms gives progress 12, so the label shows 50 - 12 = 38". Negative results are
     * skipped, leaving the last value shown.
     */
    private void refreshVoiceTime(int progress) {
    	Log.d(TAG, "refreshVoiceTime progress " + progress);
        int time = 0;
        switch (mAction) {
            case ACTION_PLAY_NONE:
                break;
            case ACTION_PLAY_MY:
                time = mVoiceLength - progress;
                if(time >= 0) {
                	String timeStr = new StringBuilder().append(time).append("\"").toString();
                	mTvMyVoiceTime.setText(timeStr);
                }
                break;
            case ACTION_PLAY_CHEN:
                time = VOICE_CHEN_LENGTH - progress;
                if(time >= 0) {
                	String timeStr = new StringBuilder().append(time).append("\"").toString();
                	mTvChenVoiceTime.setText(timeStr);
                }
                break;
            case ACTION_PLAY_JIE:
                time = VOICE_JIE_LENGTH - progress;
                if(time >= 0) {
                	String timeStr = new StringBuilder().append(time).append("\"").toString();
                	mTvJieVoiceTime.setText(timeStr);
                }
                break;
        }
    }

    private void setMyVoiceLength() {
        mTvMyVoiceTime.setText(new StringBuilder().append(mVoiceLength).append("\"").toString());
    }
    
    /**
     * The item is enabled only after a recording has finished on this screen.
     */
    private void showUploadItem() {
    	if(uploadItem != null) {
    		if(!isFirstEnter) {
    			uploadItem.setEnabled(true);
    		} else {
    			uploadItem.setEnabled(false);
    		}
    	}
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    	Log.d(TAG, "onCompletion");
        switch (mAction) {
            case ACTION_PLAY_NONE:
                break;
            case ACTION_PLAY_MY:
                resetMyVoiceShow();
                break;
            case ACTION_PLAY_CHEN:
                resetChenVoiceShow();
                break;
            case ACTION_PLAY_JIE:
                resetJieVoiceShow();
                break;
        }
        mAction = ACTION_PLAY_NONE;
        isPlaying = false;
    }

    @Override
    public void onRecordFinish(String path, int length) {
    	Log.d(TAG, "onRecordFinish");
    	mVoicePath = path;
    	mVoiceLength = length / 1000;
    	if(mVoiceLength < 10) {
    		mVoiceLength = 10;
    	}
    	mBtnPlayMyVoice.setIntervalTime(length);
    	isFirstEnter = false;
        mStatus = STATUS_HAS_RECORD;
        enterStatus(mStatus);
    }

    @Override
    public void onRecordError() {
        setRecordBtnText();
        setShowLayout();
    }

    @Override
    public void onRecordStart() {
    	// Reads the label before it is overwritten below, to tell a first recording from a
    	// re-recording for the TCAgent event.
    	if (this.mTvRecord.getText().equals(getString(R.string.press_to_say))) {
    		TCAgent.onEvent(this, "按住说话");
    	} else if (this.mTvRecord.getText().equals(getString(R.string.press_to_resay))) {
    		TCAgent.onEvent(this, "按住重录");
    	}
        this.mTvRecord.setText(R.string.tapup_to_end);
        mLayoutNoRecord.setVisibility(View.VISIBLE);
        mLayoutHaveRecord.setVisibility(View.GONE);
    }

    @Override
    public void onStopPlayVoice() {
    	Log.d(TAG, "onStopPlayVoice");
    	// Clearing mAction makes refreshVoiceTime ignore any progress message still queued.
    	resetAllVoiceShow();
    	mAction = ACTION_PLAY_NONE;
    	stopVoice();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer also call onCompletion for errors other than server
        // death, which resets the active clip's display.
        switch(what) {
        // The old player is released and replaced by a new instance after its media server has
        // died. onCompletion runs first here, since release drops the player's listeners.
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            onCompletion(mp);
            mp.release();
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            break;
        }
        isPlaying = false; // failed
        return false;
    }

    /**
     * Returns true only once the clip has started; an empty path, a missing file or any exception
     * during setup returns false with isPlaying false.
     */
    private boolean playVoice(String path) {
        if (TextUtils.isEmpty(path)) {
            LogUtil.e(TAG, "sound path is null");
            return false;
        }
        if (isPlaying) {
            LogUtil.e(TAG, "sound already playing");
            stopVoice();
        }
        // The existence check covers real file paths only; a missing asset makes openFd throw and
        // is caught below.
        if((path.startsWith(FILEPREX1)
        		|| path.startsWith(FILEPREX2)
        		|| path.startsWith(FILEPREX3)
        		|| path.startsWith(FILEPREX4))
        		) {
        	File f = new File(path);
        	if(!f.exists()) {
        		return false;
        	}
        }

        boolean ret = false;
        try {
            mPlayer.reset();
            // load asset file
            if (((!path.startsWith(FILEPREX1))
            		&& (!path.startsWith(FILEPREX2))
            		&& (!path.startsWith(FILEPREX3))
            		&& (!path.startsWith(FILEPREX4))
            		)) {
                // Assets are not standalone files, so they are read through a descriptor with an
                // offset and length; the finally block closes it once the source is set.
                AssetFileDescriptor afd = getAssets().openFd(path);
                try {
                    mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }

            } else {
                mPlayer.setDataSource(path);
            }
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare is synchronous and blocks the calling thread until the source is ready.
            mPlayer.prepare();
        } catch (Throwable e) {
            return ret;
        }
        // isPlaying must be true before the poller is queued, or its loop would exit at once.
        isPlaying = true;
        mPlayer.start();

        es.execute(new MediaPlayProgress());

        LogUtil.d(TAG, "playVoice sound mood");
        ret = true;

        return ret;
    }

    private void stopVoice() {
        // stop is called only after a start, since the player may otherwise be in a reset or idle
        // state.
        if (isPlaying) {
            isPlaying = false;
            mPlayer.stop();
        }
    }

    private void release() {
        // shutdownNow rejects further pollers and interrupts the sleeping one.
        es.shutdownNow();
        mPlayer.release();
        mPlayer.setOnErrorListener(null);
        mPlayer.setOnCompletionListener(null);
        isRelease = true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (!isRelease) {
            mPlayer.release();
        }
    }

    private void setRecordBtnText() {
        if (mStatus == STATUS_NO_RECORD) {
            this.mTvRecord.setText(R.string.press_to_say);
        } else {
            this.mTvRecord.setText(R.string.press_to_resay);
        }
    }

    private void setShowLayout() {
        if (mStatus == STATUS_NO_RECORD) {
            mLayoutNoRecord.setVisibility(View.VISIBLE);
            mLayoutHaveRecord.setVisibility(View.GONE);
        } else {
            mLayoutNoRecord.setVisibility(View.GONE);
            mLayoutHaveRecord.setVisibility(View.VISIBLE);
        }
    }
    
    private void uploadAudio() {
		int type = mMode == MODE_DUBAI ? 1 : 2;
		isUploadAudio = true;
		new UploadAudioTask(this, this, R.string.audio_uploading, mVoicePath, mVoiceLength, type).execute();
	}
    
    /**
     * Both tasks report through doNextTask, so this flag is set before each task starts to tell
     * the results apart.
     */
    private boolean isUploadAudio;
    @Override
	public void doNextTask(int task, Boolean currentTaskRes) {
		// A successful upload closes the screen. A successful download reloads the saved path for
		// the mode and plays it; any other mode keeps mVoicePath unchanged.
		if(isUploadAudio) {
			if (currentTaskRes) {
				finish();
			} else {
				Crouton.makeText(this, "音频上传失败", Style.ALERT).show();
			}
		} else {
			if (currentTaskRes) {
				switch(mMode) {
				case MODE_DUBAI:
					mVoicePath = PrefUtil.getDubaiAudio();
					Log.d(TAG, "DUBAI audio path:"+mVoicePath);
					break;
				case MODE_BIAOBAI:
					mVoicePath = PrefUtil.getBiaobaiAudio();
					Log.d(TAG, "BIAOBAI audio path:"+mVoicePath);
					break;
				}
				playMyVoice();
			} else {
				Crouton.makeText(this, "文件下载失败", Style.ALERT).show();
			}
		}
	}
    
    /**
     * Runs on the executor thread, posting the position in milliseconds about once a second while
     * isPlaying holds.
     */
    private class MediaPlayProgress implements Runnable {

        @Override
        public void run() {
            while (isPlaying) {
                int currentPosition = mPlayer.getCurrentPosition();
                Message m = new Message();
                m.obj = currentPosition;
                handler.sendMessage(m);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage can change views.
     * Example: 12300 ms becomes 12 s.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
        	Log.d(TAG, "handle message");
            int time = (Integer)msg.obj / 1000;
            refreshVoiceTime(time);
        };
    };
}

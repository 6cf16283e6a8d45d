/*
 * Composes a class "behavior" post with text, up to nine photos or one video, an optional list of
 * students to award and a recommend scope, then sends it and stores a local copy. onCreate opens
 * the camera at once and wires the title bar and selector rows; every picker reports back through
 * onActivityResult, which updates fields such as mGroup, mScope, mStudentInfo and the grid
 * adapter. The send button checks the group and text, then CreateTopicTask compresses and uploads
 * each grid item, joins the upload responses and posts the topic form from a background thread. On
 * success, syncNewTopic2DB rebuilds the topic from the same fields and fileUploadResult and writes
 * it through CircleManagerService before the activity finishes.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.google.gson.JsonSyntaxException;
import com.lanratix.android.lib.JsonUtils;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.common.activity.CameraActivity;
import com.lanratix.common.activity.VideoViewActivity;
import com.lanratix.common.utils.TopicImageUtils;
import com.lanratix.common.view.multiselect.MultiPictureSelectActivity;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.fragment.CirclesFragment;
import com.lanratix.shouxinparent.biz.fragment.TakePhotoDialogFragment;
import com.lanratix.shouxinparent.biz.utils.UploadUtils;
import com.lanratix.shouxinparent.biz.view.PhotoSelectDialog;
import com.lanratix.shouxinparent.biz.view.SquireImageViewHolder;
import com.lanratix.shouxinparent.biz.view.StudentInfo;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.circlemanager.Attach;
import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;
import com.lanratix.shouxinparent.circlemanager.Topic;
import com.lanratix.util.PrefUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds on TakePhotoActivity, overriding its picked-image callbacks and passing any request code
 * it does not handle itself to that class's onActivityResult.
 */
public class SendBehaviorActivity extends TakePhotoActivity {
    /**
     * At most one dialog is tracked here; showProcessDialog dismisses the previous one before
     * replacing it, and dismissProcessDialog sets the field to null.
     */
    private ProgressDialog mProgressDialog;
    private ImagePrivewAdapter mAdapter;
    /**
     * Target group id, first read from the last selected group preference and then replaced by the
     * class picker result; sending is refused while it is zero or negative.
     */
    private long mGroup;
    private TitleView mTitleBar ;
    /**
     * Text captured when send is tapped, then read by the background task and by syncNewTopic2DB
     * after the post succeeds.
     */
    private String mContent;
    /**
     * Students to award, or null when none are chosen; their ids become the comma-joined "award"
     * form field.
     */
    private List<StudentInfo> mStudentInfo;
    private LinearLayout mLL_Name;
    private TextView mTv_Name;
    /**
     * Id returned by the server, stored just before syncNewTopic2DB so the local topic and its
     * attachments use the same id.
     */
    private long mTopicId;
    /**
     * Last chosen scope index, passed to RecommendSelectActivity as "Default" each time it opens.
     */
    private int mInt_Default = 0;
    /**
     * The request codes have distinct values so the switch in onActivityResult can tell the
     * pickers apart; any code not listed there goes to the superclass.
     */
    protected static final int REQUSET_CAMERA = 20;
    protected static final int REQUSET_GROUP = 0x000b;
    protected static final int REQUSET_RECOMMEND = 0x000c;
    protected static final int REQUSET_STUDENT = 0x000d;
    protected static final int RESULT_CODE_STUDENT_CLASS_SELECT = 10;    
    /**
     * Stays 0 until the gallery option sets it to 9 just before MultiPictureSelectActivity is
     * launched.
     */
    private int mImageCount = 0; // 允许最大选择数量
    /**
     * No case in this class's onActivityResult matches this code, so gallery results go through
     * the default branch to super.onActivityResult.
     */
    public static final int AVATAR_FROM_GALLERY = 0x0002;
    /**
     * Upload endpoint prefix; the task appends uid, "/", group id and the SUID cookie as a query
     * parameter.
     */
    public static final String UPLOAD_URL = "http://att.school-circle.example/attachment/put/open/project/";
    public static final String CREATE_TOPIC = "http://www.school-circle.example/mapi/createTopic";
    /**
     * Used only by syncNewTopic2DB to replace the local copy of the new topic.
     */
    private CircleManagerService cmr = new CircleManagerService();
    /**
     * Raw response strings from each upload, kept in grid order; they are joined into the "attach"
     * field and parsed again after success, and cleared on failure so a retry starts from an empty
     * list.
     */
    private List<String> fileUploadResult = new ArrayList<String>();
    private TextView sTV;
    private TextView sLabel;
    /**
     * Student list last returned by StudentsSelectActivity; it is handed back to that screen under
     * the same extra key as the preselection.
     */
    private ArrayList<StudentInfo> inf;
    /**
     * Scope index 0 to 3 chosen in RecommendSelectActivity; the task maps it to the toHomePage and
     * toUpGroup flags.
     */
    private int mScope = 0;
    private TextView scopeLabel;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);        
    }
    
    /**
     * Hides the support action bar because the screen uses its own TitleView for the title, back
     * and send buttons.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().hide();
        }
    }    
    
    
    
    /**
     * Starts CameraActivity with video allowed before the layout is inflated, so the capture
     * screen comes up first and its result arrives later under REQUSET_CAMERA.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("allow_video", true);      
        startActivityForResult(intent, REQUSET_CAMERA);
        // ✞初始化
        setContentView(R.layout.shouxin_friendcycle_activity_behavior);
        setupActionBar();   
        // Seeds the target group from preferences; the class picker can replace it later.
        mGroup = PrefUtil.getLastSelectedGroupId();
        // ✞获取所有控件
        GridView gridView = (GridView) findViewById(R.id.gridview);
        // A new adapter holds only the add-picture tile, so the grid first shows a single plus
        // button.
        mAdapter = new ImagePrivewAdapter(this);
        gridView.setAdapter(mAdapter);        

        // 初始化标题栏
    	mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mTitleBar.setTitle("拍表现"); 

    mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
        mTitleBar.setTitleSize(22);
        mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
        mTitleBar.setRightButtonTextSize(20);
        mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {        
            @Override
            public void onClick(View arg0) {
                finish();
                
            }
        });      
         
        mTitleBar.setRightButton("发送", new TitleView.OnButtonClickListener() {
            
            @Override
            public void onClick(View v) {
                // Checks run in order: first a valid group, then non-empty text; either failure
                // shows a toast and sends nothing.
                if(mGroup <=0 ){
                    
                    showToast("无效的班级圈！");
                    return ;
                } 
                
                if (((EditText) findViewById(R.id.mEdt_Content)).getText() != null) {
                    mContent = ((EditText) findViewById(R.id.mEdt_Content)).getText().toString();
                } else {
                    mContent = null;
                }    
                // 向服务器POST数据
                if (TextUtils.isEmpty(mContent)) {
                    
                    showToast("给他点赞美的话吧！");
                    return;
                    
                }                
                // Parameters are passed in the order uid, then group id; doInBackground reads them
                // by index and does nothing unless both are present.
                String uid = String.valueOf(App.getInstance().getAccountInfo().uid);
                String[] params = {uid, String.valueOf(mGroup)};
                new CreateTopicTask().execute(params);
            }
        });
        
        
        // 获取当前班级名称
        mTv_Name = (TextView) findViewById(R.id.mTv_Name);
        // Shows the alias of the circle whose group id matches the saved one; if several match,
        // the last alias is shown, and if none match the label keeps its layout text.
        Long lLastSelectedGroupId = PrefUtil.getLastSelectedGroupId();
        CircleManagerService cms = new CircleManagerService();
        List<Circle> cList = cms.getAllCircles();
        Circle circle = new Circle();
        for (int i = 0; i < cList.size(); i++) {
            if (cList.get(i).groupid == lLastSelectedGroupId) {
                circle = cList.get(i);
                mTv_Name.setText(circle.alias);
            }
        }
        
        
        
        mLL_Name = (LinearLayout) findViewById(R.id.mLL_Name);
        mLL_Name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 跳转选择班级界面
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The current title and group id go to the class picker, and its reply comes back
                // as Result_ID and Result_Title under RESULT_CODE_STUDENT_CLASS_SELECT.
                bundle.putString("para_Title", mTv_Name.getText().toString());
                bundle.putLong("Group_ID", mGroup);
                intent.putExtras(bundle);
                intent.setClass(SendBehaviorActivity.this, StudentClassSelectActivity.class);
                startActivityForResult(intent,RESULT_CODE_STUDENT_CLASS_SELECT);    
            }
        });
        
        findViewById(R.id.mLL_Scope).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent mIntent = new Intent(SendBehaviorActivity.this, RecommendSelectActivity.class);
                mIntent.putExtra("Default", mInt_Default);
                 startActivityForResult(mIntent, REQUSET_RECOMMEND);
            }
        });
        
        findViewById(R.id.mLL_Student_Label).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent mIntent = new Intent(SendBehaviorActivity.this, StudentsSelectActivity.class);
                mIntent.putParcelableArrayListExtra("com.lanratix.shouxinteacher.extra_select_multi_student", inf);
                mIntent.putExtra("groupid", mGroup);
                 startActivityForResult(mIntent, REQUSET_STUDENT);
            }
        });

        sTV = (TextView) findViewById(R.id.mTv_StudentList);
        sLabel = (TextView) findViewById(R.id.mTv_Student_Label);
        scopeLabel = (TextView) findViewById(R.id.mTv_Scope_Label);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled case acts only on RESULT_OK with a non-null Intent; otherwise it breaks and
        // leaves state unchanged.
        switch (requestCode) {
        case RESULT_CODE_STUDENT_CLASS_SELECT:
            if (null != data && Activity.RESULT_OK == resultCode) {
                Bundle bunde = data.getExtras();
                long classId = bunde.getLong("Result_ID");
                String classTitle = bunde.getString("Result_Title");
                mTv_Name.setText(classTitle);
                // Replacing mGroup here changes where the post goes and which group the student
                // picker loads.
                mGroup = classId;
            }
            break;
            
        case REQUSET_RECOMMEND:
            if(data != null && Activity.RESULT_OK == resultCode){
                // A missing extra reads as 0, meaning no recommendation, and the value is stored
                // in mScope before the switch, so an index outside 0 to 3 is kept but leaves the
                // labels unchanged.
                int select = data.getIntExtra("extra_select_recommend_scope", 0);
                mScope = select;
                TextView tx = (TextView) findViewById(R.id.mTv_Scope_Attr);
                switch (select) {
                case 0:
                    mInt_Default = 0;
                    scopeLabel.setText("推荐到...");
                    tx.setText("");
                    break;
                case 1:
                    // For example, choosing 1 marks it as the picker's default, shows the first
                    // target name, and later sends toHomePage=1 and toUpGroup=0.
                    mInt_Default = 1;
                    scopeLabel.setText("推荐到：");
                    tx.setText("手心网");
                    break;
                case 2:
                    mInt_Default = 2;
                    scopeLabel.setText("推荐到：");
                    tx.setText("校园圈");
                    break;
                case 3:
                    mInt_Default = 3;
                    scopeLabel.setText("推荐到：");
                    tx.setText("手心网和校园圈");
                    break;

                default:
                    break;
                }
            }       
            
            break;
            
        case REQUSET_STUDENT:
                if(data != null && Activity.RESULT_OK == resultCode){
                    inf = data.getParcelableArrayListExtra("com.lanratix.shouxinteacher.extra_select_multi_student");
                    // An empty or missing list clears the names and hides the row, and setting
                    // mStudentInfo to null stops the task from sending "award".
                    if (inf == null || inf.size() <= 0) {
                        Log.e("TakePhotoActivity", "未选择学生圈员");
                        sTV.setText("");
                        sLabel.setText("@:发小红花:");
                        sTV.setVisibility(View.GONE);
                        mStudentInfo = null;
                    }else {
                        mStudentInfo = inf;;
                        // Names are comma-joined in list order, so students A, B and C show as
                        // "A,B,C".
                        StringBuffer sb = new StringBuffer(String.valueOf(mStudentInfo.get(0).uname));
                        for (int i = 1; i < mStudentInfo.size(); i++) {
                            sb.append(",");
                            sb.append(String.valueOf(mStudentInfo.get(i).uname));
                        }
                        
                        sTV.setText(sb.toString());
                        sTV.setVisibility(View.VISIBLE);
                        sLabel.setText("@:发小红花:");
                    }
                }
                
                break;
                
            case REQUSET_CAMERA:
                if (data != null && Activity.RESULT_OK == resultCode) {
                    // media_type 0 returns an array of image paths and 1 returns a single video
                    // path; any other value is ignored.
                    int type = data.getIntExtra("media_type", 0);                 
                    if (type == 0) {
                        String[] images = data.getStringArrayExtra("files_path");                        
                        if (images != null && images.length > 0) {   
                            for (int i = 0; i < images.length; i++) {
                                images[i] = "file://" + images[i];
                            }              
                            onMultiImgPicked(images); 
                        }
                    } else if (type == 1) {
                        String videoPath = data.getStringExtra("files_path");
                        // The thumbnail is created here so the grid shows the video frame next to
                        // its path; addVideo marks the item as type 1.
                        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);                       
                        mAdapter.addVideo(bmp, videoPath);
                    }            
                }
                break;
            default:
                // 要加上，不然无法处理拍照还有选择图片。
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
    @Override
    protected void onAvatarImgPicked(String filePath) {
        Log.e("TakePhotoActivity", "选择的原始大图片本地路径为" + filePath);
        if (!TextUtils.isEmpty(filePath)) {
            filePath = filePath.substring("file://".length());
            mAdapter.addPicture(null, filePath);
        }
    }

    @Override
    protected void onLifeImgPicked(String filePath) {        
    }

    @Override
    protected void onIdImgPicked(String filePath) {
    }

    // 通用dialog
    @Override
    public void showSaveProcessDialog() {
        showProcessDialog(R.string.saving);
    }

    @Override
    public void showProcessDialog(int message) {
        // Resolves the string resource and defers to the String overload so both share the
        // replace-then-show logic.
        String m = getString(message);
        showProcessDialog(m);
    }

    @Override
    public void showProcessDialog(String message) {
        // Any dialog still showing is dismissed first, so at most one spinner is on screen;
        // setCancelable(false) keeps the user from closing it while the post is sending.
        if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void dismissProcessDialog() {
        // Exceptions from dismiss are caught and logged, and the field is cleared in every case so
        // the next show starts fresh.
        if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mProgressDialog = null;
    }
    
  //显示短时间的Toast提示
    protected void showToast(String msg) {
        // Null or empty messages are skipped without a toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Backs the preview grid with a list of holders in which the add-picture tile is normally
     * last; new pictures and videos are inserted just before it, and mObjects keeps each
     * position's view holder so long-press can hide other tiles' delete buttons.
     */
    private class ImagePrivewAdapter extends BaseAdapter {
        private LayoutInflater inflater; 
        private List<BitmapHolder> items = new ArrayList<BitmapHolder>();
        private BitmapHolder addPictureButton = null;
        /**
         * Indexed by grid position and padded with nulls in getView, so entries can be null and
         * must be checked before use.
         */
        private ArrayList<Object> mObjects = null;
        
        public ImagePrivewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // 就一个加号而已
            addPictureButton = new BitmapHolder(BitmapFactory.decodeResource(context.getResources(), R.drawable.button_add_shape), null);   
            addPictureButton.isAddPictureButton = true;
            items.add(addPictureButton);            
            mObjects = new ArrayList<Object>();
        }
        
        public void addPicture(Bitmap bm, String filePath) {
            // Inserts before the last element: [+] becomes [p1, +], and [p1, +] becomes [p1, p2,
            // +].
            items.add(getCount()-1, new BitmapHolder(bm, filePath));
            notifyDataSetChanged();
        }
        
        public void removePicture(int position) {
            // Only positions 0 to 8 are removed; afterwards the add tile is appended again if
            // fewer than nine items remain and no add tile is present, for example removing one of
            // nine pictures brings the plus back.
            if (position >= 0 && position < 9) {
                items.remove(items.get(position));
                notifyDataSetChanged();
            }
            
            if (items.size() < 9) {
                if (!isHaveAddPicture()) {
                    items.add(addPictureButton);
                }
            }
        }
        
        /**
         * Scans the whole list rather than only the last slot, because removeAddPictureButton and
         * removeVideo can move or drop the tile.
         */
        public boolean isHaveAddPicture() {
            boolean result = false;
            for (BitmapHolder item : items) {
                if (item.isAddPictureButton) {
                    result =true;
                }
            }
            return result;
        }
        /**
         * Removes only the first add tile found and stops, so the grid is refreshed once.
         */
        public void removeAddPictureButton() {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isAddPictureButton) {
                    items.remove(items.get(i));
                    notifyDataSetChanged();
                    break;
                }
            }            
        }
        
        /**
         * Same insert position as addPicture, but with type 1 so getView inflates the video layout
         * and the delete button calls removeVideo.
         */
        public void addVideo(Bitmap bmp, String filePath) {
            BitmapHolder bh = new BitmapHolder(bmp, filePath);
            bh.type = 1;
            items.add(getCount()-1, bh);   
            notifyDataSetChanged();
        }
        
        /**
         * Keeps every item except the add tile, videos included, and is the list that both the
         * viewer and the upload task walk.
         */
        public List<BitmapHolder> getSavedPictures() {
            List<BitmapHolder> saved = new ArrayList<BitmapHolder>();
            for (BitmapHolder item : items) {
                if (!item.isAddPictureButton) {
                    saved.add(item);
                }
            }
            return saved;
        }        
                       
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {            
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        
        /**
         * Appends the add tile first and then removes the first type-1 item; the break right after
         * the removal stops the loop before the iterator is used again on the changed list.
         */
        public void removeVideo() {
            items.add(addPictureButton);
            for (BitmapHolder item : items) {
                if (item.type == 1) {
                    items.remove(item);
                    break;
                }
            }     
            notifyDataSetChanged();
        }
        
        /**
         * Counts every non-add item, pictures and videos alike.
         */
        public int getImageCount()
        {
            int result = 0;
            for (BitmapHolder item : items) {
                if (!item.isAddPictureButton) {
                    result = result + 1;
                }
            }
            return result;
        }
        
        /**
         * The add tile is built with type 0, so this returns true whenever the plus tile is
         * present, even with no real picture.
         */
        public boolean haveImage()
        {
            boolean result = false;
            for (BitmapHolder item : items) {
                if (item.type == 0) {
                    result = true;
                }
            }
            return result;
        }
        
        public boolean haveVideo()
        {
            boolean result = false;
            for (BitmapHolder item : items) {
                if (item.type == 1) {
                    result = true;
                }
            }
            return result;
        }
        /**
         * Inflates a new view and holder on every call instead of reusing the one passed in, binds
         * listeners for the item's type, loads its image and records the holder in mObjects at
         * position i.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final BitmapHolder item = (BitmapHolder) getItem(i);
            SquireImageViewHolder holder = new SquireImageViewHolder();
            
            final boolean isHaveImage = haveImage();
            boolean isHaveVideo = haveVideo();
            // The add tile is dropped while a video is present, so after a video no more media can
            // be added until it is removed.
            if (isHaveVideo) {
                SendBehaviorActivity.this.mAdapter.removeAddPictureButton();
            }
            
            // Ten entries means nine media items plus the add tile, so the tile is removed to cap
            // the grid at nine.
            if (getCount() == 10) {
                SendBehaviorActivity.this.mAdapter.removeAddPictureButton();
            }
            
            // Type 0 covers both real pictures and the add tile, so both use the picture layout.
            if (item.type == 0) {
                view = inflater.inflate(R.layout.shouxin_friendcycle_gridview_item, viewGroup, false);
                holder.picture = (ImageView) view.findViewById(R.id.picture);
                
                holder.mButton = (ImageButton) view.findViewById(R.id.delete);
                final ImageButton mImageButton = holder.mButton;
                
                
                
                // A view keeps only its last click listener, so for real pictures the listener set
                // just below replaces this one; both hide the button and remove position i.
                holder.mButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mImageButton.setVisibility(View.GONE);
                        mAdapter.removePicture(i);
                        
                    }
                });
                
                
                if (!item.isAddPictureButton) {
                    holder.mButton.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            mImageButton.setVisibility(View.GONE);
                            mAdapter.removePicture(i);
                        }
                    });
                }
                
                holder.picture.setOnClickListener(new View.OnClickListener() {
                                @Override
                    public void onClick(View v) {
                        // 当前选择的是添加按钮
                        if (item.isAddPictureButton) {
                            // When the add tile is tapped with other items present,
                            // TakePhotoDialogFragment is given the current item count
                            // (items.size() minus the tile); with only the tile, as in [+], the
                            // camera or gallery chooser appears instead.
                            if (isHaveImage && getCount() > 1) {                                
                                TakePhotoDialogFragment fr = new TakePhotoDialogFragment(SendBehaviorActivity.this, false, items.size()-1);
                                getSupportFragmentManager().beginTransaction().add(fr, fr.getStringTag()).commit();
                            } else {
                                PhotoSelectDialog dPhotoSelectDialog = new PhotoSelectDialog(SendBehaviorActivity.this, R.style.transparentFrameWindowStyle, new PhotoSelectDialog.PhotoDialogListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent;
                                        switch (view.getId()) {
                                        case R.id.mBtn_Photo:
                                            // The gallery picker is capped at nine selections,
                                            // matching the grid limit.
                                            mImageCount = 9;
                                            intent = new Intent(SendBehaviorActivity.this, MultiPictureSelectActivity.class);
                                            intent.putExtra("com.lanratix.maxSelectCount", mImageCount);
                                            startActivityForResult(intent, AVATAR_FROM_GALLERY);
                                            break;

                                        case R.id.mBtn_Camera:
                                         intent = new Intent(SendBehaviorActivity.this, CameraActivity.class);
                                        intent.putExtra("allow_video", true);
                                        startActivityForResult(intent, REQUSET_CAMERA);                                                                        
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                });
                                dPhotoSelectDialog.setButton1_Title("拍摄");
                                dPhotoSelectDialog.setButton2_Title("相册");
                                dPhotoSelectDialog.show();
                            }
                        } 
                        // Tapping a real picture opens the pager viewer on all saved items
                        // starting at i; since the add tile is last, i is also the item's index in
                        // that list.
                        if (!item.isAddPictureButton) {
                            BitmapHolder bhItem = ((BitmapHolder) mAdapter.getItem(i));
                            if (bhItem.type == 0) {                     
                            
                                List<BitmapHolder> list = mAdapter.getSavedPictures();
                                if (list == null || list.size() <= 0) {
                                    return;
                                }
                                String[] images = new String[list.size()];
                                for (int index = 0; index < list.size(); index++) {
                                    images[index] = list.get(index).filePath;
                                }
                                TopicImagePagerScannerDialog dlg = new TopicImagePagerScannerDialog(SendBehaviorActivity.this, images, i, new TopicImagePagerScannerDialog.OnPhotoDeleteListener() {
                                    @Override
                                    public void onPhotoDelete(int position) {
                                        // Deleting in the viewer removes the same position from
                                        // the adapter, which relies on grid positions and viewer
                                        // positions lining up.
                                        mAdapter.removePicture(position);
                                    }
                                });
                                dlg.show();
                            } else {
                                Intent videoIntent = new Intent(SendBehaviorActivity.this, VideoViewActivity.class);
                                videoIntent.putExtra("file_path", bhItem.filePath);
                                startActivity(videoIntent);
                            }
                        }
                    }
                });           
                if (!item.isAddPictureButton) {
                    holder.picture.setOnLongClickListener(new View.OnLongClickListener() {                
                        @Override
                        public boolean onLongClick(View v) {
                            // Reads this tile's delete button state before hiding every recorded
                            // button, its own included, then flips it, so a tap on a tile whose
                            // button was hidden leaves only that tile's button showing.
                            int mImageButtonVisibility = mImageButton.getVisibility();
                            for (Object mObject : mObjects) {
                                SquireImageViewHolder mSquireImageViewHolder = (SquireImageViewHolder) mObject;
                                // Entries left as null by the padding loop in getView are skipped.
                                if (mSquireImageViewHolder != null) {
                                    mSquireImageViewHolder.mButton.setVisibility(View.GONE);
                                }

                            }
                            switch (mImageButtonVisibility) {
                            case View.VISIBLE:
                                mImageButton.setVisibility(View.GONE);
                                break;

                            case View.GONE:
                                mImageButton.setVisibility(View.VISIBLE);
                                break;

                            default:
                                break;
                            }
                            return true;
                        }
                    });
                }
            } 
            
            // The video tile gets its own listeners: delete calls removeVideo, a tap plays the
            // file with show_waring set to false, and a long press only toggles this tile's delete
            // button.
            if (item.type == 1) {
             view = inflater.inflate(R.layout.circle_attach_video_behavior, viewGroup, false);                
             holder.picture = (ImageView) view.findViewById(R.id.attach_block);
             
             holder.mButton = (ImageButton) view.findViewById(R.id.delete);
             final ImageButton mImageButton = holder.mButton;
             
             
            
            holder.mButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mImageButton.setVisibility(View.GONE);
                     mAdapter.removeVideo();
                    
                }
            });
            
            holder.picture.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                   Intent mIntent = new Intent(SendBehaviorActivity.this, VideoViewActivity.class);                    
                   mIntent.putExtra("file_path", items.get(i).filePath);
                   mIntent.putExtra("show_waring", false);
                   startActivity(mIntent);
                }
            });            
            holder.picture.setOnLongClickListener(new View.OnLongClickListener() {                
                @Override
                public boolean onLongClick(View v) {
                    int mImageButtonVisibility = mImageButton.getVisibility();
                    switch (mImageButtonVisibility) {
                        case View.VISIBLE:
                            mImageButton.setVisibility(View.GONE);
                            break;

                        case View.GONE:
                            mImageButton.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
                        }
                    return true;
                }
            });
        }
        Log.e("getView", "xxxxxxxxxxxxxxxxxxxxxxxxx step1");
        // Real pictures are decoded by Picasso from the file at 200 by 200 with center crop;
        // videos get a thumbnail made on the calling thread at every bind; the add tile loads its
        // drawable.
        if (item.filePath != null && !item.isAddPictureButton) {
            if (item.type == 0) {
                // 本地文件图片
                Picasso.with(SendBehaviorActivity.this).load(new File(item.filePath))
                .resize(200, 200).centerCrop().placeholder(R.drawable.image_select_default).into(holder.picture);
            } else {
                Bitmap b = ThumbnailUtils.createVideoThumbnail(item.filePath, 2);
                holder.picture.setImageBitmap(b);
            }
        } else {
            // 加号图标使用的资源文件
            Picasso.with(SendBehaviorActivity.this).load(R.drawable.button_add_shape)
            .resize(200, 200).centerCrop().placeholder(R.drawable.image_select_default).into(holder.picture);
        }       
        // Pads the list with nulls so set(i) cannot throw, for example size 2 and i = 4 adds three
        // nulls to reach size 5.
        while (mObjects.size() <= i) {
            mObjects.add(null);
        }
        mObjects.set(i, holder);
        return view;
        }

    }
    
    /**
     * One grid entry: type 0 is a picture or the add tile and 1 is a video; pictures are added
     * with a null bitmap and drawn from filePath.
     */
    private class BitmapHolder {  
        public boolean isAddPictureButton; 
        public Bitmap bitmap; 
        public String filePath;  
        public int type;
        
        public BitmapHolder (Bitmap bitmap, String filePath) {
            this.bitmap = bitmap;
            this.filePath = filePath;
            this.type = 0;
            this.isAddPictureButton = false;
        }
    }
    
    /**
     * Runs the send: shows a spinner, uploads attachments and posts the form off the UI thread,
     * then handles the result on the UI thread.
     */
    private class CreateTopicTask extends AsyncTask<String, Void, CreateTopicResult> 
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProcessDialog("发送中，请稍后...");            
        }
        
        @Override
        protected CreateTopicResult doInBackground(String... params) 
        {  
            CreateTopicResult result = null;
            // With fewer than two parameters nothing is sent and null is returned, which
            // onPostExecute treats as a failure.
            if (params != null && params.length >= 2) {
                String uid = params[0];
                String groupid = params[1];
                StringBuffer attach = new StringBuffer();
                List<BitmapHolder> list = mAdapter.getSavedPictures();
                if (list != null && list.size() > 0) {
                    for (BitmapHolder item : list) {
                        // A compressed copy is uploaded when compressImage returns a path;
                        // otherwise the original file goes up, and the copy is deleted afterwards
                        // either way.
                        String newFilePath = TopicImageUtils.compressImage(item.filePath, 70, 1280, true);
                        String result1;
                        if (!TextUtils.isEmpty(newFilePath)) {
                            File file = new File(newFilePath);
                            result1 = UploadUtils.uploadFile(file, UPLOAD_URL + uid + "/" + groupid + "?SUID=" + App.getCookie("SUID"));
                        } else {
                            File file = new File(item.filePath);
                            result1 = UploadUtils.uploadFile(file, UPLOAD_URL + uid + "/" + groupid + "?SUID=" + App.getCookie("SUID"));
                        }
                        if (!TextUtils.isEmpty(newFilePath)) {
                            new File(newFilePath).delete();
                        }
                        // A single failed upload stops the whole send and returns null, so no
                        // topic is created with part of its attachments.
                        if (result1 == null) {
                            Log.e("TakePhotoActivity", "上传图片失败！");
                            return null;
                        }
                        fileUploadResult.add(result1);
                    }
                    // Responses are joined with "***", so r1, r2 and r3 become "r1***r2***r3";
                    // with no items attach stays an empty string.
                    attach.append(fileUploadResult.get(0));
                    for (int i = 1; i < fileUploadResult.size(); i++) {
                        attach.append("***");
                        attach.append(fileUploadResult.get(i));
                    }
                }
                
                Map<String, String> data = new HashMap<String, String>();
                // topictype 4 and subject 1 are fixed, and "title" is always the same label text.
                data.put("groupid", String.valueOf(mGroup));
                data.put("topictype", String.valueOf(4));
                data.put("subject", String.valueOf(1));
                data.put("title", "拍表现");
                data.put("content", mContent);
                data.put("attach", attach.toString());
                // Student ids are comma-joined in selection order, for example ids 7 and 9 send
                // award=7,9; the field is left out when no student is chosen.
                if (mStudentInfo != null && mStudentInfo.size() > 0) {
                    StringBuffer sb = new StringBuffer(String.valueOf(mStudentInfo.get(0).id));
                    for (int i = 1; i < mStudentInfo.size(); i++) {
                        sb.append(",");
                        sb.append(String.valueOf(mStudentInfo.get(i).id));
                    }
                    data.put("award", sb.toString());
                }
                
                // Scope 1 sets only toHomePage, 2 sets only toUpGroup, 3 sets both, and any other
                // value, including 0, sends both as 0.
                switch (mScope) {
                case 1:
                    data.put("toHomePage", String.valueOf(1));
                    data.put("toUpGroup", String.valueOf(0));
                    break;
                case 2:
                    data.put("toHomePage", String.valueOf(0));
                    data.put("toUpGroup", String.valueOf(1));
                    break;
                case 3:
                    data.put("toHomePage", String.valueOf(1));
                    data.put("toUpGroup", String.valueOf(1));
                    break;
        
                default:
                    data.put("toHomePage", String.valueOf(0));
                    data.put("toUpGroup", String.valueOf(0));
                    break;
                }
                
                // The response body is parsed into CreateTopicResult, with DefaultHttpErrorHandler
                // given the HTTP errors.
                result = HttpClient.postForm(CREATE_TOPIC, 
                        data, CreateTopicResult.class,
                        DefaultHttpErrorHandler.INSTANCE);               
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(CreateTopicResult ret) {
            super.onPostExecute(ret);
            dismissProcessDialog();
             // Success needs a non-null result with errno 0; then the id is stored, the local copy
             // is written, the activity finishes and any registered CirclesFragment listener
             // refreshes.
             if (ret != null && ret.errno == 0) {
                     Log.e("TakePhotoActivity", "创建成功！topicid为" + ret.topicid);
                    mTopicId = ret.topicid;
                    syncNewTopic2DB();
                    finish();
                    if(CirclesFragment.listenter != null)
                    {
                        CirclesFragment.listenter.refresh();
                    }
             } else {
                     Log.e("TakePhotoActivity", "创建失败！");
                     
                       showToast("发送失败！");
                       // Clearing the upload list means the next send uploads every item again
                       // instead of adding duplicates to the old responses.
                       fileUploadResult.clear();
             }
        }
    }
    
    /**
     * Adds the new topic id to the fields Result provides, such as errno.
     */
    private class CreateTopicResult extends Result {
        public long topicid;        
    }

    /**
     * Builds the local Topic from the sent fields with zero likes, comments and praise, turns each
     * upload response into an Attach, then replaces any stored topic with the same group and id.
     */
    public void syncNewTopic2DB() {
        Log.e("loadFromServer2DB", "将新发表的topic持久化");
        // Timestamp in whole seconds, for example 12345678 ms becomes 12345; the topic and each
        // attachment share it.
        long ts = System.currentTimeMillis() / 1000;
        Topic db_topic = new Topic();
        db_topic.setAm_i_like(0);
        db_topic.setAuthor_uid(App.getInstance().getAccountInfo().uid);

        // The author name comes from the cached profile of the signed-in uid.
        Profile p = ManageSelfAPI.getInstance().getProfileCache(String.valueOf(App.getInstance().getAccountInfo().uid));
        db_topic.setAuthor_username(p.username);
        db_topic.setAuthor_uid(App.getInstance().getAccountInfo().uid);
        db_topic.setContent(mContent);
        db_topic.setGroupid(mGroup);
        db_topic.setNum_comment(0);
        db_topic.setNum_praise(0);
        db_topic.setSubject(0);
        db_topic.setTitle(null);
        db_topic.setTopicid(mTopicId);
        db_topic.setTopictype(4);
        db_topic.setTs(ts);
        List<Attach> db_attach = new ArrayList<Attach>();
        if (fileUploadResult != null)
        {
            for(String i : fileUploadResult)
            {
                UploadUtils.UploadResult result;
                try {
                    // If any response fails to parse, the method returns before deleteTopic and
                    // createTopic, so nothing is written locally.
                    result = JsonUtils.fromJson(i, UploadUtils.UploadResult.class);
                } catch (JsonSyntaxException e) {
                    Log.e("TakePhotoActivity", e.getMessage(), e);
                    return;
                }
                Attach at = new Attach();
                at.setGroupid(mGroup);
                at.setTopicid(mTopicId);
                // The URL is read from the sixth column of the first data row of the upload
                // response.
                at.setUrl((String) result.data.get(0).get(5));
                at.setType(0);
                at.setTs(ts);
                db_attach.add(at);
            }
            
            db_topic.setAttach(db_attach);
        } 
        // Deleting first keeps a repeated sync from leaving two local rows for the same topic.
        cmr.deleteTopic(mGroup, mTopicId);
        cmr.createTopic(db_topic);
    }
    
    
    @Override
    protected void onMultiImgPicked(String[] filePaths) {
        Log.e("TakePhotoActivity", "images =" + filePaths);
        if (filePaths != null && filePaths.length > 0) {
            for (String filePath : filePaths) {
                Log.e("TakePhotoActivity", "选择的原始大图片本地路径为" + filePath);
                if (!TextUtils.isEmpty(filePath)) {
                    filePath = filePath.substring("file://".length());
                    mAdapter.addPicture(null, filePath); // 将选择的图片显示到界面。
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

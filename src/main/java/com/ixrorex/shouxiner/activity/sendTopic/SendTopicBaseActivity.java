/*
 * Base activity for composing a topic and posting it to a group: it picks the target group,
 * collects images, audio or video, uploads them, then creates the topic on the server. Subclasses
 * pass in their own views through setTitle, setSelectGroupListenter, initGroup and the two result
 * helpers, which keep the chosen group in mGroupId and append picked media to the adapter's list.
 * sendTopic starts a post: with attachments it runs UpLoadFilesAsyncTask, which resizes still
 * images in the background, uploads all files in one request and hands the server results to
 * createTopicAsync; without attachments it calls createTopicAsync directly. Outcomes go to
 * succeedListenter when one is set, and on success without a listener the activity finishes. The
 * isCancle flag is shared by the activity and the task: the dialog cancel listener sets it and
 * each new upload task clears it.
 */
package com.ixrorex.shouxiner.activity.sendTopic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.SelectGroupActivity;
import com.ixrorex.shouxiner.adapter.SendTopicImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.AttService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.CreateTopicResult;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.JavaUtil;
import com.ixrorex.shouxiner.util.compresimage.BitmapCompresUtil;
import com.ixrorex.shouxiner.util.compresimage.LowMemoryException;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no layout of its own: every helper takes the views it works on as arguments, so a subclass
 * supplies its title bar, group row and image adapter.
 */
public class SendTopicBaseActivity extends ActivityBase {


    /**
     * Action of the local broadcast that scuess sends after a topic is created, so other screens
     * can refresh.
     */
    public static final String ACTION_MSG_CREATE_TOPIC = "com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC";
    public static final String EXTRA_CREATE_TOPIC_DATA = "EXTRA_CREATE_TOPIC_DATA";

    /**
     * Request codes for starting pickers for a result. The group code goes to SelectGroupActivity
     * in setSelectGroupListenter, and the three values (101, 104, 105) differ so onActivityResult
     * can tell the replies apart.
     */
    public static final int EXTRA_CODE_GROUP = 101;
    public static final int EXTRA_CODE_IMAGE = 0x68;
    public static final int EXTRA_CODE_CAMERA = 0x69;

    /**
     * Id of the target group, with -1 meaning none chosen yet. initGroup, getDefaultGroup and
     * getResultGroupData all update it, and a subclass can set it before initGroup to preselect a
     * group.
     */
    public long mGroupId = -1;
    /**
     * Replaced on each picker result, so it holds only the latest batch, while the adapter's list
     * keeps every batch appended so far. The code handles a null value by falling back to the
     * single files_path case.
     */
    public ArrayList<ImageItem> mDataList = new ArrayList<ImageItem>();
    /**
     * Chooses which success toast scuess shows: honor_improve_toast when true, the generic
     * commit-complete text otherwise.
     */
    public boolean improve = false;

    /**
     * Receives scuess with the new topic id, or error on failure. When it is null, failures only
     * show toasts and a success finishes the activity instead.
     */
    public SendTopicResultListenter succeedListenter;

    public SendTopicResultListenter getSucceedListenter() {
        return succeedListenter;
    }

    public void setSucceedListenter(SendTopicResultListenter succeedListenter) {
        this.succeedListenter = succeedListenter;
    }

    public boolean isImprove() {
        return improve;
    }

    public void setImprove(boolean improve) {
        this.improve = improve;
    }

    /**
     * 设置titleview控件
     * @param titleView
     * @param title_id
     */
    public void setTitle(TitleView titleView, int title_id) {
        // The left button finishes this activity. The right button is relabelled with
        // send_back_right, given a fixed text size of 25 and an adjusted top padding.
        titleView.setTitle(title_id);
        titleView.setLeftButtonAsFinish(this);
        titleView.setRightButtonText(getString(R.string.send_back_right));
        titleView.setRightButtonTextSize(25);
        titleView.setFixRightButtonPadingTop();
    }

    /**
     * 设置选择群组的监听
     */
    public void setSelectGroupListenter(final LinearLayoutListItemView groupLayout) {
        groupLayout.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object o) {
                // The group name currently shown is passed to the picker as EXTRA_GROUP_NAME. The
                // picked id and name come back to getResultGroupData under request code
                // EXTRA_CODE_GROUP.
                HashMap<String, Object> param = new HashMap<>();
                param.put("EXTRA_GROUP_NAME", groupLayout.getRightText());
                IntentUtil.newIntent(SendTopicBaseActivity.this, SelectGroupActivity.class, param, EXTRA_CODE_GROUP, true);
            }
        });
    }

    /**
     * **********默认选中上一级界面的群组**********
     */
    public void initGroup(final LinearLayoutListItemView groupLayout) {
        // A preset id is first checked against the server's group list. Only a lookup that
        // succeeds but misses the id falls back to the default group. A failed call or an empty
        // list leaves both the label and the id unchanged.
        if (mGroupId != -1) {
            AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
                @Override
                public void onComplete(ApiDataResult<List<Group>> groupApiDataResult) {
                    if (groupApiDataResult.resultCode == 0
                            && groupApiDataResult.data != null
                            && groupApiDataResult.data.size() > 0) {
                        for (Group group : groupApiDataResult.data) {
                            if (group.gid == mGroupId) {
                                groupLayout.setRightText(group.nickName);
                                return;
                            }
                        }
                        // Reset before the fallback. With mGroupId at -1, getDefaultGroup can only
                        // use the last selected group and skips its own list request.
                        mGroupId = -1;
                        getDefaultGroup(groupLayout);
                    }
                }
            });
        } else {
            getDefaultGroup(groupLayout);
        }
    }

    /**
     * 获取默认群组
     * @param groupLayout
     */
    private void getDefaultGroup(final LinearLayoutListItemView groupLayout) {
        /*******默认最后一次选中的群组**********/
        Group getlastSelectdGrop = RuntimeConfig.getInstance().getLastSelectedGroup();
        // The remembered group is used only when its memberType is non-zero. Its id is read from
        // UserConfig's stored last selected id, not from the group object.
        if (getlastSelectdGrop != null) {
            if (getlastSelectdGrop.memberType != 0) {
                groupLayout.setRightText(getlastSelectdGrop.nickName);
                mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
                return;
            }
        }

        // Runs only when nothing was remembered and an id is preset. If a remembered group exists
        // but has memberType 0, neither branch runs and the label stays as it was.
        if (getlastSelectdGrop == null && mGroupId != -1) {
            AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
                @Override
                public void onComplete(ApiDataResult<List<Group>> groupApiDataResult) {
                    if (groupApiDataResult.resultCode == 0
                            && groupApiDataResult.data != null
                            && groupApiDataResult.data.size() > 0) {
                        // The loop has no break, so with repeated gids the last match wins. The
                        // matched group is also saved as the last selected group for later calls.
                        for (Group group : groupApiDataResult.data) {
                            if (group.gid == mGroupId) {
                                RuntimeConfig.getInstance().setLastSelectedGroup(group);
                                groupLayout.setRightText(group.nickName);
                                mGroupId = group.gid;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 得到选择的群组
     * @param groupLayout
     * @param resultCode
     * @param data
     */
    public void getResultGroupData(LinearLayoutListItemView groupLayout, int resultCode, Intent data) {
        // Both a non-null intent and RESULT_OK are required, so a cancelled picker leaves the
        // label and mGroupId unchanged. A missing RESULT_GROUP_ID reads as 0 through
        // Bundle.getLong.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                long groupId = bundle.getLong("RESULT_GROUP_ID");
                String groupName = bundle.getString("RESULT_GROUP_NAME");
                groupLayout.setRightText(groupName);

                if (mGroupId != groupId)
                    mGroupId = groupId;
            }
        }
    }

    /**
     * 选择图片或拍照后的回调
     * @param data
     * @param resultCode
     */
    public void getSelectImageList(Intent data, int resultCode, SendTopicImageGridAdapter sendTopicImageGridAdapter) {
        // Two reply shapes are handled: a serialized RESULT_IMAGES list, appended in full to the
        // adapter's list, or a single files_path string, wrapped in a new ImageItem. The list
        // takes precedence when both are present.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras(); //data为B中回传的Intent
                mDataList = JavaUtil.cast(b.getSerializable("RESULT_IMAGES"));

                String path=(String)b.get("files_path");
                if(mDataList!=null) {
                    sendTopicImageGridAdapter.getmDataList().addAll(mDataList);
                    sendTopicImageGridAdapter.removeIndex=-1;
                    sendTopicImageGridAdapter.notifyDataSetChanged();
                }else if(!TextUtils.isEmpty(path))
                {
                    // A lone path becomes one ImageItem that carries that path and the fixed id
                    // newId.
                    ImageItem item=new ImageItem();
                    item.PhotoPath=path;
                    item.ImageId="newId";
                    sendTopicImageGridAdapter.getmDataList().add(item);
                    sendTopicImageGridAdapter.removeIndex=-1;
                    sendTopicImageGridAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 发表话题
     *
     * @param groupId    群id
     * @param typeId
     * @param subTypeId
     * @param title
     * @param content    内容
     * @param imageList  图片列表
     * @param prize      奖品信息
     * @param pushHomePage 是否推到首页
     * @param pushGroup    是否推到其他群
     * @param takePartId   活动Id
     * @param honorId      荣誉Id
     */
    public void sendTopic(final long groupId, final int typeId, final long subTypeId, final String title, final String content,
                          List<ImageItem> imageList, final String prize, final boolean pushHomePage, final boolean pushGroup,
                          final long takePartId, final long honorId) {

        // A new cancel listener is registered on each send. Cancelling only sets isCancle, which
        // the upload task reads at the start of doInBackground and again in onPostExecute.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                isCancle = true;
            }
        };
        setOnCancelListener(cancelListener);

        // With a null or empty list the topic is created at once with no attachments. Otherwise
        // creation waits until the upload task passes the server's attachment results to send.
        if (imageList != null && imageList.size() > 0) {
            SendTopicListenter sendTopicListenter = new SendTopicListenter() {
                @Override
                public void send(UploadAttachResult[] result) {
                    createTopicAsync(groupId, typeId, subTypeId, title, content, result, prize, pushHomePage, pushGroup, takePartId, honorId);
                }
            };

            UpLoadFilesAsyncTask upLoadFilesAsyncTask = new UpLoadFilesAsyncTask(sendTopicListenter);
            upLoadFilesAsyncTask.execute(imageList);
        } else {
            //创建话题
            createTopicAsync(groupId, typeId, subTypeId, title, content, null, prize, pushHomePage, pushGroup, takePartId, honorId);
        }
    }

    /**
     * Links the upload task back to sendTopic: send receives the server's attachment results so
     * the captured topic fields can be posted with them.
     */
    public interface SendTopicListenter {
        void send(UploadAttachResult[] result);
    }

    /**
     * Shared cancellation flag: the cancel listener sets it, each new UpLoadFilesAsyncTask clears
     * it in its constructor, and the task reads it in both doInBackground and onPostExecute.
     */
    private boolean isCancle = false;

    /**
     * Inner class, so it can reach isCancle, succeedListenter and the activity context. It takes
     * the media list and produces the files to upload in input order, or null when a resize fails.
     */
    public class UpLoadFilesAsyncTask extends AsyncTask<List<ImageItem>, Void, List<File>> {
        private SendTopicListenter sendTopicListenter;
        int imageCount = 0;

        List<UploadAttachResult> attachResults = new ArrayList<UploadAttachResult>();
        List<File> compressedFiles = new ArrayList<File>();

        /**
         * Only resized image files are tracked here. Audio and video entries point at the original
         * files and are never added, so they are never deleted.
         */
        private void deleteCompressedFiles() {
            for (File file : compressedFiles) {
                if (file.exists())
                    file.delete();
            }
        }

        public UpLoadFilesAsyncTask(SendTopicListenter sendTopicListenter) {
            // Cleared here so that a cancel from an earlier attempt does not abort this one.
            isCancle = false;
            this.sendTopicListenter = sendTopicListenter;
        }

        @Override
        protected final List<File> doInBackground(List<ImageItem>[] args) {
            List<File> fileList = new ArrayList<File>();
            // A cancel before the task starts yields an empty list. onPostExecute then sees
            // isCancle and reports an error without uploading.
            if (isCancle)
                return fileList;

            // Only args[0] is read, which matches the single list that sendTopic passes to
            // execute.
            if (args.length > 0) {
                BitmapCompresUtil bitmapCompresUtil = new BitmapCompresUtil(SendTopicBaseActivity.this);

                for (ImageItem imageItem : args[0]) {
                    File file =null;
                    if(imageItem.IsAudio) {
                        file=new File(imageItem.PhotoPath);
                        fileList.add(file);
                    }else if(imageItem.IsVideo){
                        file=new File(imageItem.PhotoPath);
                        fileList.add(file);
                    }else {
                        try {
                            // Each still image is resized into a new file and that file's path is
                            // returned. The file is recorded for deletion before any later item
                            // can fail.
                            String fullFileName = bitmapCompresUtil.reSizeBitmap2File(imageItem.PhotoPath, SendTopicBaseActivity.this);
                            if (fullFileName != null) {
                                file = new File(fullFileName);
                                compressedFiles.add(file);
                            }
                        } catch (FileNotFoundException e) {
                            // Any resize failure returns null, dropping every file gathered so
                            // far. onPostExecute then shows the reduce-image-count toast and
                            // deletes the resized files already made.
                            e.printStackTrace();
                            CrashReport.postCatchedException(new CrashReportException("FileNotFoundException", e));
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            CrashReport.postCatchedException(new CrashReportException("IOException", e));
                            return null;
                        } catch (LowMemoryException e) {
                            e.printStackTrace();
                            CrashReport.postCatchedException(new CrashReportException("LowMemoryException", e));
                            return null;
                        }

                        if (file != null) {
                            fileList.add(file);
                        } else {
                            // A null path from the resizer is treated like an exception: it is
                            // reported with the source path and the whole batch is aborted.
                            CrashReport.postCatchedException(new CrashReportException("File is null, path: " + imageItem.PhotoPath));
                            return null;
                        }
                    }
                }
            }

            return fileList;
        }

        @Override
        protected void onPostExecute(final List<File> files) {
            super.onPostExecute(files);

            // Cancel is checked first, so even a fully prepared batch is discarded. Resized files
            // are removed and the listener gets error, with no toast.
            if (isCancle) {
                deleteCompressedFiles();
                if (succeedListenter != null)
                    succeedListenter.error();
                return;
            }

            // Null means a resize step failed. The toast asks the user to send fewer images and
            // post them over several uploads.
            if (files == null) {
                Toast.makeText(SendTopicBaseActivity.this, "提示：由于设备限制，请减少图片数量，多次上传", Toast.LENGTH_SHORT).show();
                deleteCompressedFiles();
                if (succeedListenter != null)
                    succeedListenter.error();
                return;
            }

            // All files go up in one request, and the results are matched to the files only by
            // count.
            AttService.getInstance().uploadAttachAsync(files, "open", "project", new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {

                @Override
                public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
                    // send runs only when the server returned one result per file. Otherwise
                    // the upload counts as failed.
                    if (result == null || result.data == null || files.size() != result.data.length) {
                        Toast.makeText(SendTopicBaseActivity.this, "上传附件失败", Toast.LENGTH_SHORT).show();
                        if (succeedListenter != null)
                            succeedListenter.error();
                    } else {
                        sendTopicListenter.send(result.data);
                    }
                    // Runs after every onComplete, whether it succeeded or not, and deletes the
                    // compressed image files. Audio and video originals are kept.
                    deleteCompressedFiles();
                }

                @Override
                public void onError(ErrorInfo error) {
                    // On a request error the resized files are removed first, then the failure is
                    // shown and reported.
                    deleteCompressedFiles();
                    Toast.makeText(SendTopicBaseActivity.this, "上传附件失败", Toast.LENGTH_SHORT).show();
                    if (succeedListenter != null)
                        succeedListenter.error();
                }
            });
        }
    }

    /**
     * Posts the topic itself. attachList is null when there were no media, and in that case an
     * empty list is sent.
     */
    private void createTopicAsync(final long groupId, final int typeOfId, final long subOfId, final String title, final String content,
                                  UploadAttachResult[] attachList, String prize, boolean isPushHomePage, boolean isPushGroup,
                                  final long takePartId, final long honorId) {
        List<UploadAttachResult> list = new ArrayList<>();
        if (attachList != null)
            list = Arrays.asList(attachList);

        AppService.getInstance().createTopicAsync(groupId, typeOfId, subOfId, title, content, list, prize, isPushHomePage, isPushGroup, takePartId, honorId, new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {
            @Override
            public void onComplete(final ApiDataResult<CreateTopicResult> result) {
                // resultCode 0 marks success. A success that carries userTaskAward shows
                // NoviceTaskDialog first and holds back scuess until either button is pressed, so
                // the broadcast and the listener call wait for the dialog.
                if (result != null && result.resultCode == 0) {
                    if (result.data != null && result.data.userTaskAward != null) {
                        NoviceTaskDialog dialog = new NoviceTaskDialog(SendTopicBaseActivity.this, result.data.userTaskAward);
                        dialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {
                            @Override
                            public void confirm() {
                                scuess(result);
                            }

                            @Override
                            public void cancel() {
                                scuess(result);
                            }
                        });
                        dialog.show();
                    } else {
                        scuess(result);
                    }
                } else {
                    // On a non-zero code the listener gets error before the server's resultMsg is
                    // shown. A null result produces only the error call.
                    if (succeedListenter != null)
                        succeedListenter.error();

                    if (result != null)
                        Toast.makeText(SendTopicBaseActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // Failures that arrive through onError show a fixed message instead of a server
                // resultMsg.
                Toast.makeText(SendTopicBaseActivity.this, "话题发布失败", Toast.LENGTH_SHORT).show();
                if (succeedListenter != null)
                    succeedListenter.error();
            }
        });
    }

    /**
     * Final success step: show a toast, send the local broadcast, then hand the topic id to the
     * listener or close the screen.
     */
    private void scuess(ApiDataResult<CreateTopicResult> result) {

        if(isImprove())
          Toast.makeText(SendTopicBaseActivity.this, getString(R.string.honor_improve_toast), Toast.LENGTH_SHORT).show();
        else
          Toast.makeText(SendTopicBaseActivity.this, getString(R.string.common_text_commit_data_complete), Toast.LENGTH_SHORT).show();
        //发送广播，更新界面
        Intent mIntent = new Intent();
        mIntent.setAction(ACTION_MSG_CREATE_TOPIC);

        // The broadcast goes out only when App has a context. The listener or finish step below
        // runs either way.
        if(App.getAppContext()!=null)
          BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(mIntent);

        // With a listener set, the activity stays open and the listener decides what to do with
        // topicid.
        if (succeedListenter != null)
            succeedListenter.scuess(result.data.topicid);
        else
            finish();
    }

    /*
    发表内容回调
     */
    public interface SendTopicResultListenter {
        /**
         * scuess gets the new topic id after the success toast and broadcast. error is called
         * after a cancel, a resize failure, a failed upload or a failed create.
         */
        void scuess(long topicId);
        void error();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the image loader's in-memory cache after the base teardown has run.
        ImageManager.getImageLoader().clearMemoryCache();
    }
}

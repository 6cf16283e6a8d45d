/*
 * Backs a chat ListView with a list of ChatMessage items, choosing a sender or receiver row layout
 * by comparing each message's from value with the uid of the user logged in when the adapter was
 * built. Adding messages starts background work that marks them read. Only text messages change
 * state, and each change is saved through UserDbService, with every wait capped at one second by a
 * CountDownLatch. getView binds the avatar, timestamp, send state and time bubble, then hands
 * content to showMessage. For images that may mean downloading the big version, and for voice it
 * means sizing the bubble by duration. playNextUnreadVoice chains voice playback by clicking the
 * next unread voice row, and the message list is the caller's own list object, shared rather than
 * copied.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Convert;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.ChatTimeHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.imnew.SendMessageHelper;
import com.ixrorex.shouxiner.imnew.model.ChatMessage;
import com.ixrorex.shouxiner.listenter.OnChatImageClickListenter;
import com.ixrorex.shouxiner.listenter.OnChatVoiceClickListenter;
import com.ixrorex.shouxiner.listenter.TopicCopyListenter;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.threading.CachedThreadPool;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * T lets callers keep their own ChatMessage subtype in the shared list while rows are bound
 * through the base fields.
 */
public class ChatListAdapter<T extends ChatMessage> extends BaseAdapter {
    /**
     * getItemViewType only ever returns TYPE_SENDER or TYPE_RECEIVER, and getView picks the row
     * layout from that value.
     */
    public static final int TYPE_SENDER = 0;
    public static final int TYPE_RECEIVER = 1;

    private static final String LOG_TAG = ChatListAdapter.class.toString();

    /**
     * Holds the holder of the row most recently bound by getView; each getView call overwrites it
     * before use.
     */
    private Viewholder viewholder;
    /**
     * Stores the list passed to the constructor, not a copy, so the add and clear methods here
     * change the caller's list too.
     */
    public List<T> mChatMessages;
    private LayoutInflater mInflater;
    private LoginUser loginUser;
    private ListView mListView;
    /**
     * Read once in the constructor and used only to size voice bubbles in showMessage.
     */
    private int screen_width = 0;
    /**
     * Starts true so the first image that finishes loading scrolls the list to its last row; it is
     * then set false so later images do not jump the list.
     */
    private boolean isfirst = false;
    private Activity mActivity;

    public ChatListAdapter(Activity activity, List<T> list, ListView listView) {
        mInflater = LayoutInflater.from(activity);
        mChatMessages = list;
        mActivity = activity;
        mListView = listView;
        // The user is captured once, so getItemViewType compares against this uid even if the
        // session user changes later.
        loginUser = AppService.getInstance().getCurrentUser();
        screen_width = ScreenUtil.getScreenWidth(activity);
        isfirst = true;
    }

    /**
     * Neither this method nor the list overloads call notifyDataSetChanged, so the list view
     * redraws only when the caller asks for it.
     */
    public void addMessage(final T message) {
        if (mChatMessages != null) {
            mChatMessages.add(message);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The latch lets the pool thread wait for the database callback, but for
                        // at most one second; on timeout the thread ends while the asynchronous
                        // update may still finish.
                        final CountDownLatch latch = new CountDownLatch(1);
                        setMessageReaded(message, new IAsyncCallback<Void>() {
                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                latch.countDown();
                            }

                            @Override
                            public void onComplete(Void aVoid) {
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await(1, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Marking read runs on the shared pool so the UI thread never blocks on the latch.
            CachedThreadPool.getInstance().execute(task);
        }
    }

    public void addMessage(List<T> message) {
        addMessage(message, false);
    }

    /**
     * With reverse set, Collections.reverse reorders the caller's list in place before it is
     * prepended. For example, an older page given as [m3, m2, m1] is inserted at the top as [m1,
     * m2, m3].
     */
    public void addMessage(List<T> messages, boolean reverse) {
        if (mChatMessages != null) {
            if (reverse) {
                Collections.reverse(messages);
                mChatMessages.addAll(0, messages);
            } else {
                mChatMessages.addAll(messages);
            }
            // New batches are marked read without scrolling, since their indexes within the batch
            // need not match adapter positions.
            setMessageReaded(messages, false);
        }
    }

    public void clearAll() {
        if(mChatMessages != null) {
            mChatMessages.clear();
        }
    }

    @Override
    public int getCount() {
        if (mChatMessages != null) {
            return mChatMessages.size();
        }
        return 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        if (mChatMessages != null) {
            return mChatMessages.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView requires each value from getItemViewType to be below this count; the values used
     * here are 0 and 1.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is treated as a sender row, but getView still reads fields from the entry
        // at that position.
        if (mChatMessages.get(position) == null) {
            return TYPE_SENDER;
        }
        else if (Long.valueOf(mChatMessages.get(position).from) == loginUser.uid) {//发消息的人
            return TYPE_SENDER;
        } else {
            return TYPE_RECEIVER;//收消息的人
        }
    }

    /**
     * Marks the whole list and, when setSelection is true, scrolls to the first message still
     * unread after marking.
     */
    public void setMessageReaded(boolean setSelection) {
        if (mChatMessages != null) {
            setMessageReaded(mChatMessages, setSelection);
        }
    }

    /**
     * Each call starts its own thread. init copies the list into an ArrayList so the loop iterates
     * a snapshot that later adds to mChatMessages cannot disturb.
     */
    private void setMessageReaded(List<T> msgList, boolean setSelection) {
        new Thread("ChatMessageReadedTHREAD") {
            private List<T> msgList;
            private boolean setSelection;

            @Override
            public void run() {
                Log.d(LOG_TAG, "set message readed" + (setSelection ? " and scroll to newest." : "."));
                boolean first = false;
                // Messages are handled one at a time: each unread one is marked and the loop waits
                // up to one second for its database callback before moving on.
                for (int i = 0; i < msgList.size(); i++) {
                    final T msg = msgList.get(i);
                    if (!msg.isReaded) {
                        final CountDownLatch latch = new CountDownLatch(1);
                        setMessageReaded(msg, new IAsyncCallback<Void>() {
                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                latch.countDown();
                            }

                            @Override
                            public void onComplete(Void aVoid) {
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await(1, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                        }
                    }
                    // This check runs after marking, and marking only flips text messages, so the
                    // chosen row is the first message still unread. For example, with [text read,
                    // text unread, voice unread], the text at 1 becomes read and index 2 is
                    // selected.
                    if (!first && !msg.isReaded) {
                        Log.d(LOG_TAG, "The newest message pos is " + i);
                        if (setSelection) {
                            final int pos = i;
                            // setSelection is posted to the list view because this loop runs off
                            // the UI thread.
                            mListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListView.setSelection(pos);
                                }
                            });
                        }
                        first = true;
                    }
                }
            }

            // Anonymous classes have no constructor, so init stores the arguments and returns the
            // thread so start can be chained.
            public Thread init(List<T> msgList, boolean setSelection) {
                this.msgList = new ArrayList<T>(msgList);
                this.setSelection = setSelection;
                return this;
            }
        }.init(msgList, setSelection).start();
    }

    /**
     * Several threads can reach the same message: the pool, the read thread and getView on the UI
     * thread. The lock makes the read and the flip of isReaded one step.
     */
    private void setMessageReaded(final ChatMessage msg, IAsyncCallback<Void> callback) {
        boolean oldIsReaded;
        synchronized (msg) {
            oldIsReaded = msg.isReaded;
            if (msg.contentType == ChatMessage.CONTENT_TYPE_TEXT) {
                msg.isReaded = true;
            }
        }
        // The database is written only when the flag actually changed. Otherwise the callback
        // completes at once on the calling thread, which releases a waiting latch without delay.
        if (oldIsReaded != msg.isReaded) {
            UserDbService.getCurrentUserInstance().updateChatMessageContentReadedAsync(msg, callback);
        } else {
            callback.onComplete(null);
        }
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        // Despite its name, this holds the row type (sender or receiver), not a uid.
        final int fromuid = getItemViewType(position);
        // A new row is inflated only when there is no view to recycle; a recycled view already
        // carries its Viewholder as its tag.
        if (view == null) {
            viewholder = new Viewholder();
            switch (fromuid) {
                case TYPE_SENDER:
                    // Inflating with a null parent lets the ListView attach the row and apply its
                    // own layout params.
                    view = mInflater.inflate(R.layout.view_chat_message_sender, null);
                    break;
                case TYPE_RECEIVER:
                    view = mInflater.inflate(R.layout.view_chat_message_receiver, null);
                    break;
                default:
                    return view;
            }
            viewholder.mChat_icon = (RoundImageView) view.findViewById(R.id.chat_icon);
            viewholder.mChat_message = (TextView) view.findViewById(R.id.chat_message);
            viewholder.mChat_image = (ImageView) view.findViewById(R.id.chat_image);
            viewholder.mChat_voice = (TextView) view.findViewById(R.id.chat_voice);
            viewholder.mChat_progress = (ProgressBar) view.findViewById(R.id.chat_progress);
            viewholder.mChar_send_error = (TextView) view.findViewById(R.id.char_send_error);
            viewholder.mChar_read = (TextView) view.findViewById(R.id.char_read);
            viewholder.mChar_voice_time = (TextView) view.findViewById(R.id.char_voice_time);
            viewholder.mChar_time = (TextView) view.findViewById(R.id.char_time);
            viewholder.mChat_timeBubble = (LinearLayout) view.findViewById(R.id.chat_timebubble);
            view.setTag(viewholder);
        } else {
            viewholder = (Viewholder) view.getTag();
        }


        // Everything below rebinds every part of the row, because a recycled view still shows the
        // previous message.
        final ChatMessage entity = mChatMessages.get(position);
        final User user = entity.fromUser;
        if (user != null) {
            ImageManager.displayImage("" + entity.fromUser.icon, viewholder.mChat_icon, R.drawable.def_user_icon, R.drawable.def_user_icon);
            viewholder.mChat_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, MyHomePageActivity.class);
                    intent.putExtra("EXTRA_DATA_UID", user.uid);
                    mActivity.startActivity(intent);
                }
            });
        }

        viewholder.mChat_message.setOnLongClickListener(new TopicCopyListenter(mActivity, viewholder.mChat_message, entity.msg));
        // ts is multiplied by 1000L to get milliseconds in long arithmetic. A value such as
        // 1,700,000,000 seconds times 1000 would overflow an int.
        viewholder.mChar_time.setText(Convert.toTime(entity.ts * 1000L));
        setShowChatStype(viewholder, entity.contentType);

        // Sender rows show their own localStats, and only failed ones (2) get a resend handler.
        // Receiver rows are always shown as done (1), which hides both the spinner and the error
        // mark.
        switch (fromuid) {
            case TYPE_SENDER:
                setSendState(viewholder, entity.localStats);
                // 2: sending failed
                if (entity.localStats == 2) {
                    setResendListener(viewholder, entity);
                }
                break;
            case TYPE_RECEIVER:
                setSendState(viewholder, 1);
                break;
            default:
                break;
        }
        showMessage(viewholder, entity, position, mListView);
        // The raw List cast lets the helper take the typed message list, and it uses position to
        // decide the time bubble for this row.
        ChatTimeHelper.getTimeBubble((List) mChatMessages, mInflater, position, viewholder.mChat_timeBubble);
        return view;
    }

    // contentType: 0 text, 1 image, 2 voice
    private void setShowChatStype(Viewholder viewholder, int contentType) {
        switch (contentType) {
            case ChatMessage.CONTENT_TYPE_TEXT:
                viewholder.mChat_message.setVisibility(View.VISIBLE);
                viewholder.mChat_image.setVisibility(View.GONE);
                viewholder.mChat_voice.setVisibility(View.GONE);
                viewholder.mChar_read.setVisibility(View.GONE);
                viewholder.mChar_voice_time.setVisibility(View.GONE);
                break;
            case ChatMessage.CONTENT_TYPE_IMAGE:
                viewholder.mChat_message.setVisibility(View.GONE);
                viewholder.mChat_image.setVisibility(View.VISIBLE);
                viewholder.mChat_voice.setVisibility(View.GONE);
                viewholder.mChar_read.setVisibility(View.GONE);
                viewholder.mChar_voice_time.setVisibility(View.GONE);
                break;
            case ChatMessage.CONTENT_TYPE_AUDIO:
                viewholder.mChat_message.setVisibility(View.GONE);
                viewholder.mChat_image.setVisibility(View.GONE);
                viewholder.mChat_voice.setVisibility(View.VISIBLE);
                viewholder.mChar_read.setVisibility(View.VISIBLE);
                viewholder.mChar_voice_time.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * The click resets the message to sending (0) and refreshes the list so the spinner appears
     * before the send starts. A text message, or any message with a non-empty msg, goes through
     * sendMessage. Otherwise images and audio are resent from their local filePath, so an image
     * with an empty msg goes to sendImageMessage.
     */
    public void setResendListener(final Viewholder viewholder, final ChatMessage message) {
        viewholder.mChar_send_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.localStats = 0;
                notifyDataSetChanged();
                if (message.contentType == ChatMessage.CONTENT_TYPE_TEXT || !TextUtils.isEmpty(message.msg)) {
                    SendMessageHelper.sendMessage(mActivity, message);
                } else if (message.contentType == ChatMessage.CONTENT_TYPE_IMAGE) {
                    SendMessageHelper.sendImageMessage(mActivity, message, ((ChatMessage.MediaContent)message.getContent()).filePath);
                } else if (message.contentType == ChatMessage.CONTENT_TYPE_AUDIO) {
                    SendMessageHelper.sendVoiceMessage(mActivity, message, ((ChatMessage.MediaContent)message.getContent()).filePath, ((ChatMessage.MediaContent)message.getContent()).duration);
                }
            }
        });
    }

    // SendState: 0 sending, 1 done, 2 failed
    public void setSendState(final Viewholder viewholder, int SendState) {
        switch (SendState) {
            case 0:
                viewholder.mChat_progress.setVisibility(View.VISIBLE);
                viewholder.mChar_send_error.setVisibility(View.GONE);
                break;
            case 1:
                viewholder.mChat_progress.setVisibility(View.GONE);
                viewholder.mChar_send_error.setVisibility(View.GONE);
                break;
            case 2:
                viewholder.mChat_progress.setVisibility(View.GONE);
                viewholder.mChar_send_error.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void showMessage(final Viewholder viewholder, final ChatMessage chatMessage, final int position, final ListView listView) {
        // Records which message this holder now shows, so asynchronous work started for an earlier
        // message can tell the row was recycled.
        viewholder.mChat_bound = chatMessage;
        switch (chatMessage.contentType) {
            case ChatMessage.CONTENT_TYPE_TEXT:
                // Showing a text message marks it read and saves that state. Showing an image
                // message marks it read in memory only.
                setMessageReaded(chatMessage, new IAsyncCallback<Void>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                    }

                    @Override
                    public void onComplete(Void aVoid) {
                    }
                });
                viewholder.mChat_message.setMovementMethod(RichTextMovementMethod.getInstance());
                // Text content is converted with Ubb.fromUbb before display, and the movement
                // method is set so spans in the result can react to touch.
                viewholder.mChat_message.setText(Ubb.fromUbb((String)chatMessage.getContent()));
                break;
            case ChatMessage.CONTENT_TYPE_IMAGE:
                // Image messages are marked read only in memory; nothing here saves that flag.
                chatMessage.isReaded = true;
                final ChatMessage.MediaContent mediaContent = (ChatMessage.MediaContent) chatMessage.getContent();
                if (mediaContent.hasLocalCache()) {
                    String imagePath = mediaContent.filePath;
                    if (imagePath.startsWith("/")) {
                        imagePath = "file://" + imagePath;
                    }
                    ImageManager.displayImage(imagePath, viewholder.mChat_image,
                            0, R.drawable.image_error, new IAsyncCallback<Bitmap>() {
                        @Override
                        public void onError(IAsyncCallback.ErrorInfo errorInfo) {

                        }

                        @Override
                        public void onComplete(Bitmap bitmap) {
                            // isfirst is shared by all rows, so only the first image to finish
                            // loading triggers the scroll to the last row.
                            if (isfirst) {
                                mListView.setSelection(mListView.getCount() - 1);
                                isfirst = false;
                            }
                        }
                    }, false);
                } else {
                    // No local copy exists yet. Downloads the big version into a new file keyed by
                    // the sender. On success it stores the path in the message, persists it, and
                    // then shows the image if the row still shows this message.
                    final File file = LocalStorageHelper.createChatImageFile(chatMessage.from);
                    DataDownloader.downloadFileAsync(AttachHelper.getBigUrl(mediaContent.url), file, new AsyncCallbackWrapper<Void>() {
                        @Override
                        public void onComplete(Void aVoid) {
                            // The downloaded file's path goes into the content and the content
                            // back into the message before the update is saved, so later bindings
                            // take the local-cache branch.
                            mediaContent.filePath = file.getPath();
                            chatMessage.setContent(mediaContent, 1, false);
                            UserDbService.getCurrentUserInstance().updateChatMessageContentReadedAsync(chatMessage, null);
                            String imagePath = mediaContent.filePath;
                            if (imagePath.startsWith("/")) {
                                imagePath = "file://" + imagePath;
                            }
                            // The download can finish after this row was recycled for another
                            // message; then the image is not drawn, though the path is still
                            // saved.
                            if (viewholder.mChat_bound == chatMessage) {
                                ImageManager.displayImage(imagePath, viewholder.mChat_image,
                                        R.drawable.image_default, R.drawable.image_error,
                                        new IAsyncCallback<Bitmap>() {
                                    @Override
                                    public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                                    }

                                    @Override
                                    public void onComplete(Bitmap bitmap) {
                                        if (isfirst) {
                                            mListView.setSelection(mListView.getCount() - 1);
                                            isfirst = false;
                                        }
                                    }
                                }, false);
                            }
                            // Passing completion on lets the wrapper run its own handling after
                            // this work.
                            super.onComplete(aVoid);
                        }
                    });
                }
                viewholder.mChat_image.setOnClickListener(new OnChatImageClickListenter(mActivity, chatMessage));
                break;
            case ChatMessage.CONTENT_TYPE_AUDIO:
                final ChatMessage.MediaContent voiceContent = (ChatMessage.MediaContent) chatMessage.getContent();
                // Duration is shown with a trailing double quote, so 5 displays as 5".
                viewholder.mChar_voice_time.setText(voiceContent.duration + "\"");
                if (chatMessage.isReaded) {
                    viewholder.mChar_read.setVisibility(View.GONE);
                } else {
                    viewholder.mChar_read.setVisibility(View.VISIBLE);
                }
                // The bubble width is capped at 70% of the screen. With a 1080 px screen that cap
                // is 756, so clips of 3 or fewer get 756/4 = 189. Longer clips start at 1080/4 =
                // 270 and grow by px2dip(3) per second beyond three, up to 756.
                ViewGroup.LayoutParams lp = viewholder.mChat_voice.getLayoutParams();
                int width = (int) (screen_width * 0.7);
                if (voiceContent.duration <= 3) {
                    width = width / 4;
                } else if (voiceContent.duration > 3) {
                    width = (int) (screen_width / 4 + (voiceContent.duration - 3) * UnitUtil.px2dip(3.0F));
                    if (width > screen_width * 0.7) {
                        width = (int) (screen_width * 0.7);
                    }
                }
                lp.width = width;
                viewholder.mChat_voice.setLayoutParams(lp);
                // The listener gets this adapter together with the row's holder, position and list
                // view.
                viewholder.mChat_voice.setOnClickListener(new OnChatVoiceClickListenter(mActivity, chatMessage, listView, viewholder, position, this));
                break;
            default:
                // Any other content type is marked read in memory so it never counts as unread.
                chatMessage.isReaded = true;
        }
    }

    /**
     * 根据position获取item view
     */
    public View getViewByPosition(int position, ListView listView) {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getChildCount() + firstPosition - 1;

        if (position < firstPosition || position > lastPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            return listView.getChildAt(position - firstPosition);
        }
    }

    /**
     * Looks only after the given position and stops at the first unread audio message, so playback
     * moves forward one clip per call.
     */
    public void playNextUnreadVoice(int position, ListView listView) {
        for (int i = position + 1; i < getCount(); i++) {
            ChatMessage chatMessage = getItem(i);
            if (chatMessage.contentType == ChatMessage.CONTENT_TYPE_AUDIO && !chatMessage.isReaded) {
                // The adapter index is shifted by the header count because ListView positions
                // include header views while adapter positions do not.
                View view = getViewByPosition(i + listView.getHeaderViewsCount(), listView);
                TextView textView = ((Viewholder) view.getTag()).mChat_voice;
                // performClick runs the same listener a user tap would, starting the next clip.
                textView.performClick();
                break;
            }
        }
    }

    /**
     * Stored as each row's tag so recycled views skip the findViewById lookups.
     */
    public static class Viewholder {
        public TextView mChar_system, mChar_system_time;
        public RoundImageView mChat_icon;
        public TextView mChat_message;
        public ImageView mChat_image;
        public TextView mChat_voice;
        public ProgressBar mChat_progress;
        public TextView mChar_send_error;
        public TextView mChar_read;
        public TextView mChar_voice_time;
        public TextView mChar_time;
        public LinearLayout mChat_timeBubble;
        /**
         * The message the row currently shows; compared by identity in the image download
         * callback.
         */
        public ChatMessage mChat_bound;
    }

    /**
     * Returns the index of the first unread message, or the last index when all are read. For
     * example, 5 read messages give 4, and an empty list or a missing list view gives 0.
     */
    private final int getNewestPosition() {
        if (mListView != null && mChatMessages != null) {
            final int size = mChatMessages.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    T msg = mChatMessages.get(i);
                    if (!msg.isReaded) {
                        Log.d(LOG_TAG, "Msg count is " + size + ", first unread pos is " + i);
                        return i;
                    }
                }
                return size - 1;
            }
        }
        return 0;
    }

    /**
     * Calls setSelection directly, so it belongs on the UI thread, unlike the read thread above,
     * which posts its selection.
     */
    public final void setNewestPosition() {
        mListView.setSelection(getNewestPosition());
    }
}

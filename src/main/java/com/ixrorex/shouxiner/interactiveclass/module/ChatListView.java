/*
 * Shows a chat feed as an Android ListView that is driven by EventBus events. ChatMessageEvent
 * posts are checked by Filter against this module's ModuleCore, appended to the adapter's list,
 * and the list scrolls to the newest row. SeekMessageEvent posts cut the list back to a playback
 * position. ChatListAdapter picks a sender or receiver row layout by comparing each message's
 * sender with the module's own `from`. It then shows the text, image, voice or red-packet part of
 * that row according to contentType. initModule must run before any event can be handled, and
 * destroyModule unregisters from EventBus.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.ChatMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.SeekMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.ShowTitleBarEvent;
import com.ixrorex.shouxiner.listenter.OnInteractiveChatVoiceClickListener;
import com.ixrorex.shouxiner.listenter.TopicCopyListenter;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatListView extends ListView implements Module {

    /**
     * Stays null until initModule runs, so both event handlers ignore anything posted before then.
     */
    public ModuleCore mModuleCore = null;
    private ChatListAdapter mChatListAdapter;
    /**
     * Set only by the two-argument initModule, before it builds the adapter, which uses it for
     * inflation, screen width and starting activities.
     */
    private ActivityBase mActivity = null;
    /**
     * Sender id taken from the metadata; the handlers and getItemViewType compare message senders
     * against it.
     */
    private String mFrom = null;

    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        // mActivity is assigned before delegating, because the one-argument initModule passes it
        // straight to the adapter constructor.
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // Filter.canProcess later checks incoming events against this core and the metadata's
        // message filter.
        mModuleCore = new ModuleCore(128L, metadata.message_filter);
        mFrom = metadata.from;
        mChatListAdapter = new ChatListAdapter(mActivity, new ArrayList(), this);
        setAdapter(mChatListAdapter);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The external listener is told about every touch first, but its return value is
                // ignored.
                if (mTouchListener != null) {
                    mTouchListener.onTouch(v, event);
                }
                // A touch in the top fifth of the screen asks for the title bar to be shown; with
                // a 1920 px tall screen that is any raw Y below 384.
                if (event.getRawY() < ScreenUtil.getScreenHeight(mActivity) / 5) {
                    ShowTitleBarEvent showTitleBarEvent = new ShowTitleBarEvent();
                    EventBus.getDefault().post(showTitleBarEvent);
                }
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // handles clicks normally.
                return false;
            }
        });
        // Registering comes last, so events only reach this view once the core and adapter exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        // Must be called when the module goes away, or EventBus keeps delivering events to this
        // view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so the adapter list is only changed from the UI thread by these
     * handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addChatMsg(ChatMessageEvent message) {
        if (mModuleCore != null) {
            if (Filter.canProcess(message, mModuleCore)) {
                // Messages whose sender equals this module's own id are dropped here.
                if (mFrom.equals(message.from)) {
                    return;
                }
                // A message with a null or empty sender is given this module's id. getItemViewType
                // then lays it out with the sender layout, so only such messages ever get that
                // layout.
                if (TextUtils.isEmpty(message.from)) {
                    message.from = mFrom;
                }
                // The content is passed through the message's UBB setter before the row is bound.
                message.setContentFromUbb(message.content);
                mChatListAdapter.mChatMessages.add(message);
                mChatListAdapter.notifyDataSetChanged();
                // Jumps to the newest row; the adapter's notifyDataSetChanged has already done the
                // same.
                setSelection(mChatListAdapter.getCount() - 1);
            }
        }
    }

    /**
     * Truncates the chat at the first message whose position is later than the seek position. With
     * positions 10, 20, 30 and a seek to 25, i becomes 2 and only the first two rows stay. If no
     * message is later than pos, the list is left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void seekChatMsg(SeekMessageEvent message) {
        if (mModuleCore != null) {
            if (Filter.canProcess(message, mModuleCore)) {
                int count = mChatListAdapter.mChatMessages.size();
                for (int i = 0; i < count; i++) {
                    ChatMessageEvent event = (ChatMessageEvent) mChatListAdapter.mChatMessages.get(i);
                    if (message.pos < event.position) {
                        // The list is replaced by a subList view of its first i entries;
                        // everything from index i on disappears from the adapter.
                        mChatListAdapter.mChatMessages = mChatListAdapter.mChatMessages.subList(0, i);
                        mChatListAdapter.notifyDataSetChanged();
                        setSelection(mChatListAdapter.getCount() - 1);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Always returns 0.
     */
    public static int getViewHeight() {
        return 0;
    }

    /**
     * Binds the message list to two row layouts and keeps a Viewholder in each row's tag so
     * recycled rows skip the findViewById calls.
     */
    public class ChatListAdapter<T extends ChatMessageEvent> extends BaseAdapter {

        public static final int TYPE_SENDER = 0;
        public static final int TYPE_RECEIVER = 1;
        /**
         * Public so the enclosing view can append to it or replace it directly; it must be
         * followed by notifyDataSetChanged.
         */
        public List<T> mChatMessages;
        private LayoutInflater mInflater;
        private Activity mActivity;
        /**
         * Reassigned on every getView call, so it only refers to the row most recently bound.
         */
        private Viewholder viewholder;
        private int screen_width = 0;//屏幕总宽度
        /**
         * True until the first image row finishes loading; that first load scrolls the list to the
         * bottom once.
         */
        private boolean isfirst = false;//控制第一次进入时列表滑动到最下端
        private ListView mListView;
        private LoginUser loginUser;


        public ChatListAdapter(Activity activity, List<T> messages, ListView listView) {
            this.mInflater = LayoutInflater.from(activity);
            this.mChatMessages = messages;
            this.mActivity = activity;
            this.mListView = listView;
            // The current user is read once, at construction.
            loginUser = AppService.getInstance().getCurrentUser();
            // Screen width in pixels; voice bubble widths are derived from it.
            screen_width = ScreenUtil.getScreenWidth(activity);
            isfirst = true;
        }

        @Override
        public int getCount() {
            return mChatMessages != null ? mChatMessages.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return mChatMessages != null ?
                mChatMessages.get(arg0) : null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getViewTypeCount() {
            // Reports five view types, while getItemViewType only ever returns TYPE_SENDER or
            // TYPE_RECEIVER.
            return 5;
        }

        //这个方法区分了当前是发送数据还是接受数据的模式，
        @Override
        public int getItemViewType(int position) {
            // A null entry is laid out as a sender row.
            if (mChatMessages.get(position) == null) {
                return TYPE_SENDER;
            }
            ChatMessageEvent msg = (ChatMessageEvent) mChatMessages.get(position);
            // A row counts as sent when its sender equals the module's own id, otherwise it is
            // received.
            return mFrom.equals(msg.from) ? TYPE_SENDER : TYPE_RECEIVER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            final ChatMessageEvent msg = mChatMessages.get(position);
            View.OnLongClickListener mOnLongClickListener;
            int type = getItemViewType(position);
            // A fresh row is inflated with the layout for its type, and its child views are cached
            // in a new Viewholder stored as the tag.
            if (convertView == null) {
                viewholder = new Viewholder();
                switch (type) {
                    case TYPE_SENDER:
                        convertView = mInflater
                            .inflate(R.layout.view_interactive_chat_message_sender, null);
                        break;
                    case TYPE_RECEIVER:
                        convertView = mInflater
                            .inflate(R.layout.view_interactive_chat_message_receiver, null);
                        break;
                    default:
                        // Only reached for a type other than the two handled above, and returns
                        // the still-null convertView.
                        return convertView;
                }
                viewholder.mChat_icon = (RoundImageView) convertView.findViewById(R.id.chat_icon);
                viewholder.mChat_name = (TextView) convertView.findViewById(R.id.chat_name);
                viewholder.mChat_message = (TextView) convertView.findViewById(R.id.chat_message);
                // Keeps the layout's original text colours so a message without its own colour can
                // be put back to them after the row is recycled.
                viewholder.mChat_message_color = viewholder.mChat_message.getTextColors();
                viewholder.mChat_image = (ImageView) convertView.findViewById(R.id.chat_image);
                viewholder.mChat_voice = (TextView) convertView.findViewById(R.id.chat_voice);
                viewholder.mChar_read = (TextView) convertView.findViewById(R.id.char_read);
                viewholder.mChar_voice_time = (TextView) convertView.findViewById(R.id.char_voice_time);
                viewholder.mRedpack_layout = (LinearLayout) convertView.findViewById(R.id.answer_redpack_layout);
                viewholder.mRedpack_content = (TextView) convertView.findViewById(R.id.redpack_content);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            // The avatar is turned into a string, and the default user icon is used both while
            // loading and on failure.
            ImageManager.displayImage("" + msg.avater,  viewholder.mChat_icon, R.drawable.def_user_icon, R.drawable.def_user_icon);
            viewholder.mChat_name.setText(msg.name);
            // A new TopicCopyListenter is built from the raw message content each time the row is
            // bound.
            mOnLongClickListener = new TopicCopyListenter(mActivity, viewholder.mChat_message, msg.content);
            viewholder.mChat_message.setOnLongClickListener(mOnLongClickListener);
            // Visibility is set first, then showMessage fills in whatever became visible.
            setShowChatStype(viewholder, msg.contentType);
            showMessage(viewholder, msg, position, mListView);
            return convertView;
        }

        /**
         * Chooses which parts of the row are visible from contentType: 0 and 3 show text, 1 the
         * image, 2 the voice bubble with its unread marker and duration, and 4 the red-packet
         * block. Any other value leaves the visibility the recycled row already had.
         */
        private void setShowChatStype(Viewholder viewholder, int contentType) {
            switch (contentType) {
                case 0:
                    viewholder.mChat_message.setVisibility(View.VISIBLE);
                    viewholder.mChat_image.setVisibility(View.GONE);
                    viewholder.mChat_voice.setVisibility(View.GONE);
                    viewholder.mChar_read.setVisibility(View.GONE);
                    viewholder.mChar_voice_time.setVisibility(View.GONE);
                    viewholder.mRedpack_layout.setVisibility(View.GONE);
                    break;
                case 1:
                    viewholder.mChat_message.setVisibility(View.GONE);
                    viewholder.mChat_image.setVisibility(View.VISIBLE);
                    viewholder.mChat_voice.setVisibility(View.GONE);
                    viewholder.mChar_read.setVisibility(View.GONE);
                    viewholder.mChar_voice_time.setVisibility(View.GONE);
                    viewholder.mRedpack_layout.setVisibility(View.GONE);
                    break;
                case 2:
                    viewholder.mChat_message.setVisibility(View.GONE);
                    viewholder.mChat_image.setVisibility(View.GONE);
                    viewholder.mChat_voice.setVisibility(View.VISIBLE);
                    viewholder.mChar_read.setVisibility(View.VISIBLE);
                    viewholder.mChar_voice_time.setVisibility(View.VISIBLE);
                    viewholder.mRedpack_layout.setVisibility(View.GONE);
                    break;
                case 3:
                    viewholder.mChat_message.setVisibility(View.VISIBLE);
                    viewholder.mChat_image.setVisibility(View.GONE);
                    viewholder.mChat_voice.setVisibility(View.GONE);
                    viewholder.mChar_read.setVisibility(View.GONE);
                    viewholder.mChar_voice_time.setVisibility(View.GONE);
                    viewholder.mRedpack_layout.setVisibility(View.GONE);
                    break;
                case 4:
                    viewholder.mChat_message.setVisibility(View.GONE);
                    viewholder.mChat_image.setVisibility(View.GONE);
                    viewholder.mChat_voice.setVisibility(View.GONE);
                    viewholder.mChar_read.setVisibility(View.GONE);
                    viewholder.mChar_voice_time.setVisibility(View.GONE);
                    viewholder.mRedpack_layout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Fills the visible parts of a row for one message. The viewholder parameter hides the
         * field, so the callbacks below keep the holder bound in this call even after the field
         * moves on.
         */
        private void showMessage(Viewholder viewholder, final ChatMessageEvent msg, int index, ListView list) {
            switch (msg.contentType) {
                case 0:
                    viewholder.mChat_message.setMovementMethod(RichTextMovementMethod.getInstance());
                    Log.e("Corvin", String.valueOf(msg.color));
                    if (!TextUtils.isEmpty(msg.color)) {
                        // A message colour string is passed to Color.parseColor; without one, the
                        // layout's saved colours are restored so a recycled row does not keep an
                        // earlier message's colour.
                        viewholder.mChat_message.setTextColor(Color.parseColor(msg.color));
                    } else {
                        viewholder.mChat_message.setTextColor(viewholder.mChat_message_color);
                    }
                    viewholder.mChat_message.setText(Ubb.fromUbb(msg.content));
                    break;
                case 1:
                    // Tags the image view with the message it is showing. A download that finishes
                    // later can then tell whether the view has since been recycled for another
                    // row.
                    viewholder.mChat_image.setTag(R.id.chat_image, msg);
                    if (msg.hasLocalCache()) {
                        String filePath = msg.filePath;
                        ImageManager.displayImage(
                            filePath.startsWith("/") ? "file://" + filePath : filePath,
                            viewholder.mChat_image, 0, R.drawable.image_error,
                            new IAsyncCallback<Bitmap>() {

                                @Override
                                public void onComplete(Bitmap result) {
                                    // Only the first image load since the adapter was created
                                    // scrolls to the bottom, because the flag is then cleared.
                                    if (isfirst) {
                                        mListView.setSelection(mListView.getCount() - 1);
                                        isfirst = false;
                                    }
                                }

                                @Override
                                public void onError(ErrorInfo error) {

                                }
                            }, false);
                    } else {

                        // With no local copy, the full-size image is downloaded into a new chat
                        // image file keyed by the sender.
                        final File file =
                                LocalStorageHelper.createChatImageFile(msg.from);

                        DataDownloader.downloadFileAsync(
                                AttachHelper.getBigUrl(msg.url),
                                file,
                                new AsyncCallbackWrapper<Void>() {

                                    @Override
                                    public void onComplete(Void result) {
                                        // The path is stored on the message even when the row has
                                        // been recycled, so the next bind of this message takes
                                        // the local-cache branch.
                                        msg.filePath = file.getPath();
                                        // If the view's tag no longer points at this message, the
                                        // view now belongs to another row and the image is not
                                        // shown in it.
                                        if (viewholder.mChat_image.getTag(R.id.chat_image) != msg) {
                                            super.onComplete(result);
                                            return;
                                        }
                                        String filePath = msg.filePath;
                                        ImageManager.displayImage(
                                                filePath.startsWith("/") ? "file://" + filePath : filePath,
                                                viewholder.mChat_image,
                                                R.drawable.image_default, R.drawable.image_error,
                                                new IAsyncCallback<Bitmap>() {

                                                    @Override
                                                    public void onComplete(Bitmap result) {
                                                        if (isfirst) {
                                                            mListView.setSelection(mListView.getCount() - 1);
                                                            isfirst = false;
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(ErrorInfo error) {

                                                    }
                                                }, false);
                                        // The wrapper's onComplete is still called after the image
                                        // display has been started.
                                        super.onComplete(result);
                                    }
                                });
                    }
                    // Tapping opens ImagesActivity with a one-item list: the local file if one is
                    // stored, otherwise the remote URL, at index 0.
                    viewholder.mChat_image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, ImagesActivity.class);
                            ArrayList<String> images = new ArrayList<String>();
                            String filePath = msg.filePath;
                            images.add(TextUtils.isEmpty(filePath) ? msg.url : filePath);
                            intent.putStringArrayListExtra("extra_images", images);
                            intent.putExtra("image_index", 0);
                            mActivity.startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    // The duration is shown with a trailing double quote. The unread marker is
                    // visible only while isReaded is false.
                    viewholder.mChar_voice_time.setText(msg.duration + "\"");
                    if (msg.isReaded) {
                        viewholder.mChar_read.setVisibility(View.GONE);
                    } else {
                        viewholder.mChar_read.setVisibility(View.VISIBLE);
                    }
                    ViewGroup.LayoutParams layoutParams;
                    int layoutWidth;
                    layoutParams = viewholder.mChat_voice.getLayoutParams();
                    // The widest a voice bubble can be is 70% of the screen; with a 1080 px screen
                    // that is 756 px.
                    layoutWidth = (int) (screen_width * 0.7);
                    if (msg.duration <= 3) {
                        // Clips of 3 seconds or less get a quarter of that cap, 756 / 4 = 189 px
                        // on a 1080 px screen.
                        layoutWidth = layoutWidth / 4;
                    } else if (msg.duration > 3) {
                        // Longer clips start from a quarter of the screen width in integer pixels
                        // (1080 / 4 = 270) and add UnitUtil.px2dip(3.0F) for each second beyond 3.
                        // The result is capped at 70% of the screen width.
                        double tempWidth = screen_width / 4 + (msg.duration - 3) * UnitUtil.px2dip(3.0F);
                        if (tempWidth > (screen_width * 0.7)) {
                            tempWidth = screen_width * 0.7;
                        }
                        layoutWidth = (int) tempWidth;
                    }
                    layoutParams.width = layoutWidth;
                    viewholder.mChat_voice.setLayoutParams(layoutParams);
                    // The click listener gets the list, the row index and this adapter, which lets
                    // it go on through playNextUnreadVoice.
                    viewholder.mChat_voice.setOnClickListener(new OnInteractiveChatVoiceClickListener(mActivity, msg, list, index, this));
                    break;
                case 3:
                    viewholder.mChat_message.setMovementMethod(RichTextMovementMethod.getInstance());
                    Log.e("Corvin", String.valueOf(msg.color));
                    if (!TextUtils.isEmpty(msg.color)) {
                        viewholder.mChat_message.setTextColor(Color.parseColor(msg.color));
                    } else {
                        viewholder.mChat_message.setTextColor(viewholder.mChat_message_color);
                    }
                    viewholder.mChat_message.setText(Ubb.fromUbb(msg.content));
                    break;
                case 4:
                    // Red-packet content is parsed from UBB into key/value pairs, and only the
                    // "content" entry is shown.
                    Map<String, String> map = Ubb.fromRedpackUbb(msg.content);
                    // An empty map clears mRedpack_content.
                    if (map.size() != 0) {
                        viewholder.mRedpack_content.setText(map.get("content"));
                    } else {
                        viewholder.mRedpack_content.setText("");
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns the on-screen child when pos is visible. Otherwise it builds a fresh, detached
         * row through getView with no convertView, which also replaces the shared viewholder
         * field. With rows 5 to 12 visible, pos 8 returns child 3.
         */
        public View getViewByPosition(int pos, ListView listView) {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }

        /**
         * Finds the first voice message after currentPosition that is still unread and triggers
         * its voice bubble's click listener, which starts that message the same way a tap would.
         * If there is none, nothing happens.
         */
        public void playNextUnreadVoice(int currentPosition, ListView listView) {
            for (int i = currentPosition + 1; i < getCount(); i++) {
                ChatMessageEvent message = (ChatMessageEvent) getItem(i);
                if (message.contentType == 2
                    && !message.isReaded) {
                    View view = getViewByPosition(i, listView);
                    // Works because every row built by getView stores its Viewholder as its tag.
                    Viewholder holder = (Viewholder) view.getTag();
                    holder.mChat_voice.performClick();
                    break;
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (mListView != null) {
                mListView.setSelection(mListView.getCount() - 1);
            }
        }

        /**
         * Child views of one row, looked up once at inflation. Every field except
         * mChat_message_color can be hidden by setShowChatStype.
         */
        public class Viewholder {

            public RoundImageView mChat_icon;
            public TextView mChat_name;
            public TextView mChat_message;
            /**
             * Text colours the row layout started with, used to reset mChat_message when a message
             * has no colour.
             */
            public ColorStateList mChat_message_color;
            public ImageView mChat_image;
            public TextView mChat_voice;
            public TextView mChar_read;
            public TextView mChar_voice_time;
            public LinearLayout mRedpack_layout;
            public TextView mRedpack_content;
        }
    }

    /**
     * Optional listener that gets a copy of every touch on this list before the title-bar check.
     */
    private OnTouchListener mTouchListener;

    /**
     * Can be set before or after initModule, because the touch handler reads the field at each
     * event.
     */
    public void setTouchListener(OnTouchListener mTouchListener) {
        this.mTouchListener = mTouchListener;
    }
}

package com.lanratix.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.activity.MainUiActivity;
import com.lanratix.shouxinparent.dao.SessionDao;
import com.lanratix.shouxinparent.dao.impl.DaoFactory;
import com.lanratix.shouxinparent.httpmsg.data.ChatSession;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  管理外部通知：Intent + 状态栏
 *  针对消息通知做过滤
 *
 */
public class ExternNotificationManager {

    private static final String TAG = "ExternalNotification";
    /**
     * Unread chat messages per sender whose chat is not open. All chat senders share status-bar
     * notification id 1, so this map backs that single notification.
     */
    private static ConcurrentHashMap<String,Integer> chatTarget = new ConcurrentHashMap<String, Integer>();
    /**
     * Username of the chat that is currently open, or "" when none is open. It is read and written
     * through the synchronized accessors below.
     */
    public static String aliveUser = "";

    private static ExternNotificationManager _inst;
    private SessionDao mSessionDao;
    private Context ctx;


    /**
     * The App instance must already exist, because the context comes from it. The singleton holds
     * the application context, not an activity.
     */
    private ExternNotificationManager(){
        mSessionDao = (SessionDao)DaoFactory.createDaoImpl("alravan_session_dao_impl");
        ctx = App.getInstance().getApplicationContext();
    }

    public synchronized static ExternNotificationManager getInstance(){
        if(_inst == null){
            _inst = new ExternNotificationManager();
        }
        return _inst;
    }

    /**
     * Opening a chat with a sender that has unread messages clears the counts of every sender, not
     * just this one, because they all share notification id 1.
     */
    public void userEnter(String uname){
        if(!TextUtils.isEmpty(uname)){
            setAliveTarget(uname);
            if(chatTarget.containsKey(uname)){
                chatTarget.clear();
                //清除状态栏中聊天消息
                NotificationUtil.cancelNotification(NotificationUtil.NOTIFY_ID_NEW_MESSAGE);
            }
        }
    }

    /**
     * The open chat is cleared only if it is the one being left. A late leave from an earlier chat
     * therefore does not reset a newer one.
     */
    public void userLeave(String uname){
        if(!TextUtils.isEmpty(uname)){
            if(getAliveTarget().equals(uname)){
                setAliveTarget("");
            }
        }
    }

    /**
     * Id 1 is cancelled only when something was counted.
     */
    public void clearAllNotification(){
        if(chatTarget.size()>0){
            chatTarget.clear();
            NotificationUtil.cancelNotification(NotificationUtil.NOTIFY_ID_NEW_MESSAGE);
        }
    }

    public void newMessageCome(AlravanMsg msg) {
        Log.d(TAG, "a new msg has come");
        if(msg!=null){

            //根据消息类型，提示不同的通知消息
            if (msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_COMMENT) {  //评论
                handleNewCommentMessage(msg);
                return;
            }
            else if (msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_ZAN) {  //赞
                handleNewZanMessage(msg);
                return;
            }
            else if (msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_RECOMMEND) {  //推荐文章
                handleNewRecommendMessage(msg);
                return;
            }


            String target = msg.getUname();
            // A message without a sender is dropped and raises no notification.
            if(TextUtils.isEmpty(target)){
                Log.d(TAG, "target not exist");
            }else if(target.equals(getAliveTarget())){
                Log.d(TAG, "target is alive");
                // There is no notification while the sender's chat is open, and any count left for
                // that sender is dropped.
                if(chatTarget.containsKey(target)){
                    chatTarget.remove(target);
                }
            }else{
                Log.d(TAG, "target is not alive, send broadcast");
                // The count is updated first so the notification built next includes this message
                // in its total and its sender list.
                putOrIncrement(target);
                handleNewMessage(msg);
            }
        }
    }
    /**
     * 设置活跃好友
     * @param jid
     */
    private synchronized void setAliveTarget(String jid){
        aliveUser = jid;
    }

    /**
     * 获取活跃好友
     * @return
     */
    private synchronized String getAliveTarget(){
        return aliveUser;
    }

    /**
     * The first message from a sender stores 1, and each later one adds 1.
     */
    private void putOrIncrement(String target){
        if(chatTarget.containsKey(target)){
            int v = chatTarget.get(target);
            chatTarget.put(target, v+1);
        }else{
            chatTarget.put(target, 1);
        }
    }


    public void handleNewZanMessage(AlravanMsg msg) {
        if (msg != null) {

            String content = msg.getMsgText();

            // msgText must be JSON with a "content" string. Malformed text or a missing key ends
            // here without a notification.
            String body_text = null;
            try {
                JSONObject jo = new JSONObject(content);
                body_text = jo.getString("content");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            final Intent intent = getIntent();
            if(intent!=null && body_text!=null){
                intent.putExtra("extra_messsage_count", 1);
                intent.putExtra("extra_body_text", body_text);
                NotificationUtil.notifyNewMessage(intent, NotificationUtil.NOTIFY_ID_NEW_ZAN);
            }
        }
    }


    public void handleNewCommentMessage(AlravanMsg msg) {
        if (msg != null) {

            // This reads the "comment" key, not "content". A missing key or malformed JSON skips
            // the notification.
            String body_text = null;
            try {
                JSONObject jo = new JSONObject(msg.getMsgText());
                body_text = jo.getString("comment");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            final Intent intent = getIntent();
            if(intent!=null && body_text!=null){
                intent.putExtra("extra_messsage_count", 1);
                intent.putExtra("extra_body_text", body_text);
                NotificationUtil.notifyNewMessage(intent, NotificationUtil.NOTIFY_ID_NEW_COMMENT);
            }
        }
    }


    public void handleNewRecommendMessage(AlravanMsg msg) {
        if (msg != null) {

            // The text is fixed, and the message body is never read.
            String body_text = "文章已被成功推荐至手心网!";

            final Intent intent = getIntent();
            if(intent!=null){
                intent.putExtra("extra_messsage_count", 1);
                intent.putExtra("extra_body_text", body_text);
                NotificationUtil.notifyNewMessage(intent, NotificationUtil.NOTIFY_ID_NEW_RECOMMEND);
            }
        }
    }


    /**
     * 奖励信息
     *
     * @param msg
     */
    public void handleNewAwardMessage(AlravanMsg msg) {
        if (msg != null) {

            // Both "content" and "groupid" must be present, or no notification is shown.
            String body_text = null;
            long groupid;
            try {
                JSONObject jo = new JSONObject(msg.getMsgText());
                body_text = jo.getString("content");
                groupid = jo.getLong("groupid");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            final Intent intent = getIntent();
            if (intent != null) {
                intent.putExtra("group_index", groupid);
                intent.putExtra("extra_messsage_count", 1);
                intent.putExtra("extra_body_text", body_text);
                // This shares notification id 4 with recommendation messages.
                NotificationUtil.notifyNewMessage(intent, 4);
            }
        }
    }

    /**
     * 试讲信息
     *
     * @param msg
     */
    public void handleNewTcreateMessage(AlravanMsg msg) {
        if (msg != null) {

            String body_text = null;
            long groupid;
            try {
                JSONObject jo = new JSONObject(msg.getMsgText());
                body_text = jo.getString("content");
                groupid = jo.getLong("groupid");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            final Intent intent = getIntent();
            if (intent != null) {
                intent.putExtra("group_index", groupid);
                intent.putExtra("extra_messsage_count", 1);
                intent.putExtra("extra_body_text", body_text);
                // This uses notification id 5, separate from award messages.
                NotificationUtil.notifyNewMessage(intent, NotificationUtil.NOTIFY_ID_NEW_TCREATE);
            }
        }
    }


    /**
     * 处理新消息提示
     */
    private void handleNewMessage(AlravanMsg msg){
        if(msg!=null){
            String title;
            String body_text;
            // count is the total unread across all senders, and targets.length is the number of
            // senders. For example, {a:2, b:3} gives 5 and 2, which selects the multi-sender body.
            int count = getCount();
            ChatSession cs = mSessionDao.queryByUname(msg.getUname());
            String nickname=null;
            if(cs==null){
                //用户输入信息到聊天界面以后，通过回话表插入内容到数据库，
                // 此时因为数据库中没有记录，因此无法取到昵称，因此暂时使用账号代替
                nickname=msg.getUname();
            }
            else {
                nickname=cs.getNickName();
            }
            if(nickname==null){
                nickname=msg.getUname();
            }
            String[] targets = getUnames();
            title = getTitle(msg);
            body_text = getBody(nickname, targets.length, count,msg);

            // This overload sets no tab_index, unlike the no-argument getIntent().
            final Intent intent = getIntent(msg,targets);
            if(intent!=null){
                intent.putExtra("extra_ticker_text", title);
                intent.putExtra("extra_messsage_count", count);
                intent.putExtra("extra_body_text", body_text);
                NotificationUtil.notifyNewMessage(intent,NotificationUtil.NOTIFY_ID_NEW_MESSAGE);
            }
        }
    }


    /**
     * 获得所有消息条数
     * @return
     */
    private int getCount(){
        int count = 0;
        for(Map.Entry<String, Integer> entry : chatTarget.entrySet()){
            count+=entry.getValue();
        }
        return count;
    }

    /**
     * 获得所有用户名
     * @return
     */
    private String[] getUnames(){
        // Map iteration order is not specified, so sender order can vary between calls.
        ArrayList<String> unames = new ArrayList<String>();
        for(Map.Entry<String, Integer> entry: chatTarget.entrySet()){
            unames.add(entry.getKey());
        }
        return unames.toArray(new String[unames.size()]);
    }

    /**
     * 状态栏提示
     * @return
     */
    private String getTitle(AlravanMsg msg){
        String title="";
        if(msg!=null){
            ChatSession cs = mSessionDao.queryByUname(msg.getUname());
            String nickname=null;
            if(cs==null){
                nickname=msg.getUname();
            }
            else {
                nickname=cs.getNickName();
            }

            String hexin_name="手心儿";
            // Only text, voice and image types get a ticker, and any other type leaves the title
            // empty. A text ticker carries the full message text after the fixed display name.
            switch (msg.getContentType()){
                case AlravanMsg.CONTENT_TYPE_TXT: // 文本
                    String content = msg.getMsgText();
                    title = hexin_name + " : " + content;
                    break;
                case AlravanMsg.CONTENT_TYPE_AUDIO: // 语音
                    title = this.ctx.getString(R.string.not_title_sys_audio,hexin_name);
                    break;
                case AlravanMsg.CONTENT_TYPE_IMAGE: // 图片
                    title = this.ctx.getString(R.string.not_title_sys_img,hexin_name);
                    break;
            }
        }
        return title;
    }

    /**
     * #1 and #2 are placeholders in the string resources. With several senders, #1 is the sender
     * count and #2 the total (for example 3 and 7). With one sender, #1 is the fixed display name
     * and #2 the total.
     */
    private String getBody(String contact ,int targetCount ,int newMsgCount,AlravanMsg cur){
        String body = "";
        if(targetCount>1){
            body = this.ctx.getString(R.string.more_message);
            body = body.replace("#1", targetCount+"");
            body = body.replace("#2", newMsgCount+"");
        }
        else{
            String hexin_name="手心儿";
            body = this.ctx.getString(R.string.receive_new_msg_content);
            body = body.replace("#1", hexin_name);
            body = body.replace("#2", newMsgCount+"");
        }
        return body;
    }

    /**
     * 得到intent
     * @param jids
     * @return
     */
    private Intent getIntent(AlravanMsg msg, String... jids){
        // getUnames never returns null, so a call from handleNewMessage always builds an intent.
        if(jids==null){
            return null;
        }
        Intent intent = new Intent(ctx,MainUiActivity.class);

        // NEW_TASK is set in both branches because the intent is built on the application context.
        // CLEAR_TASK exists only from API 11, so the other branch uses CLEAR_TOP|SINGLE_TOP to
        // reuse a running MainUiActivity.
        if(App.isGingerbread()){
            intent.setFlags(0
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else{
            intent.setFlags(0
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    private Intent getIntent(){

        Intent intent = new Intent(ctx,MainUiActivity.class);

        if(App.isGingerbread()){
            intent.setFlags(0
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else{
            intent.setFlags(0
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // This selects the first tab. The chat variant above does not set it.
        intent.putExtra("tab_index", 0);

        return intent;
    }





}

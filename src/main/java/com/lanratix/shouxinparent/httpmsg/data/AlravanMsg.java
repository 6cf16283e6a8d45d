/*
 * Serializable model of one chat message: database and server ids, message type, sender or
 * receiver flag, send status, read state, creation time, content type and payload. The payload is
 * held as plain text, as an explicit JSON string, or as a parsed IJsonObj. getMsgText falls back
 * from text, to JSON text, to the object's own JSON. setMsgText picks among these by the current
 * contentType, so setContentType has to be called before setMsgText.
 */
package com.lanratix.shouxinparent.httpmsg.data;

import android.text.TextUtils;

import com.lanratix.shouxinparent.httpmsg.interfaces.IJsonObj;
import com.lanratix.shouxinparent.httpmsg.util.HttpMsgUtils;
import com.lanratix.util.JidHelper;

import java.io.Serializable;

public class AlravanMsg implements Serializable{
	private static final long serialVersionUID = -2653819947210150849L;
	
	

	//    contentType定义
	public static final int CONTENT_TYPE_TXT = 0;
	public static final int CONTENT_TYPE_AUDIO = 1;
	public static final int CONTENT_TYPE_IMAGE = 2;
	public static final int CONTENT_TYPE_TIME = 3;  //系统时间
	public static final int CONTENT_TYPE_SYSTEM_TEXT_FIRST_SESSION = 4;
	public static final int CONTENT_TYPE_SYSTEM_TEXT = 5;
	public static final int CONTENT_TYPE_SYSTEM_UNNORMAL = 6;
	public static final int CONTENT_TYPE_NEW_COMMENT = 7; // 新的评论
	public static final int CONTENT_TYPE_NEW_ZAN = 8; //新的赞
	public static final int CONTENT_TYPE_NEW_RECOMMEND = 9; //新的推荐
	public static final int CONTENT_TYPE_NEW_DIRECT = 10;//新的直接消息
	public static final int CONTENT_TYPE_NEW_AWARD = 11;//新的邀请成功（达人）
	public static final int CONTENT_TYPE_NEW_TCREATE = 12;//达人审核
	
	
	public static final int CONTENT_TYPE_OTHER = 200; //text 图片 音频 位置之外的。。。
	    
	public static final String NOTIFY_CLT_PIC = "clt_pic";
	public static final String NOTIFY_CLT_AU = "clt_au";
	
	/**
	 * Read states stored in isReaded; a new instance starts at 0, which equals UNREADED.
	 */
	public static final int UNREADED = 0;
	public static final int READED = 1;
	public static final int SOUND_READED = 2;
	
	/**
	 * Values for msgType; TYPE_GROUP changes the upload URL that the send task builds.
	 */
	public static final int TYPE_SINGLE = 0;
	public static final int TYPE_SYS = 1;
	public static final int TYPE_GROUP = 2;

	public static final int PROGRESS = 0;
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	
	private String uname;
	/** the id of database */
	private long msgID;
	/** the id of server*/
	private long msgServerID;
	
	private int msgType;
	/* 1：接收的消息，2：我发送的消息 */
	private int flag;
	/*消息在数据库中的状态*/
	private int status;
	
	private int isReaded;
	
	private long createTime;
	
	private String msgText;
	
	private int contentType;
	private String localFilePath; //new income  msg uri is local path 
	private String sysTag;
	private long originalTime = 0;
	
	private String belong;
	
	/*收件人ID或者GroupID*/
	private String jid;

	public AlravanMsg(){
	}
	
	
	
	/**
	 * Parsed payload for audio, image and direct content, filled by setMsgText; its JSON is the
	 * fallback when no JsonText is set.
	 */
	private IJsonObj msgObj;
	
	public IJsonObj getMsgObj() {
		return msgObj;
	}

	public void setMsgObj(IJsonObj msgObj) {
		this.msgObj = msgObj;
	}

	/**
	 * Explicit JsonText wins; otherwise the parsed object's JSON is used, and null is returned
	 * when neither exists.
	 */
	public String getJsonText() {
		if(JsonText != null)
			return JsonText;
		else
			return getMsgObj()==null ? null : getMsgObj().getJsonText();
	}

	public long getMsgID() {
		return msgID;
	}


	public void setMsgID(long msgID) {
		this.msgID = msgID;
	}


	public int getMsgType() {
		return msgType;
	}


	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}


	public long getMsgServerID() {
		return msgServerID;
	}


	public void setMsgServerID(long msgServerID) {
		this.msgServerID = msgServerID;
	}


	public String getBelong() {
		return belong;
	}


	public void setBelong(String belong) {
		this.belong = belong;
	}


	public String getJid() {
		return jid;
	}


	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getUname() {
		// Derives the name from jid the first time it is empty and caches it, so a later setJid
		// does not change a name already derived.
		if (TextUtils.isEmpty(uname))
			uname = JidHelper.GetPreJid(jid);
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}



	public int getFlag() {
		return flag;
	}


	public void setFlag(int flag) {
		this.flag = flag;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public long getCreateTime() {
		return createTime;
	}


	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}


	public int getIsReaded() {
		return isReaded;
	}


	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}


	public String getMsgText() {
		// For audio, image and direct content, setMsgText never fills msgText, so this returns the
		// JSON form instead.
		return msgText==null ? getJsonText() : msgText;
	}


	public void setMsgText(String msgText) {
		// Example: with contentType still at its default 0, any string is stored raw as text.
		// After setContentType(CONTENT_TYPE_IMAGE), the same call parses the string into msgObj
		// instead, and a string that cannot be parsed leaves msgObj as it was.
		switch(this.contentType){
			case CONTENT_TYPE_TXT:
				this.msgText = msgText;
				break;
			case CONTENT_TYPE_AUDIO:
			case CONTENT_TYPE_IMAGE: {
				IJsonObj jo = HttpMsgUtils.getObjByTag(this.msgType, this.contentType, msgText);
				if(jo != null){
					this.setMsgObj(jo);
				}
			}
			break;
			case CONTENT_TYPE_NEW_DIRECT: {
				// Direct content keeps the parsed object as msgObj and copies its content into
				// mDirectMsgText; msgText stays unchanged.
				IJsonObj json = HttpMsgUtils.getObjByTag(this.msgType, this.contentType, msgText);
				if(json != null){
					setMsgObj(json);
					// For direct content the tag lookup must return a AlravanDirectMsg, or this
					// cast throws ClassCastException.
					AlravanDirectMsg msg = (AlravanDirectMsg) HttpMsgUtils.getObjByTag(this.msgType, this.contentType, msgText);
					setDirectMsgText(msg.getContent());
				}
			}
			break;
			// Every other content type, including the system and notice types, keeps the raw
			// string.
			default:
				this.msgText = msgText;
		}
	}


	public int getContentType() {
		return contentType;
	}


	public void setContentType(int contentType) {
		this.contentType = contentType;
	}


	public String getLocalFilePath() {
		return localFilePath;
	}


	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}


	public String getSysTag() {
		return sysTag;
	}


	public void setSysTag(String sysTag) {
		this.sysTag = sysTag;
	}


	public long getOriginalTime() {
		return originalTime;
	}


	public void setOriginalTime(long originalTime) {
		this.originalTime = originalTime;
	}

	public void setJsonText(String jsonText){
		JsonText = jsonText;
	}
	
	/**
	 * Compares flag with SENDER (2); RECEIVER is 1, and any other value makes both checks false.
	 */
	public boolean isSender(){
		return (this.flag == SENDER);
	}
	
	public boolean isReceiver(){
		return (this.flag ==  RECEIVER);
	}

	public static int getMsgTypeNumber() {
		return 7;
	}

	/**
	 * Set only through setJsonText; when non-null it overrides the JSON of msgObj.
	 */
	private String JsonText;
	
	public static final int RECEIVER = 1;
	public static final int SENDER = 2;
	
	public static String getVERInfo(){
		return "$Date$,$Author$,$Revision$";
	}

	@Override
	public String toString() {
		return "AlravanMsg [id=" + msgID + "]\n";
	}

	private String mDirectMsgText;

	public String getDirectMsgText() {
		return mDirectMsgText;
	}

	public void setDirectMsgText(String text) {
		this.mDirectMsgText = text;
	}
	
}

/*
 * Produces "time bubble" chat messages from a process-wide singleton, at most one per conversation
 * id per local day. getTimeMessageModel records an id_midnight key for each bubble it makes and
 * builds a bubble only for a key not yet seen. buildTimeMessageModel fills an AlravanMsg with the
 * time content type and a label from getTimeString. release clears the record, so bubbles appear
 * again.
 */
package com.lanratix.util;

import android.content.Context;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 消息辅助类
 * 
 */
public class MessageHelper {

	private static MessageHelper helper;
	/**
	 * Keys already given a bubble; the list grows until release and is searched linearly.
	 */
	private ArrayList<String> times = new ArrayList<String>();
	private Context ctx = App.getInstance().getApplicationContext();

	private MessageHelper() {
	}

	public static synchronized MessageHelper getInstance() {
		if (helper == null) {
			helper = new MessageHelper();
		}

		return helper;
	}

	/**
	 * 返回时间气泡信息
	 */
	public AlravanMsg getTimeMessageModel(long time, String id) {
		// 按 id 和本地化时间戳当天0点记录已生成过时间气泡的日期
		int count = 0;
		AlravanMsg chatTime = null;
		long zero = DateTimeUtil.getZero(time);
		// For example, id "42" with any time on a day whose midnight is Z gives the key "42_Z", so
		// later messages that day get null.
		String index = id + "_" + zero;
		if (!times.contains(index)) {
			times.add(index);
			chatTime = buildTimeMessageModel(time);
		} else {
			// 如果已经加入过，再判断: count stays 0, so a day already recorded gets no second bubble
			if (count != 0) {
				chatTime = buildTimeMessageModel(time);
			} 
		}

		return chatTime;
	}

	private AlravanMsg buildTimeMessageModel(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		LogUtil.d("MessageModelHelper", "build time bubble  this time : " + sdf.format(new Date(time))
				);
		AlravanMsg chat = new AlravanMsg();
		chat.setContentType(AlravanMsg.CONTENT_TYPE_TIME);
		// The msg ID is the day's midnight, so all bubbles for the same day share an ID.
		chat.setMsgID(DateTimeUtil.getZero(time));
		chat.setMsgText(getTimeString(time));
		chat.setCreateTime(time);
		chat.setOriginalTime(time);
		return chat;
	}

	/**
	 * Replaces "#1" in R.string.time_display. A time after today's midnight reads as today, and
	 * one within the 86400000 ms (24 h) before it reads as yesterday. An exact midnight falls
	 * through to the weekday or date branch. An earlier time this week shows the weekday; anything
	 * before this Monday shows a full date.
	 */
	private String getTimeString(long time) {
		long today = DateTimeUtil.getZero(System.currentTimeMillis());
		String display = ctx.getString(R.string.time_display);
		if (time > today) {// 今天
			String todayStr = ctx.getString(R.string.today);
			display = display.replace("#1", todayStr);
		} else if (time < today && time > today - 86400000L) { // 昨天
			String yesterday = ctx.getString(R.string.yestoday);
			display = display.replace("#1", yesterday);
		} else {
			long monday = DateTimeUtil.getMondayOFWeek();
			if (time > monday) {// 本星期内
				String week = DateTimeUtil.formatWeeks(time);
				display = display.replace("#1", week);
			} else { // 本星期之前
				String date = DateTimeUtil.time2String(time);
				display = display.replace("#1", date);
			}
		}

		return display;
	}

	/**
	 * 释放
	 */
	public void release() {
		// After clearing, the next call for any id and day builds a bubble again.
		times.clear();
	}
}

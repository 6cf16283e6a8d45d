package com.lanratix.util;

 /**
  * The constants are in the nested class, read as TalkingDataEventID.EventType.X.
  */
 public class TalkingDataEventID {

 
//事件类型,如 按住说话和按住重录 等
 public class EventType {
	 // 按住说话
	 public static final String EventType_PRESS_TO_SAY  = "按住说话";
	 // 按住重录
	 public static final String EventType_PRESS_TO_RESAY  =  "按住重录";
	
 }
}

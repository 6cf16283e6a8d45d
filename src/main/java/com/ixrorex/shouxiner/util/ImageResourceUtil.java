/*
 * Maps a user type and icon level to a VIP badge, as a drawable id, an icon-font string or a color
 * id. Type 0 depends on the level: level 0 gets no badge and level 1 gets the parent badge. Types
 * 1 and 2 ignore the level. Any other type gets 0 from getVIPResource, an empty string from
 * getVIPText, or the default color from getVIPTextColor.
 */
package com.ixrorex.shouxiner.util;

import com.ixrorex.shouxiner.R;

public class ImageResourceUtil {
	
	/**
	 * 获取V图标的资源id，无图标时返回0
	 */
	public static int getVIPResource(int userType,int iconLevel){
		switch(userType){
		case 0://家长
			switch(iconLevel){
			case 0:
				return 0;
			case 1:
				return R.drawable.parent_vip_level1;
			}
			// Reached for type 0 with a level other than 0 or 1, which then gets no badge.
			break;
		case 1:
			return R.drawable.teacher_vip_level1;
		case 2:// svip
			return R.drawable.teacher_vip_level2;
		}
		
		return 0;
	}
	
	public static String getVIPText(int userType,int iconLevel){
		switch(userType){
		case 0://家长
			switch(iconLevel){
			case 0:
				return "";
			case 1:
				return "\ue90d";
			}
			break;
		case 1://授课老师
			return "\ue90d";
			
		case 2://svip老师
			return "\ue90c";
			
		}
		
		return "";
	}
	
	public static int getVIPTextColor(int userType,int iconLevel){
		switch(userType){
		case 0://家长
			switch(iconLevel){
			case 0:
				return R.color.default_vip;
			case 1:
				return R.color.parent_vip;
			}
			break;
		case 1:
			return R.color.teacher_vip;
		case 2:// svip
			return R.color.svip;
		default:
			return R.color.default_vip;
		}
		
		return R.color.default_vip;
	}
	
}

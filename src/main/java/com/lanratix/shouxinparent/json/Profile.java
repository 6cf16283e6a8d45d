/*
 * Entity holding a user's profile as read from JSON: numeric codes, text details, audio paths and
 * lengths, photo paths, praise entries, and a nested DemondAnother and Link. The URL getters turn
 * stored relative paths into absolute ones by prefixing the media host. They differ in how they
 * treat null, empty or already absolute values, so choose the getter by the input it must handle.
 */
package com.lanratix.shouxinparent.json;

import android.text.TextUtils;

import java.util.List;

/**
 *	数放用户基本信息和全面资料 及 原个人简介 
 */
public class Profile extends Entity {



	public int authlevel;//18         0未注册/1已认证手机号/2全资料已填写/3文件资料填完/4体能权限认证/5详细验证
	
	
	
	public int height;//180       身高
	public int incoming;//5    收入  
	public int edu;//4     学历
	public String university;//清华大学      毕业院校 
	public String company;//阿里巴巴       工作单位
	public int trade;//11    所属行业以后统一从stringTable抽取，暂不理会
	public int marriage;//1       婚姻情况
	public String tags;// [future格式]
	public DemondAnother qualification;//择偶条件
	public Double lon;//精度
	public Double lat;//纬度
	public int house;//1                是否有房
	
	
	
	//------------------------
	
	public String audio1;//用于标示音频的存储地址
	public Integer audio1_len;//用于标示音频的播放时间
	public String audio2;
	public Integer audio2_len;

	public String biography;//简介
	public String createtime;//"2012-11-29 16:11:17" //第一次提交时间
	public String nickname;//NickA    //[用来查错的，等下要去掉]
	public String birthday;//  //生日
	public String icon;//[本人的icon]
	public Integer city;//2      历史遗留问题，以后统一再抽成转码后的int后中文
	public Integer hometown;//2            历史遗留问题，以后统一再抽成转码后的int后中文·
	public String jid;
	public String lasttime;//"2012-12-25 17:27:25"// [基本资料，文字，赞列表被刷都刷新]
	public List<ZanTag> praise_list;
	public int praise_total;
	public String[] photos;//照片路径指针
	public int gender;//0         用户性别
	public Link link;//和我的关系链（间接度、第一个中间人、来源）
	
	
	/**
	 * Returns a fixed city name no matter what the city field holds; getHometown does the same for
	 * hometown.
	 */
	public String getCity(){
		return "北京";
	}
	public String getHometown(){
		return "北京";
	}
	/**
	 * A null or empty audio1 is returned as is; any other value gets the host prefix, even when it
	 * is already absolute.
	 */
	public String getAudio1Url(){
		return TextUtils.isEmpty(audio1)?audio1 : "http://file.media.example" + audio1;
	}
	public String getAudio2Url(){
		return TextUtils.isEmpty(audio2)?audio2 : "http://file.media.example" + audio2;
	}
	/**
	 * 获取icons
	 * @return
	 *
	 */
	public String[] getIconsUrl(){
		// Index 0 is always the icon, prefixed even when it is null, and the photos follow in
		// order. Example: two photo paths give a three-element array whose icons[2] is the
		// prefixed photos[1].
		String head = "http://file.media.example"+icon;
		String[] icons = null;
		if(photos == null)
			icons = new String[]{head};
		else{
			int size = photos.length+1;
			icons = new String[size];
			icons[0] = head;
			for(int i=1;i<size;i++){
				icons[i] = "http://file.media.example"+photos[i-1];
			}
		}
		return icons;
	}
	
	/**
	 * Leaves null, empty or http-prefixed icons unchanged and prefixes everything else, so values
	 * that are already full URLs are not prefixed twice.
	 */
	public String getIconUrl(){
		return TextUtils.isEmpty(icon)||icon.startsWith("http")?icon:"http://file.media.example"+icon;
	}
}

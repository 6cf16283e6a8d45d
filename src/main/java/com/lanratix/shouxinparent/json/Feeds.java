/*
 * Holds one entry of user id, nickname, icon path, typeid and creation time, with getters and
 * setters. isFeedComplete reports whether every field is set. hashCode and equals dereference uid,
 * typeid and createtime, and equals also dereferences nickname, without null checks, so both need
 * complete entries.
 */
package com.lanratix.shouxinparent.json;

import java.io.Serializable;

/**
 * 
 * 赞和看的返回信息
 */
public class Feeds extends Entity implements Serializable
{
	private Long uid; // 点赞的人
	private String nickname; // 点赞的人昵称
	private String icon; // 点赞的人图像
	private Long typeid;
	private String createtime;

	public Long getUid()
	{
		return uid;
	}

	public void setUid( Long uid )
	{
		this.uid = uid;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname( String nickname )
	{
		this.nickname = nickname;
	}

	/**
	 * Prepends the media host prefix on every call, even when the stored value is null or already
	 * absolute.
	 */
	public String getIcon()
	{
		return "http://file.media.example" + icon;
	}

	public void setIcon( String icon )
	{
		this.icon = icon;
	}

	public Long getTypeid()
	{
		return typeid;
	}

	public void setTypeid( Long typeid )
	{
		this.typeid = typeid;
	}

	public String getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime( String createtime )
	{
		this.createtime = createtime;
	}
	
	/**
	 * True only when all five fields, icon included, are non-null.
	 */
	public boolean isFeedComplete() {
		boolean result = false;
		if (uid != null && nickname != null && icon != null && typeid != null && createtime != null) {
			result = true;
		}
		return result;
	}
	
	@Override
	public int hashCode()
	{
		
		// Sums three hashes, with overflow wrapping; nickname is left out, which fits equals
		// because equal entries always share uid, typeid and createtime.
		int result = uid.hashCode() + typeid.hashCode() + createtime.hashCode();
		return result;
	}
	
	/**
	 * Matches on uid, nickname, typeid and createtime. icon is ignored, so two entries differing
	 * only in icon are equal.
	 */
	@Override
	public boolean equals( Object o )
	{
		boolean result = false;
		if( this == o ) { result = true; }
		else if( o != null && o instanceof Feeds ) {
			Feeds input = ( Feeds )o;
			boolean uidMatch = uid.longValue() == input.getUid().longValue() ? true : false;
			boolean nicknameMatch = nickname.equals( input.getNickname() );
			boolean typeidMatch = typeid.longValue() == input.getTypeid().longValue() ? true : false;
			boolean createtimeMatch = createtime.equals( input.getCreatetime() );
			if( uidMatch && nicknameMatch && typeidMatch && createtimeMatch ) {
				result = true;
			}
		}
		return result;
	}
}

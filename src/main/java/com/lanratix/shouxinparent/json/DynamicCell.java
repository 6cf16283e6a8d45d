/*
 * Holds one activity entry (user id, nickname, icon path, feed type, feed text and creation time)
 * with getters and setters. isDynamicComplete reports whether the fields read by hashCode and
 * equals are all set. Both methods dereference uid, feedtype and createtime without null checks,
 * and equals also dereferences nickname, so they need complete cells on both sides. equals
 * compares feedinfo only when the feed type is 1.
 */
package com.lanratix.shouxinparent.json;

import java.io.Serializable;

public class DynamicCell extends Entity implements Serializable
{

	/**
	 * Feed type codes compared by longValue; equals checks feedinfo only for type 1.
	 */
	public static final Long DYNAMIC_TYPE_ALL = new Long( 0 );
	public static final Long DYNAMIC_TYPE_ZAN = new Long( 1 );
	public static final Long DYNAMIC_TYPE_KAN = new Long( 2 );
	/**
	 * 那些 给  我 点赞
	 * feedinfo = “爱音 你”
	 * feedtype = 1
	 */
	private Long uid; // 点赞的人
	private String createtime;
	private String nickname; // 点赞的人昵称
	private String icon; // 点赞的人图像
	private Integer feedtype;
	private String feedinfo;

	public Long getUid()
	{
		return uid;
	}

	public void setUid( Long uid )
	{
		this.uid = uid;
	}

	public String getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime( String createtime )
	{
		this.createtime = createtime;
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
	 * Prepends the media host prefix on every call; the field itself keeps the raw path that the
	 * setter stored.
	 */
	public String getIcon()
	{
		return "http://file.media.example" + icon;
	}

	public void setIcon( String icon )
	{
		this.icon = icon;
	}

	public Integer getFeedtype()
	{
		return feedtype;
	}

	public void setFeedtype( Integer feedtype )
	{
		this.feedtype = feedtype;
	}

	public String getFeedinfo()
	{
		return feedinfo;
	}

	public void setFeedinfo( String feedinfo )
	{
		this.feedinfo = feedinfo;
	}
	
	/**
	 * True only when uid, nickname, icon, feedtype and createtime are all non-null; feedinfo may
	 * be null.
	 */
	public boolean isDynamicComplete() {
		boolean result = false;
		if (uid != null && nickname != null && icon != null && feedtype != null && createtime != null) {
			result = true;
		}
		return result;
	}
	
	@Override
	public int hashCode()
	{
		
		// Adds the three hashes, and int overflow simply wraps. Leaving out nickname and feedinfo
		// stays consistent with equals, because equal cells always match on uid, feedtype and
		// createtime.
		int result = uid.hashCode() + feedtype.hashCode() + createtime.hashCode();
		return result;
	}
	
	/**
	 * instanceof accepts subclasses too. Fields are read through the input's getters, so both
	 * cells need non-null uid, nickname, feedtype and createtime.
	 */
	@Override
	public boolean equals( Object o )
	{
		boolean result = false;
		if( this == o ) {
			result = true;
		} else if( o != null && o instanceof DynamicCell ) {
			DynamicCell input = ( DynamicCell )o;
			boolean uidMatch = uid.longValue() == input.getUid().longValue() ? true : false;
			boolean nicknameMatch = nickname.equals( input.getNickname() );
			boolean feedtypeMatch = feedtype.longValue() == input.getFeedtype().longValue() ? true : false;
			boolean createtimeMatch = createtime.equals( input.getCreatetime() );
			// Example: two cells with the same uid, nickname, createtime and feedtype 2 but
			// different feedinfo are equal; with feedtype 1 they are not. Two null feedinfo values
			// count as a match.
			if( feedtype.longValue() == DYNAMIC_TYPE_ZAN.longValue() ) {
				boolean feedinfoMatch = feedinfo == null ? input.getFeedinfo() == null : feedinfo.equals( input.getFeedinfo() );
				if( uidMatch && nicknameMatch && feedtypeMatch && createtimeMatch && feedinfoMatch ) {
					result = true;
				} else {
					result = false;
				}
			} else {
				if( uidMatch && nicknameMatch && feedtypeMatch && createtimeMatch ) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}
}

/*
 * Answer to a question, with sender aliased to author and time to createTs.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class QuestionAnswer implements IJsonModel, Serializable {
	public long id;
	
	@JsonAlias("author")
	public UserBase sender;
	
	@JsonAlias("createTs")
	public long time;
	
	public UserBase replyto;
	public boolean isAgree;
	public int agreeCount;
	public String content;
	public QuestionInfo questionInfo;
	
	@JsonAlias("agreeUsers")
	@JsonList(itemType = User.class)
	public List<User> agreeUsers;
	
	/**
	 * Holds only the id and title of the answered question.
	 */
	public static class QuestionInfo implements IJsonModel, Serializable {
		public long id;
		public String title;
	}
}

/*
 * Maps a string key to a newly constructed DAO implementation, so callers can get a data-access
 * object by name without naming its class. Each call builds a fresh instance, and a name that
 * matches no constant, or null, yields null. The message key maps to MessageDaoImpl and the
 * group-message key maps to GroupMessageDaoImpl.
 */
package com.lanratix.shouxinparent.dao.impl;

import com.lanratix.shouxinparent.dao.DAO;

public class DaoFactory {
	public static final String ALRAVAN_CIRCLE_DAO_IMPL = "alravan_circle_dao_impl";
	public static final String ALRAVAN_TOPIC_DAO_IMPL = "alravan_topic_dao_impl";
	public static final String ALRAVAN_COMMENT_DAO_IMPL = "alravan_comment_dao_impl";
	public static final String ALRAVAN_COMMENT_MESSAGE_DAO_IMPL = "alravan_comment_message_dao_impl"; 
	public static final String ALRAVAN_ATTACH_DAO_IMPL = "alravan_attach_dao_impl";
	public static final String ALRAVAN_PROVINCE_DAO_IMPL = "alravan_province_dao_impl";
	public static final String ALRAVAN_CITY_DAO_IMPL = "alravan_city_dao_impl";
	
	public static final String ALRAVAN_MSG_DAO_IMPL = "alravan_msg_dao_impl";	
	public static final String ALRAVAN_GROUP_MSG_DAO_IMPL = "alravan_group_msg_dao_impl";	
	public static final String ALRAVAN_SESSION_DAO_IMPL = "alravan_session_dao_impl";	
	public static final String ALRAVAN_DIRECT_SESSION_DAO_IMPL = "alravan_direct_session_dao_impl";
	
	public static final String ALRAVAN_MESSAGE_GROUP_DAO_IMPL = "alravan_message_group_dao_impl";
	public static final String ALRAVAN_MESSAGE_GROUP_MEMBER_DAO_IMPL = "alravan_message_group_member_dao_impl";
	
	public static final String ALRAVAN_USER_INFO_DAO_IMPL = "alravan_user_info_dao_impl";	
	/**
	 * The ternary chain tests the keys in order and the first match wins. Because the constants
	 * are all distinct, the order does not change the result. Calling equals on the constant means
	 * a null name does not throw; it falls through to null. The return type is a wildcard DAO, so
	 * callers must cast to the concrete DAO interface they expect.
	 */
	public static DAO<?, ?, ?> createDaoImpl(String daoImplName) {
		return ALRAVAN_MSG_DAO_IMPL.equals(daoImplName) ? new MessageDaoImpl() : 
			ALRAVAN_SESSION_DAO_IMPL.equals(daoImplName) ? new SessionDaoImpl() :
				ALRAVAN_DIRECT_SESSION_DAO_IMPL.equals(daoImplName) ? new DirectSessionDaoImpl() :
			ALRAVAN_PROVINCE_DAO_IMPL.equals(daoImplName) ? new ProvinceDaoImpl() : 
				ALRAVAN_CITY_DAO_IMPL.equals(daoImplName) ? new CityDaoImpl() : 
					ALRAVAN_MESSAGE_GROUP_DAO_IMPL.equals(daoImplName) ? new GroupDaoImpl() : 
						ALRAVAN_MESSAGE_GROUP_MEMBER_DAO_IMPL.equals(daoImplName) ? new GroupMemberDaoImpl() : 
							ALRAVAN_CIRCLE_DAO_IMPL.equals(daoImplName) ? new CircleDaoImpl() : 
								ALRAVAN_TOPIC_DAO_IMPL.equals(daoImplName) ? new TopicDaoImpl() : 
									ALRAVAN_COMMENT_DAO_IMPL.equals(daoImplName) ? new CommentDaoImpl() : 
										ALRAVAN_COMMENT_MESSAGE_DAO_IMPL.equals(daoImplName) ? new CommentMessageDaoImpl() : 
											ALRAVAN_ATTACH_DAO_IMPL.equals(daoImplName) ? new AttachDaoImpl() : 
												ALRAVAN_GROUP_MSG_DAO_IMPL.equals(daoImplName) ? new GroupMessageDaoImpl() : 
													ALRAVAN_USER_INFO_DAO_IMPL.equals(daoImplName) ? new UserInfoDaoImpl() : 
														
				null;
	}
}

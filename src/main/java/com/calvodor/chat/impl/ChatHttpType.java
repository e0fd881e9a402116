/*
 * Assigns each chat request kind a distinct int code by drawing consecutive values from the
 * counter base inherited from Type, read and advanced once per constant. Static fields initialize
 * in declaration order, so the codes follow the order below; inserting or moving a constant
 * renumbers all later ones, which matters because HttpCacheSend stores these codes in its database
 * rows and reads them back.
 */
package com.calvodor.chat.impl;

import com.calvodor.sdkbase.Type;

/**
 * 信令请求类型
 */
public class ChatHttpType extends Type {

	/** 发送消息 **/
	public static final int SEND_MMS = base.getAndIncrement();
	public static final int SEND_MESSAGE = base.getAndIncrement();
	public static final int SEND_GROUP_MMS = base.getAndIncrement();
	public static final int SEND_GROUP_MESSAGE = base.getAndIncrement();
	
	/** 多媒体消息下载 **/
	public static final int MMS_DOWN_THUMBIMG = base.getAndIncrement();
    /**
     * Gets its own code even though its URL equals the thumbnail one.
     */
    public static final int MMS_DOWN_ATTACH = base.getAndIncrement();
    
    /** 多媒体消息撤回 */
	public static final int MMS_REVOKE = base.getAndIncrement();

	/** 群组相关业务 **/
	public static final int GET_ALL_GROUPS_INFO = base.getAndIncrement();
	public static final int GET_MY_GROUPS = base.getAndIncrement();
	public static final int GET_GROUP_INFO = base.getAndIncrement();
	public static final int GET_GROUP_USERS = base.getAndIncrement();
	public static final int APPLY_GROUP = base.getAndIncrement();
	public static final int MODIFY_GROUP_INFO = base.getAndIncrement();
	public static final int MODIFY_GROUP_INVITE_AUTH = base.getAndIncrement();
	public static final int INVITE_USERS_TO_GROUP = base.getAndIncrement();
	public static final int QUIT_GROUP = base.getAndIncrement();
	public static final int KICK_USER_FROM_GROUP = base.getAndIncrement();
	public static final int TRANSFER_GROUP = base.getAndIncrement();
	
	/** 群消息免打扰 */
	public static final int MASK_MSG_REMIND = base.getAndIncrement();
	/**
	 * Each getAndIncrement returns the current counter value and then advances it, so these three
	 * receive consecutive codes.
	 */
	public static final int SET_MSG_REMIND = base.getAndIncrement();
	public static final int GET_MSG_REMIND = base.getAndIncrement();
	
	/** MPNS push消息 */
	public static final int PUSH_MESSAGE = base.getAndIncrement();

	/** 查询历史消息 **/
	public static final int QUERY_HISTORY_MESSAGE = base.getAndIncrement();
}

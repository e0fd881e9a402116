/*
 * Collects the relative endpoint paths of the chat server's HTTP API as string constants, each
 * made by appending a ".do" action name to the shared version prefix in API_PATH; the paths carry
 * no host.
 */
package com.calvodor.chat.impl;

/**
 * 信令相关的业务方法api接口
 */
public interface ChatHttpApi {
	
	/**
	 * Interface fields are implicitly public static final, and every path below is built from this
	 * prefix, so changing it moves all endpoints at once; for example APPLY_GROUP_URL evaluates to
	 * "/3.0/createGroup.do".
	 */
	String API_PATH = "/3.0/";
	
	/**
	 * 群组相关业务api地址
	 */
    String APPLY_GROUP_URL = API_PATH + "createGroup.do";                // 创建群组
    String MODIFY_GROUP_INFO_URL = API_PATH + "updateGroupInfo.do";      // 修改群组信息
    String MODIFY_GROUP_INVITE_AUTH_URL = API_PATH + "operatorGroupAuthority.do"; // 修改群组邀请权限
    String GET_ALL_GROUPS_INFO_URL = API_PATH + "getAllGroupsInfo.do";   // 获取群组列表
    String GET_GROUP_INFO_URL = API_PATH + "getGroupInfo.do";            // 获取群组信息
    String GET_GROUP_USERS_URL = API_PATH + "getGroupMemberInfo.do"; // 获取群组用户
    String GET_MY_GROUPS_URL = API_PATH + "getMyGroups.do";              // 获取我所在的群组列表
    String QUIT_GROUP_URL = API_PATH + "leaveGroup.do";                  // 退出群组
    String KICK_USER_FROM_GROUP_URL = API_PATH + "kickFromGroup.do";     // 删除群组成员
    String INVITE_USERS_TO_GROUP_URL = API_PATH + "inviteGroup.do";      // 群组邀请用户
    String TRANSFER_GROUP_URL = API_PATH + "transferGroup.do";           // 转让群主
    
    /**
     * 群消息免打扰相关业务api地址
     */
    String MASK_MSG_REMIND_URL = API_PATH + "maskMsgRemind.do";
    String SET_MSG_REMIND_URL = API_PATH + "setMsgRemind.do";
    String GET_MSG_REMIND_URL = API_PATH + "getMsgRemind.do";
    
    /**
     * 消息相关业务api地址
     */
    String SEND_MESSAGE_URL = API_PATH + "sendMessage.do";
    String SEND_MMS_URL = API_PATH + "sendMms.do";
    String SEND_GROUP_MESSAGE_URL = API_PATH + "sendGroupMessage.do";
    String SEND_GROUP_MMS_URL = API_PATH + "sendGroupMms.do";
    
    /**
     * push消息相关业务api地址
     */
    String PUSH_MESSAGE = API_PATH + "pushMessage.do";

    /**
	 * 多媒体消息下载api地址
	 */
    String MMS_DOWN_THUMBIMG_URL = API_PATH + "getMms.do";
    /**
     * Same value as MMS_DOWN_THUMBIMG_URL, both "/3.0/getMms.do", so the path alone does not tell
     * a thumbnail download from an attachment download.
     */
    String MMS_DOWN_ATTACH_URL = API_PATH + "getMms.do";
    
    /**
	 * 撤回多媒体消息api地址
	 */
    String MMS_REVOKE_URL = API_PATH + "revokeMessage.do";
    
    /**
	 * 历史消息相关api
	 */
    String QUERY_HISTORY_MESSAGE = API_PATH + "getHisMessage.do";
}

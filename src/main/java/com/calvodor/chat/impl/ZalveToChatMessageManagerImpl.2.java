package com.calvodor.chat.impl;
import android.text.TextUtils;
import com.calvodor.chat.AudioMessage;
import com.calvodor.chat.CustomMessage;
import com.calvodor.chat.FileMessage;
import com.calvodor.chat.GroupChat;
import com.calvodor.chat.ImageMessage;
import com.calvodor.chat.ZalveToChatBaseChat;
import com.calvodor.chat.ZalveToChatBaseMessage;
import com.calvodor.chat.ZalveToChatMessageManager;
import com.calvodor.chat.TextMessage;
import com.calvodor.chat.TipMessage;
import com.calvodor.chat.VideoMessage;
import com.calvodor.chat.entity.GMG;
import com.calvodor.chat.entity.MMS;
import com.calvodor.chat.entity.ODR;
import com.calvodor.chat.interfaces.ZalveToChatContactCallBack;
import com.calvodor.chat.interfaces.ZalveToChatRequestCallBack;
import com.calvodor.chat.util.ChatUtils;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

// Excerpt of the message manager: it shows the group-chat creation, message building,
// and chat/message deletion members. It uses the following members declared elsewhere:
//   private void syncGroupUsers(String groupId)
//   public int getMaxNumOfGroupUsers()
//   public boolean isBaseSDKInit()
public class ZalveToChatMessageManagerImpl extends ZalveToChatMessageManager{
	public static final String TAG;
	public ChatDao mChatDao;
	public ZalveToChatContactCallBack mContactListener;
	
	// 兼容其他平台消息
	public ZalveToChatBaseMessage buildReceivedGMG(GMG gmg) {
		ZalveToChatBaseMessage aBaseMsg = null;
		if (null == gmg) {
			return null;
		}

		// Any msgType other than these six yields null, and the caller gets null just as for a
		// null input.
		if ("TEXT".equals(gmg.msgType)) {
			aBaseMsg = TextMessage.buildReceivedMsg(gmg.groupId, gmg.sender,gmg.msgSerialNum, gmg.content, gmg.atUser, gmg.time);
		} else if ("IMAGE".equals(gmg.msgType)) {
			aBaseMsg = ImageMessage.buildReceivedMsg(gmg.groupId, gmg.sender, gmg.msgSerialNum, gmg.fileId, gmg.fileName, gmg.fileSize, gmg.time, gmg.imgWidth, gmg.imgHeight);
		} else if ("AUDIO".equals(gmg.msgType)) {
			aBaseMsg = AudioMessage.buildReceivedMsg(gmg.groupId, gmg.sender, gmg.msgSerialNum, gmg.fileId, gmg.fileName, gmg.fileSize, gmg.duration, gmg.time);
		} else if ("VIDEO".equals(gmg.msgType)) {
			aBaseMsg = VideoMessage.buildReceivedMsg(gmg.groupId,gmg.sender,gmg.msgSerialNum,gmg.fileId, gmg.thumbFileId,gmg.fileName, gmg.fileSize, gmg.duration , gmg.time);
		} else if ("FILE".equals(gmg.msgType)) {
			aBaseMsg = FileMessage.buildReceivedMsg(gmg.groupId, gmg.sender, gmg.msgSerialNum, gmg.fileId, gmg.fileName,gmg.fileSize, gmg.time);
		} else if ("CUSTOM".equals(gmg.msgType)) {
			aBaseMsg = CustomMessage.buildReceivedMsg(gmg.groupId, gmg.sender,gmg.msgSerialNum, gmg.content, gmg.time);
		}
		
		if(null != aBaseMsg){
			aBaseMsg.sl = gmg.sl;
			aBaseMsg.mChatType = "GROUP";
			// The created time is the local arrival time, separate from the server time given by
			// gmg.time.
			aBaseMsg.mCreatedTime = System.currentTimeMillis();
			
			aBaseMsg.mExtension = gmg.extension;
			aBaseMsg.setmMsgSummary(gmg.msgSummary);
		}
		
		return aBaseMsg;
	}
	
	public ZalveToChatBaseMessage buildReceivedMMS(MMS mms) {
		ZalveToChatBaseMessage aBaseMsg = null;
		if (null == mms) {
			return null;
		}

		if ("TEXT".equals(mms.msgType)) {
			// For a single chat the sender's account doubles as the chat id, and there is no
			// @-list, so an empty string is passed.
			aBaseMsg = TextMessage.buildReceivedMsg(mms.sender, mms.sender,mms.msgSerialNum, mms.content, "", mms.time);
		} else if ("IMAGE".equals(mms.msgType)) {
			aBaseMsg = ImageMessage.buildReceivedMsg(mms.sender, mms.sender, mms.msgSerialNum, mms.fileId, mms.fileName, mms.fileSize, mms.time, mms.imgWidth, mms.imgHeight);
		} else if ("AUDIO".equals(mms.msgType)) {
			aBaseMsg = AudioMessage.buildReceivedMsg(mms.sender, mms.sender, mms.msgSerialNum, mms.fileId, mms.fileName, mms.fileSize, mms.duration, mms.time);
		} else if ("VIDEO".equals(mms.msgType)) {
			aBaseMsg = VideoMessage.buildReceivedMsg(mms.sender,mms.sender,mms.msgSerialNum,mms.fileId, mms.thumbFileId,mms.fileName, mms.fileSize, mms.duration , mms.time);
		} else if ("FILE".equals(mms.msgType)) {
			aBaseMsg = FileMessage.buildReceivedMsg(mms.sender, mms.sender, mms.msgSerialNum, mms.fileId, mms.fileName,mms.fileSize, mms.time);
		} else if ("CUSTOM".equals(mms.msgType)) {
			aBaseMsg = CustomMessage.buildReceivedMsg(mms.sender, mms.sender,mms.msgSerialNum, mms.content, mms.time);
		}
		
		if (null != aBaseMsg) {
			// 表示是自己在其他设备上发送的消息，对方是mms.dest
			if (mms.sender.equals(ZalveTo.getUserName())) {
				aBaseMsg.mChatId = mms.dest;
				aBaseMsg.mDirection = ZalveToChatBaseMessage.MSG_DIRECTION.SEND;
				aBaseMsg.setStatus(ZalveToChatBaseMessage.MSG_STATUS.SEND_SENDED);
			}
			
			aBaseMsg.sl = mms.sl;
			aBaseMsg.mChatType = "SINGLE";
			aBaseMsg.mCreatedTime = System.currentTimeMillis();
			
			aBaseMsg.mExtension = mms.extension;
			aBaseMsg.setmMsgSummary(mms.msgSummary);
		}

		return aBaseMsg;
	}
	
	/**
	 * 创建人入群消息。
	 * @param chatId
	 * @param inviter 邀请人
	 * @param usersAccount 新人用户账号列表
	 * @param receivedTime
	 * @return
	 */
	public ZalveToChatBaseMessage createJoinEventMsg(String chatId, String inviter, List<String> usersAccount, long receivedTime) {
		Map<String, String> contacts2Map = new HashMap<String, String>();
		
		if (null != mContactListener) {
			// 获取联系人信息
			List<String> contacts = new ArrayList<String>();
			contacts.add(inviter);
			contacts.addAll(usersAccount);
			
			Map<String, String> contactsMap = mContactListener.getContactNames(contacts);
			
			if (null != contactsMap && contactsMap.size() > 0) {
				for (String key : contactsMap.keySet()) {
					// Names are keyed by the lowercased account so later lookups match regardless
					// of the case the listener returned.
					contacts2Map.put(key.toLowerCase(Locale.US), contactsMap.get(key));
				}
			}
		}

		// 拼接提示
		String userName = ZalveTo.getUserName();
		StringBuffer msgAlert = new StringBuffer();
		// Case is ignored for the inviter here, but contains() below is case-sensitive, so the
		// current user in different case lands in the third branch.
		if (inviter.equalsIgnoreCase(userName)) {
			// 您 邀请 XX,XX,X 加入了群聊
			msgAlert.append("您邀请 ");
			msgAlert.append(ChatUtils.assembleContactNames(usersAccount, contacts2Map));
			msgAlert.append(" 加入了群聊");
		} else if (usersAccount.contains(userName)) {
			// XX 邀请您,XXX, XXX 加入了群聊
			usersAccount.remove(userName);
			msgAlert.append(ChatUtils.getContactName(inviter, contacts2Map));
			msgAlert.append(" 邀请您");
			if (usersAccount.size() > 0) {
				msgAlert.append(",");
				msgAlert.append(ChatUtils.assembleContactNames(usersAccount, contacts2Map));
			}
			msgAlert.append(" 加入了群聊");
		} else {
			// xx 邀请 xxx ，xxx 加入了群聊
			msgAlert.append(ChatUtils.getContactName(inviter, contacts2Map));
			msgAlert.append(" 邀请 ");
			msgAlert.append(ChatUtils.assembleContactNames(usersAccount, contacts2Map));
			msgAlert.append(" 加入了群聊");
		}

		ZalveToChatBaseMessage msg = TipMessage.buildMsg(chatId, msgAlert.toString(), receivedTime);
		msg.mExtension = "JOIN_EVENT";
		return msg;
	}
	
	/**
	 * 生成离开群聊消息。
	 * @param evtId 事件ID
	 * @param chatId 群聊ID
	 * @param userName 退群用户account
	 * @param receivedTime 消息接收时间
	 * @return
	 */
	public ZalveToChatBaseMessage createLeaveEventMsg(int evtId, String chatId, String userName, long receivedTime) {
		String contact_name = null;
		if (null != mContactListener) {
			contact_name = mContactListener.getContactName(userName);
		}

		String msgAlert = null;
		if (2 == evtId) {
			msgAlert = " 被请出群";
		} else {
			msgAlert = " 退出群聊";
		}

		// Falls back to the raw account when no listener is set or it returns an empty name.
		ZalveToChatBaseMessage msg = TipMessage.buildMsg(chatId, (TextUtils.isEmpty(contact_name) ? userName : contact_name) + msgAlert, receivedTime);
		// 2 表示被请出群，其余表示主动退出群聊
		msg.mExtension = (2 == evtId ? "5001" : "5000");
		return msg;
	}
	
	@Override
	public long clearChatsAndMsgs(boolean delFile) {
        if (!isBaseSDKInit()) {
			return 0;
		}
		
		ZalveToLog.i(TAG, "clearChatsAndMsgs -- delFile = " + delFile );
		
		long start = System.currentTimeMillis();
		
		List<String> res = null;
		if (delFile) {
			// 查询文件路径
			res = mChatDao.queryResFiles("-1");
		}
		
		// 清空数据库
		long value = mChatDao.clearChatsDataOfUser();
		
		// Files are removed only when at least one row was deleted, so a failed or empty clear
		// leaves files alone.
		if (value > 0 && null != res) {
			// 删除文件
			for (String path : res) {
				new File(path).delete();
			}
		}
		
		ZalveToLog.d(TAG, String.format("clearChatsAndMsgs--time=%dms", (System.currentTimeMillis() - start)));

		return value;
	}
	
	@Override
	public long deleteChat(String chatId, boolean delFile) {
		if (!isBaseSDKInit()) {
			return 0;
		}
		
		if (TextUtils.isEmpty(chatId)) {
			ZalveToLog.w(TAG, "deleteChat--param is error.");
			return 0;
		}
		
		ZalveToLog.i(TAG, "deleteChat -- chatId = " + chatId + ", delFile = " + delFile );

		// account需要转换成小写
		String chatId_low = chatId.toLowerCase(Locale.US);
		
		List<String> res = null;
		if (delFile) {
			// 查询文件路径
			res = mChatDao.queryResFiles(chatId_low);
		}
		
		// 删除聊天
		long value = mChatDao.deleteChat(chatId_low);
		
		if (value > 0 && null != res) {
			// 删除文件
			for (String path : res) {
				new File(path).delete();
			}
		}
		
		return value;
	}
	
	@Override
	public long deleteAllMsgsInChat(String chatId, boolean delFile) {
		if (!isBaseSDKInit()) {
			return 0;
		}
		
		if (TextUtils.isEmpty(chatId)) {
			ZalveToLog.w(TAG, "deleteAllMsgsInChat--param is error.");
			return 0;
		}
		
		ZalveToLog.i(TAG, "deleteAllMsgsInChat -- chatId = " + chatId + ", delFile = " + delFile );
		
		// account需要转换成小写
		String chatId_low = chatId.toLowerCase(Locale.US);
		
		List<String> res = null;
		
		long start = System.currentTimeMillis();
		
		if (delFile) {
			// 查询文件路径
			res = mChatDao.queryResFiles(chatId_low);
		}
		
		// 删除某个联系人所有聊天记录
		long value = mChatDao.deleteAllMsgsInChat(chatId_low);
		if (value > 0 && null != res) {
			// 删除文件
			for (String path : res) {
				new File(path).delete();
			}
		}
		
		ZalveToLog.d(TAG, String.format("deleteAllMsgsInChat--delete count=%d, time=%dms", value, (System.currentTimeMillis() - start)));
		
		return value;
	}
	
	@Override
	public long deleteChatMsg(String chatId, String msgSerialNum, boolean delFile) {
        if (!isBaseSDKInit()) {
			return 0;
		}
		
		if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgSerialNum)) {
			ZalveToLog.w(TAG, "deleteChatMsg--param is error.");
			return 0;
		}
		
		ZalveToLog.i(TAG, "deleteChatMsg -- chatId = " + chatId + ", msgSerialNum = " + msgSerialNum + ", delFile = " + delFile );
		
		// account需要转换成小写
		String chatId_low = chatId.toLowerCase(Locale.US);
		
		ZalveToChatBaseMessage aMsg = null;
		if (delFile) {
			// 查询文件路径
			aMsg = mChatDao.queryChatMsg(msgSerialNum);
		}
		
		// 删除聊天记录
		long value = mChatDao.deleteChatMsg(chatId_low, msgSerialNum);
		
		if (value > 0 && null != aMsg) {
			// 删除文件
			if (!TextUtils.isEmpty(aMsg.mThumbPath)) {
				new File(aMsg.mThumbPath).delete();
			}
			if (!TextUtils.isEmpty(aMsg.mFilePath)) {
				new File(aMsg.mFilePath).delete();
			}
		}
		
		return value;
	}

	@Override
	public long deleteChatMsgs(String chatId,List<String> msgSerialNumList, boolean delFile) {
        if (!isBaseSDKInit()) {
			return 0;
		}
		
		if (TextUtils.isEmpty(chatId) || null == msgSerialNumList || msgSerialNumList.size() == 0) {
			ZalveToLog.w(TAG, "deleteChatMsgs--param is error.");
			return 0;
		}
		
		ZalveToLog.i(TAG, "deleteChatMsgs -- chatId = " + chatId + ", msgSerialNums = " + msgSerialNumList + ", delFile = " + delFile );
		
		// account需要转换成小写
		String chatId_low = chatId.toLowerCase(Locale.US);
		
		List<String> res = null;
		
		if (delFile) {
			// 查询文件路径
			res = mChatDao.queryResFiles(chatId_low, msgSerialNumList);
		}
		
		// 删除聊天记录
		long value = mChatDao.deleteChatMsgs(chatId_low, msgSerialNumList);
		
		if (value > 0 && delFile && null != res) {
			// 删除文件
			for (String path : res) {
				new File(path).delete();
			}
		}
		
		return value;
	}
	
	public HttpCacheSend httpCacheSend = new HttpCacheSend();
	
	@Override
	public void clearOtherPlatformNewMMSCounts(final String chatId) {
		ZalveToLog.d(TAG, "clearOtherPlatformNewMMSCounts--begin");
		
		if (TextUtils.isEmpty(chatId)) {
			ZalveToLog.d(TAG, "clearOtherPlatformNewMMSCounts--end, reason:some params is null.");
			return;
		}
		
		// 判断SDK是否初始化成功
		if (!ZalveTo.isSDKInitSuccess()) {
			return;
		}
		
		// 查找msgobj
		if (null == mChatDao.queryChatBaseInfo(chatId)) {
			ZalveToLog.d(TAG, "clearOtherPlatformNewMMSCounts--end, reason:msgobj not exist");
			return;
		}
		
		final ODR odr = new ODR();
		odr.chatId = chatId;
		
		// 走http接口
		final String ACTION = "/3.0/pushMessage.do";
		Request request = new Request(ChatHttpType.PUSH_MESSAGE, ZalveTo.getAPIHost(), ACTION);
		request.method = Request.Method.POST;
		final HashMap<String, String> params = new HashMap<String, String>();
		// The request is addressed to the current user, so the read marker reaches this user's
		// other devices.
		params.put("dest", ZalveTo.getUserName());
		params.put("text", odr.getJson());
		params.put("type", odr.getType());
		
		request.params = params;
		request.mHttpCallback = new HttpCallback() {
			@Override
			public void onThreadResponse(Result result) {
				ZalveToLog.d(TAG, String.format("clearOtherPlatformNewMMSCounts--result=%s, json=%s", result.getResultCode(), odr.getJson()));
			}
			@Override
			public void onThreadProgress(Progress progress) {}
		};
		// This goes through the cached sender rather than a direct request, and the callback only
		// logs the result.
		httpCacheSend.sendRequest(request);
	}

	@Override
	public void applyGroup(List<String> usersAccount, final String groupName, final ZalveToChatRequestCallBack requestCallBack) {
		ZalveToLog.d(TAG, "applyGroup--begin");
		// 参数检查
		if (null == usersAccount || usersAccount.size() < 2 
			|| TextUtils.isEmpty(groupName) || groupName.length() > 30 || null == requestCallBack) {
			ZalveToLog.w(TAG, "applyGroup--end, reason:some params is null.");
			return;
		}

		// SDK是否已经初始化
    	if(!ZalveTo.isSDKInitSuccess()){
    		requestCallBack.onFailed(4, null);
    		return;
    	}
    	
    	// 判断长度是否超出
    	if (usersAccount.size() >= getMaxNumOfGroupUsers()) {
			requestCallBack.onFailed(2024, null);
			ZalveToLog.w(TAG, "applyGroup--end, reason:users count beyond.");
			return;
		}
    	
    	// 检查添加用户属性合法性，跳过自己和重复的账号
		final List<String> accounts = new ArrayList<String>(usersAccount.size());
		for (String account : usersAccount) {
			if (TextUtils.isEmpty(account)) {
				requestCallBack.onFailed(3, null);
				return;
			}
			
			String account_low = account.trim().toLowerCase(Locale.US);
			// Length is measured after trim and lowercasing, so an all-space account becomes
			// length 0 and fails with code 3, like a null or empty one.
			if (account_low.length() <= 0 || account_low.length() > 50) {
				requestCallBack.onFailed(3, null);
				ZalveToLog.w(TAG, "applyGroup--end, reason:accounts is empty or repeat, or contain yourself account.");
				return;
			}
			
			// The account is skipped rather than failed when it is the current user or already
			// collected, so duplicates and the creator collapse silently; the size checks above
			// ran on the raw list, so the request may carry fewer members than were passed in.
			if (account_low.equals(ZalveTo.getUserName()) || accounts.contains(account_low)) {
				ZalveToLog.w(TAG, "applyGroup--userName not add members account = " + account_low);
				continue;
			}
			
			accounts.add(account_low);
		}

    	final long start = System.currentTimeMillis();
    	// 走http接口
    	final String ACTION = "/3.0/createGroup.do";
		Request request = new Request(ChatHttpType.APPLY_GROUP, ZalveTo.getAPIHost(), ACTION);
		request.params = new HashMap<String, String>();
		request.params.put("gname", groupName);
		request.params.put("members", ChatUtils.joinStrings(accounts));

		request.mHttpCallback = new HttpCallback() {

				@Override
				public void onThreadProgress(Progress progress) {
				}

				@Override
				public void onThreadResponse(Result result) {
                    ZalveToLog.d(TAG, "applyGroup--onThreadResponse--opCode=" + result.getResultCode());

					String gid = null;
					
					// On a JSON error the local chat is not saved but gid may still be null or
					// partly set, and onSuccess below is still called with it.
					if (result.getResultCode() == 0) {  
						try {
							JSONObject data = new JSONObject(result.getJsonResult());
							gid = data.optString("gid", "");
							
							final ZalveToChatBaseChat aChat = new GroupChat();
							aChat.mChatId = gid;
							aChat.mCreater = ZalveTo.getUserName();
							aChat.mChatName = groupName;
							aChat.mCreatedTime = System.currentTimeMillis();
							aChat.mRemindStatus = 1;
							aChat.mInviteAuth = data.optInt("invite", 1);
							aChat.mInfoLastSyncTime = System.currentTimeMillis();
							aChat.mUserLastSyncTime = System.currentTimeMillis();
							aChat.mTotalUsersCount = data.optInt("total", 0); // 总成员数量
							
							// SDK自行构造入群提示
							ZalveToChatBaseMessage msg = createJoinEventMsg(gid, ZalveTo.getUserName(), accounts, System.currentTimeMillis() / 1000);
							// SDK直接入库
							mChatDao.addChatMsg("GROUP", msg);
							// The tip is stored before the chat row and member list are written,
							// and the latest-message info is refreshed only after both, so the
							// chat points at this tip.
							mChatDao.updateChatSl(gid, -1); 
							// 更新该聊天的最新的消息信息
							aChat.mLastMsgId = 0;
							aChat.mLastMsgCreatedTime = msg.mCreatedTime;

							mChatDao.updateChatInfo(aChat);
							mChatDao.syncGroupUsers(gid, accounts);
							
							mChatDao.updateChatLastMsgInfo(gid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// Server codes map to callback codes: 1 to 2, 9999 to 3, 3001 to 2024, 3002 to
					// 2023, anything else to 1; 3003 returns code 5 with the "fail" field.
					if (result.getResultCode() == 0) {
						requestCallBack.onSuccess(gid);
					} else if(3003 == result.getResultCode()){
						// 返回人员未验证信息
						try {
							JSONObject json = new JSONObject(result.getJsonResult());
							String fail = json.optString("fail", "");
							requestCallBack.onFailed(5, fail);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						int error = 1;
						switch (result.getResultCode()) {
						case 1:
							error = 2;
							break;
						case 9999:
							error = 3;
							break;
						case 3001:
							error = 2024;
							break;
						case 3002:
							error = 2023;
							break;
						}
						requestCallBack.onFailed(error, null);
					}
					
					ZalveToLog.d(TAG, String.format("applyGroup--response time=%dms", (System.currentTimeMillis() - start)));
				}
			};
				
		ZalveTo.chatRequest(request);
		ZalveToLog.d(TAG, "applyGroup--end");
	}
}

package com.calvodor.chat.impl;

import android.text.TextUtils;

import com.calvodor.chat.AudioMessage;
import com.calvodor.chat.CustomMessage;
import com.calvodor.chat.FileMessage;
import com.calvodor.chat.GroupChat;
import com.calvodor.chat.ImageMessage;
import com.calvodor.chat.LocalMessage;
import com.calvodor.chat.ZalveToChatBaseChat;
import com.calvodor.chat.ZalveToChatBaseMessage;
import com.calvodor.chat.ZalveToChatBaseMessage.MSG_STATUS;
import com.calvodor.chat.ZalveToChatConfigManager;
import com.calvodor.chat.ZalveToChatMessageManager;
import com.calvodor.chat.TextMessage;
import com.calvodor.chat.TipMessage;
import com.calvodor.chat.VideoMessage;
import com.calvodor.chat.interfaces.ZalveToChatGroupCallBack;
import com.calvodor.chat.interfaces.ZalveToChatRequestCallBack;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalveToChatMessageManagerImpl extends ZalveToChatMessageManager
{
	public static final String TAG;
	public ZalveToChatGroupCallBack mGroupListener; // 用户更新群的监控	
	public ChatDao mChatDao;
	public ZalveToChatConfigManager mConfig;

	public Timer mGetAllGroupInfoTimer; // 定时器，同步所有群信息
	public Timer mGetMsgRemindTimer;
	public int mGetAllGroupsInfoCount = 0; // getAllGroupsInfo接口尝试次数，最多10次
	public int mGetMsgRemindCount = 0;
	public Map<String, Long> mDownMedaiMsgs; // 采用map来保存用户2分钟内下载媒体文件
	public Map<String, Long> mDownThumbMsgs; // 采用map来保存用户2分钟内下载缩略图
	
	@Override
	public void downMediaFile(String msgId, ZalveToChatRequestCallBack callback)
	{
		ZalveToLog.d(TAG, "downMediaFile--begin");
		// Bad arguments return without calling the callback, because the callback itself may be
		// null.
		if (TextUtils.isEmpty(msgId) || msgId.length() > 100 || callback == null)
		{
			ZalveToLog.w(TAG, "downMediaFile--end, reason:some params is null.");
			return;
		}
		
		// Code 4 means the client is not logged in.
		if(!ZalveTo.isSDKInitSuccess())
		{ // 客户端未登陆
			callback.onFailed(4, null);
			return;
		}	
		
		long lastTime = 0; 
		if (mDownMedaiMsgs.containsKey(msgId))
		{
			lastTime = mDownMedaiMsgs.get(msgId);
		}
		
		// A download of the same message is rejected with code 10 if the last one was within 2 *
		// 60 * 1000 = 120000 ms. A stored time of 0 or less never blocks.
		if (lastTime > 0 && (System.currentTimeMillis() - lastTime) < 2 * 60 * 1000)
		{
			callback.onFailed(10, null); // 频繁提交操作，直接返回
			return;
		}
		// Once the window has passed, the old entry is dropped before trying again.
		mDownMedaiMsgs.remove(msgId);
		
		ZalveToChatBaseMessage msgObj = TextUtils.isEmpty(msgId) ? null : mChatDao.queryChatMsg(msgId);
		if (null == msgObj)
		{
			callback.onFailed(2001, null);
			ZalveToLog.w(TAG, "downMediaFile--end, reason:mms is not exist.");
			return;
		}
		
		MSG_STATUS downMediaStatus = null;
    	// A positive result means the download was started. The status only changes when the
    	// message is not already READED and not already in the target state, which avoids repeat
    	// updates.
    	if (realDownMediaMMS(msgObj, false, callback) > 0)
		{    			
    		if ((MSG_STATUS.READED != msgObj.mStatus) && (MSG_STATUS.RECEIVE_DOWNING != msgObj.mStatus))
    		{
    			downMediaStatus = MSG_STATUS.RECEIVE_DOWNING;
    		}
		}
		else
		{ 			
    		if ((MSG_STATUS.READED != msgObj.mStatus) && (MSG_STATUS.RECEIVE_DOWNFAILED != msgObj.mStatus))
    		{
    			downMediaStatus = MSG_STATUS.RECEIVE_DOWNFAILED;
    		}
		}
    	if (null != downMediaStatus)
		{
			updateChatMsgStatus(msgId, downMediaStatus, false);
		}
		
		ZalveToLog.d(TAG, "downMediaFile--end");
	}
	
	@Override
	public void downThumbImage(String msgId, ZalveToChatRequestCallBack callback)
	{
		ZalveToLog.d(TAG, "downThumbImage--begin");
		if (TextUtils.isEmpty(msgId) || msgId.length() > 100 || callback == null)
		{
			ZalveToLog.w(TAG, "downThumbImage--end, reason:some params is null.");
			return;
		}
		
		if(!ZalveTo.isSDKInitSuccess())
		{ // 客户端未登陆
			callback.onFailed(4, null);
			return;
		}	
		
		long lastTime = 0; 
		if (mDownThumbMsgs.containsKey(msgId))
		{
			lastTime = mDownThumbMsgs.get(msgId);
		}
		
		if (lastTime > 0 && (System.currentTimeMillis() - lastTime) < 2 * 60 * 1000)
		{
			callback.onFailed(10, null); // 频繁提交操作，直接返回
			return;
		}
		mDownThumbMsgs.remove(msgId);
		
		ZalveToChatBaseMessage msgObj = TextUtils.isEmpty(msgId) ? null : mChatDao.queryChatMsg(msgId);
		if (null == msgObj)
		{
			callback.onFailed(2001, null);
			ZalveToLog.w(TAG, "downThumbImage--end, reason:mms is not exist.");
			return;
		}

		// A thumbnail download reports only through the callback and never changes the message
		// status.
		realDownMediaMMS(msgObj, true, callback);		
		ZalveToLog.d(TAG, "downThumbImage--end");
	}
	
	@Override
	public void forwardChatMsg(String msgId, String chatId, ZalveToChatRequestCallBack callback)
	{
		ZalveToLog.d(TAG, "forwardChatMsg--begin");		
		if (TextUtils.isEmpty(msgId) || msgId.length() > 100 || TextUtils.isEmpty(chatId) || chatId.length() > 50 || callback == null)
		{
			ZalveToLog.w(TAG, "forwardChatMsg--end, reason:some params is null.");
			return;
		}
		
		// Chat ids are stored in lower case, so forwarded messages go to the same chat as ids
		// typed in mixed case. Locale.US keeps the conversion independent of the device language.
		chatId = chatId.toLowerCase(Locale.US); // 会话Id统一转为小写
		if (!ZalveTo.isSDKInitSuccess())
		{ // 客户端未登陆
			callback.onFailed(4, null);
			ZalveToLog.d(TAG, "forwardChatMsg--end");
			return;
		}		

		ZalveToChatBaseMessage adMsgTmp = mChatDao.queryChatMsg(msgId);
		// Tip and local messages cannot be forwarded, and neither can missing ones. All of these
		// report code 3.
		if (adMsgTmp == null || adMsgTmp instanceof TipMessage || adMsgTmp instanceof LocalMessage)
		{
			callback.onFailed(3, null);
			ZalveToLog.w(TAG, "forwardChatMsg--end, reason:param is error.");
			return;
		}
		
		// For a media message, the local file must still exist because it is re-sent from its
		// path. Otherwise code 2001 is reported.
		if ((adMsgTmp instanceof ImageMessage) || (adMsgTmp instanceof AudioMessage) || (adMsgTmp instanceof VideoMessage) || (adMsgTmp instanceof FileMessage)) 
		{
			File file = new File(adMsgTmp.mFilePath);
			if (!file.exists())
			{ // 文件不存在，直接返回
				callback.onFailed(2001, null);
				ZalveToLog.w(TAG, "forwardChatMsg--end, reason:msg's media file has not exist.");
				return;
			}
		}
		
		// Types not listed below leave adMsg null, so nothing is sent and the callback is not
		// called.
		ZalveToChatBaseMessage adMsg = null;
		if (adMsgTmp instanceof TextMessage)
		{
			adMsg = TextMessage.buildMsg(chatId, adMsgTmp.mContent);
		}
		else if (adMsgTmp instanceof ImageMessage)
		{
			adMsg = ImageMessage.buildForwardMsg(chatId, adMsgTmp.mFilePath);
		}
		else if (adMsgTmp instanceof AudioMessage)
		{
			adMsg = AudioMessage.buildForwardMsg(chatId, adMsgTmp.mFilePath);
		}
		else if (adMsgTmp instanceof VideoMessage)
		{
			adMsg = VideoMessage.buildForwardMsg(chatId, adMsgTmp.mFilePath);
		}
		else if (adMsgTmp instanceof FileMessage)
		{
			adMsg = FileMessage.buildForwardMsg(chatId, adMsgTmp.mFilePath);
		}
		else if (adMsgTmp instanceof CustomMessage)
		{
			adMsg = CustomMessage.buildMsg(chatId, adMsgTmp.mContent);
		}
		
		if (adMsg != null)
		{
			// The extension and file name are copied, because the build methods only take the chat
			// id and the content or path.
			adMsg.mExtension = adMsgTmp.mExtension;
			adMsg.mFileName = adMsgTmp.mFileName;
			realSendMsg(adMsg, false, callback);
		}
		ZalveToLog.d(TAG, "forwardChatMsg--end");
	}
		
	public void getAllGroupInfos()
	{
		if(!ZalveTo.isSDKInitSuccess())
		{
			ZalveToLog.d(TAG, "......................getAllGroupInfos--sdk uninit so return.................");
			return;
		}
		
		ZalveToLog.d(TAG, "getAllGroupInfos--begin");
		// startTime is captured so the response can log the round-trip time.
		final long startTime = System.currentTimeMillis();		
		Request adRequest = new Request(ChatHttpType.GET_ALL_GROUPS_INFO, ZalveTo.getAPIHost(), "/3.0/getAllGroupsInfo.do");	
		adRequest.mHttpCallback = new HttpCallback() 
		{
					@Override
					public void onThreadProgress(Progress progressObj) 
					{
					}
		
					@Override
					public void onThreadResponse(Result resultObj) 
					{
						ZalveToLog.d(TAG, "getAllGroupInfos--onThreadResponse--opCode=" + resultObj.getResultCode());
						if (resultObj.getResultCode() == 0){							
							List<ZalveToChatBaseChat> groups = null;
							try {
								JSONObject jsonResult = new JSONObject(resultObj.getJsonResult());
								JSONArray groupJSonArr = jsonResult.getJSONArray("result");
								int size = groupJSonArr.length();
								if (size > 0) {									
									groups = new ArrayList<ZalveToChatBaseChat>(size);
									ZalveToChatBaseChat groupInfo = null;
									for (int i = 0; i < size; i++) {
										JSONObject groupJSon = new JSONObject(groupJSonArr.get(i).toString());
										groupInfo = new GroupChat();										
										// 转换成群实体类
										groupInfo.mChatId = groupJSon.optString("gid", "");
										groupInfo.mChatName = groupJSon.optString("gname", "");
										groupInfo.mCreater = groupJSon.optString("owner", "");
										// The server sends "created" in seconds, while
										// mCreatedTime is in milliseconds. For example, 1500000000
										// becomes 1500000000000. If the field is missing, the
										// local time is used.
										groupInfo.mCreatedTime = groupJSon.has("created") ? (1000 * groupJSon.getLong("created")) : System.currentTimeMillis();
										groupInfo.mTotalUsersCount = groupJSon.optInt("total",0);
										groupInfo.mInviteAuth = groupJSon.optInt("invite", 1);
										groupInfo.mGroupDescription = groupJSon.optString("descri", "");
										groupInfo.mInfoLastSyncTime = System.currentTimeMillis();
																				
										// 获得群成员username，并判断其是否设置的消息免打扰
										JSONArray memberJSonArr = groupJSon.optJSONArray("members");										
										ArrayList<String> allMembers = new ArrayList<String>();
										if (memberJSonArr != null){ // 保存所有群成员username																
											int memberSize = memberJSonArr.length();
											for (int j = 0; j < memberSize; j++) {
												JSONObject memberJSon = new JSONObject(memberJSonArr.get(j).toString());												
												allMembers.add(memberJSon.getString("uname"));
												if ((memberJSon.getString("uname")).equals(ZalveTo.getUserName())){													
													// A "mask" of 0 means notifications are on, so
													// mRemindStatus becomes 1. Any other mask gives 0.
													// This is only set from the member entry that
													// matches the current user.
													groupInfo.mRemindStatus = memberJSon.optInt("mask", 0) == 0 ? 1 : 0;
												}
											}
										}	
										// 这边需要将自己的username从群成员中去除
										if (allMembers.size() > 0 && allMembers.contains(ZalveTo.getUserName())){
											// The current user is stored apart from the member
											// list, so the list passed to syncGroupUsers holds
											// only the other members.
											allMembers.remove(ZalveTo.getUserName());
										}
										// 更新群成员信息										
										mChatDao.syncGroupUsers(groupInfo.mChatId, allMembers);										
										groups.add(groupInfo);
									}
								}
							} catch (Exception e) {									
								ZalveToLog.w(TAG, "getAllGroupInfos--onThreadResponse--error info=" + e.getMessage());
								e.getStackTrace();
							}
							
							// 清除定时器
							if (mGetAllGroupInfoTimer != null) {
								mGetAllGroupInfoTimer.cancel();
							}
							mGetAllGroupInfoTimer = null;
							
							// groups is null when the result array is empty or the first group
							// fails to parse. If a later group fails, groups holds only the ones
							// parsed before it. The listener is told the sync finished in every
							// one of these cases.
							mChatDao.batchAddGroups(groups); // 更新数据库							
							// 收到该rest请求回来后，直接回调通知用户所有群信息已经同步完成
							mGroupListener.onAllGroupInfoSynComplete();
						}else {
							// Retries only happen while the SDK is still logged in, so a logout
							// stops the retry chain.
							if(ZalveTo.isSDKInitSuccess()){
								getAllGroupsInfoReTry(); // 如果为用户在线，返回错误时，尝试再次获取
							}
						}					
						ZalveToLog.d(TAG, String.format("getAllGroupInfos--response time=%dms", System.currentTimeMillis() - startTime));				
					}
				};
		ZalveTo.chatRequest(adRequest);		
		ZalveToLog.d(TAG, "getAllGroupInfos--end");
	}
	
	/** getAllGroupsInfo接口失败时尝试 */
	public void getAllGroupsInfoReTry(){
		// The count goes up before the limit check, so the 11th failure and any after it schedule
		// nothing. Nothing in this class resets it.
		mGetAllGroupsInfoCount++;
		long tempTime = 0;
		int num = 10;
		if(mGetAllGroupsInfoCount <= num){ // 失败时，最多重试10次					
			// Retry delays come from the attempt count: attempts 1, 2 and 3 wait 5s, 10s and 15s,
			// and every 4th attempt waits 20s. Attempts 5 to 7 then wait 5s, 10s and 15s again,
			// attempt 8 waits 20s, and attempts 9 and 10 wait 5s and 10s.
			if(mGetAllGroupsInfoCount%4 == 0){ // 每第4次尝试需要隔20s
				tempTime = 20000;
			}else{ // 5s,10s,15s
				tempTime = 5 * 1000 * (mGetAllGroupsInfoCount % 4);
			}
			// Only one pending retry timer is kept, and any earlier one is cancelled before a new
			// one is scheduled.
			if (mGetAllGroupInfoTimer != null) {
				mGetAllGroupInfoTimer.cancel();
			}
			mGetAllGroupInfoTimer = null;
			mGetAllGroupInfoTimer = new Timer();
			mGetAllGroupInfoTimer.schedule(new TimerTask() {
				public void run() {								
					getAllGroupInfos();
				}
			}, tempTime);
		}
	}
	
	@Override
	public int getAllUnReadMsgsCount() 
	{
		int allUnReadMsgCounts = 0;
		// Before the base SDK is ready, the count is 0.
		if (!isBaseSDKInit())
		{
			return allUnReadMsgCounts;
		}

		long currentTime = System.currentTimeMillis();
		
		allUnReadMsgCounts = mChatDao.queryAllUnReadCount();
		
		ZalveToLog.d(TAG, String.format("getAllUnReadMsgsCount--time=%dms", System.currentTimeMillis() - currentTime));
		return allUnReadMsgCounts;
	}

	@Override
	public int getAudioMaxDuration() 
	{
		return ZalveTo.getAudioMmsMaxDuration();
	}

	@Override
	public String getDraft(String chatId) 
	{
		if (!isBaseSDKInit())
		{
			return null;
		}
		
		// chatId is lower-cased before lookup, matching how chat ids are stored.
		if(TextUtils.isEmpty(chatId))
		{
			ZalveToLog.w(TAG, "getDraft--param is error.");
			return null;
		}
		
		ZalveToLog.i(TAG, "getDraft -- chatId = " + chatId);
		return mChatDao.getDraftContent(chatId.toLowerCase(Locale.US));
	}

	@Override
	public long getLeastMsgIdOfUnreadMsgs(String chatId, int count)
	{
		if (!isBaseSDKInit())
		{
			return 0;
		}
		
		// A count of zero or less is treated as invalid and returns 0.
		if(TextUtils.isEmpty(chatId) || count <= 0)
		{
			ZalveToLog.w(TAG, "getLeastMsgIdOfUnreadMsgs--param is error.");
			return 0;
		}
		
		ZalveToLog.i(TAG, "getLeastMsgIdOfUnreadMsgs -- chatId = " + chatId + ", unreadcnt = " + count);
		return mChatDao.getLeastMsgIdOfUnreadMsgs(chatId.toLowerCase(Locale.US), count);
	}

	@Override
	public int getMaxNumOfCreateGroups() 
	{
		return ZalveTo.getMaxNumOfCreateGroups();
	}

	@Override
	public int getMaxNumOfGroupUsers() 
	{
		return ZalveTo.getMaxNumOfGroupUsers();
	}

	@Override
	public long getMediaMmsMaxSize() 
	{
		return ZalveTo.getMediaMmsMaxSize();
	}

	public long getMinMsgTime(List<ZalveToChatBaseMessage> list)
	{
		// An empty list returns Long.MAX_VALUE, which callers must treat as "no time".
		long minTime = Long.MAX_VALUE;
		for (ZalveToChatBaseMessage msg : list)
		{
			if (msg.getMsgTime() < minTime)
			{
				minTime = msg.getMsgTime();
			}
		}
		
		return minTime;
	}

	public long getMinSl(List<ZalveToChatBaseMessage> list)
	{
		long minSl = Long.MAX_VALUE;
		for (ZalveToChatBaseMessage msg : list)
		{
			// Values of sl that are zero or less are skipped. If none is positive, the result is
			// Long.MAX_VALUE.
			if (msg.sl > 0 && msg.sl < minSl)
			{
				minSl = msg.sl;
			}
		}
		
		return minSl;
	}

	public void getMsgRemind()
	{
		ZalveToLog.d(TAG, "getMsgRemind--begin");	
		if(!ZalveTo.isSDKInitSuccess())
		{
			ZalveToLog.d(TAG, "getMsgRemind--end");
			return;
		}
		
		final long startTime = System.currentTimeMillis();		
		Request adRequest = new Request(ChatHttpType.GET_MSG_REMIND, ZalveTo.getAPIHost(), "/3.0/getMsgRemind.do");	
		adRequest.params = new HashMap<>();
		adRequest.files = new HashMap<>();
		adRequest.mHttpCallback = new HttpCallback() 
		{
					@Override
					public void onThreadProgress(Progress progressObj) 
					{
					}
		
					@Override
					public void onThreadResponse(Result resultObj) 
					{
						ZalveToLog.d(TAG, "getMsgRemind()--onThreadResponse--opCode=" + resultObj.getResultCode());
						if (resultObj.getResultCode() == 0){	
							JSONObject jsonResult = null;
							try {
								jsonResult = new JSONObject(resultObj.getJsonResult());
								JSONObject rootJson = jsonResult.getJSONObject("result");
								
								// Any flag the server leaves out defaults to 1, so that setting
								// stays enabled.
								mConfig.setMsgRemindBoolean("chat.newmsg.notice.enable", 1 == rootJson.optInt("notifytype", 1) ? true : false);
								mConfig.setMsgRemindBoolean("chat.newmsg.notice.sound", 1 == rootJson.optInt("soundtype", 1) ? true : false);
								mConfig.setMsgRemindBoolean("chat.newmsg.notice.vibration", 1 == rootJson.optInt("vibra", 1) ? true : false);
								mConfig.setMsgRemindBoolean("chat.newmsg.notice.msgcontent", 1 == rootJson.optInt("msgsumtype", 1) ? true : false);
								mConfig.setMsgRemindString("chat.newmsg.notice.sound.uri", rootJson.optString("soundname"));
							} catch (JSONException e) {
								e.printStackTrace();
							}		
							// The retry timer is cleared on success even if the JSON failed to
							// parse, so a malformed reply is not retried.
							if (mGetMsgRemindTimer != null) {
								mGetMsgRemindTimer.cancel();
							}
							mGetMsgRemindTimer = null;
							
						}else {
							// Unlike the group sync, this retries without checking login.
							// getMsgRemind itself returns early when the SDK is not initialised.
							getMsgRemindReTry(); // 返回错误时，尝试再次获取
						}					
						ZalveToLog.d(TAG, String.format("getMsgRemind--response time=%dms", System.currentTimeMillis() - startTime));				
					}
				};
		ZalveTo.chatRequest(adRequest);		
		ZalveToLog.d(TAG, "getMsgRemind--end");
	}
	
	public void getMsgRemindReTry(){
		mGetMsgRemindCount++;
		long tempTime = 0;
		int num = 10;
		if(mGetMsgRemindCount <= num){ // 失败时，最多重试10次					
			if(mGetMsgRemindCount%4 == 0){ // 每第4次尝试需要隔20s
				tempTime = 20000;
			}else{ // 5s,10s,15s
				tempTime = 5 * 1000 * (mGetMsgRemindCount % 4);
			}
			if (mGetMsgRemindTimer != null) {
				mGetMsgRemindTimer.cancel();
			}
			mGetMsgRemindTimer = null;
			mGetMsgRemindTimer = new Timer();
			mGetMsgRemindTimer.schedule(new TimerTask() {
				public void run() {								
					getMsgRemind();
				}
			}, tempTime);
		}
	}
	
	/**
	 * Unlike getAllGroupInfos, this neither checks login nor retries on failure.
	 */
	public void getMyGroupsInfo(){
		
		ZalveToLog.d(TAG, "getMyGroupsInfo--begin");
		final long startTime = System.currentTimeMillis();		
		Request adRequest = new Request(ChatHttpType.GET_MY_GROUPS, ZalveTo.getAPIHost(), "/3.0/getMyGroups.do");	
		adRequest.mHttpCallback = new HttpCallback() 
		{
					@Override
					public void onThreadProgress(Progress progressObj) 
					{
					}
		
					@Override
					public void onThreadResponse(Result resultObj) 
					{
						ZalveToLog.d(TAG, "getMyGroupsInfo--onThreadResponse--opCode=" + resultObj.getResultCode());
						if (resultObj.getResultCode() == 0){							
							List<ZalveToChatBaseChat> groups = null;
							try {
								JSONObject jsonResult = new JSONObject(resultObj.getJsonResult());
								JSONArray groupJSonArr = jsonResult.getJSONArray("result");
								int size = groupJSonArr.length();
								if (size > 0) {									
									groups = new ArrayList<ZalveToChatBaseChat>(size);
									ZalveToChatBaseChat groupInfo = null;
									for (int i = 0; i < size; i++) {
										JSONObject groupJSon = new JSONObject(groupJSonArr.get(i).toString());
										groupInfo = new GroupChat();										
										// 转换成群实体类
										groupInfo.mChatId = groupJSon.optString("gid", "");
										groupInfo.mChatName = groupJSon.optString("gname", "");
										groupInfo.mCreater = groupJSon.optString("owner", "");
										groupInfo.mCreatedTime = groupJSon.has("created") ? (1000 * groupJSon.getLong("created")) : System.currentTimeMillis();
										groupInfo.mTotalUsersCount = groupJSon.optInt("total",0);
										groupInfo.mInviteAuth = groupJSon.optInt("invite", 1);
										groupInfo.mInfoLastSyncTime = System.currentTimeMillis();										
										// Groups from this list have no member mask, so
										// notifications are assumed on.
										groupInfo.mRemindStatus = 1; // 免打扰默认为0									
										groups.add(groupInfo);
									}
								}
							} catch (Exception e) {									
								ZalveToLog.w(TAG, "getMyGroupsInfo--onThreadResponse--error info=" + e.getMessage());
								e.getStackTrace();
							}
							// 更新数据库
							mChatDao.batchAddGroups(groups);	
							// 保存最后一次获取我的群列表时间
							mConfig.setSyncMyGroupsLastTime();
						}						
						ZalveToLog.d(TAG, String.format("getMyGroupsInfo--response time=%dms", System.currentTimeMillis() - startTime));				
					}
				};
		ZalveTo.chatRequest(adRequest);		
		ZalveToLog.d(TAG, "getMyGroupsInfo--end");
	}
}

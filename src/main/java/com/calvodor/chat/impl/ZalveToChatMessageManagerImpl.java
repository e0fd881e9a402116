package com.calvodor.chat.impl;

import android.content.ContentValues;
import android.content.Context;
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
import com.calvodor.chat.SingleChat;
import com.calvodor.chat.TextMessage;
import com.calvodor.chat.TipMessage;
import com.calvodor.chat.VideoMessage;
import com.calvodor.chat.interfaces.ZalveToChatContactCallBack;
import com.calvodor.chat.interfaces.ZalveToChatGroupCallBack;
import com.calvodor.chat.interfaces.ZalveToChatReceivedMsgCallBack;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalveToChatMessageManagerImpl extends ZalveToChatMessageManager {

	public static final String TAG;

	// 版本
	public static final String SDK_VERSION = "2.0.2";

	// 根目录
	public static final String DATABASE_NAME_PREFIX = "zalveto_chatsdk_db_";
	public static final String SDK_ROOT_DIR = "com.calvodor.foundation.sdk";
	public static String ROOT_DIR;
	public static final String TEMP_DIR;

	public static final String DIR_BG_FLAG 		= "bgs"; // 后台，临时下载分类目录
	public static final String DIR_FILE_FLAG 	= "files"; // 文件类型下载分类目录
	public static final String DIR_IMAGE_FLAG 	= "images"; // 图片类型下载分类目录
	public static final String DIR_AUDIO_FLAG 	= "audios"; // 收到的音频类型分类目录
	public static final String DIR_VIDEO_FLAG 	= "videos"; // 收到的视频类型分类目录
	
	public static final int MMS_EXTENSION_MAX_LENGTH = 1024;		// 多媒体消息的扩展信息的最大长度
	public static final int MMS_SEND_CONTENT_MAX_LENGTH = 1024;		// 发送多媒体消息内容的最大长度，即文本消息长度
	
	public static final int CREATE_GROUP_GROUPNAME_MAX_LENGTH = 30;	// 创建讨论组名称的最大长度

	public static final int ACCOUNT_MAXLENGTH = 50; 	// 账号的最大长度
	public static final int MSGSERIALNUM_MAXLENGTH = 100; 	// 消息的msgSerialNum的最大长度
	
	public static final int DOWNING_FAILED_INTERVAL_TIME = 120000; // 2 minutes
	public static final int SYNC_GROUP_INFO_OR_USERS_INTERVAL = 10 * 60 * 1000; // 10 minutes
	
	public ChatDao mChatDao;
	public ZalveToChatConfigManager mConfig;
	public HttpCacheSend httpCacheSend = new HttpCacheSend();
	
	// listeners
	public ZalveToChatReceivedMsgCallBack mReceivedMsgListener;
	public ZalveToChatGroupCallBack mGroupListener;
	public ZalveToChatContactCallBack mContactListener;
	public Context mContext = ZalveTo.getContext();
	
	// 当前下载中的数据
	public Map<String, Long> mDownMedaiMsgs; // 当前下载中的多媒体消息
	public Map<String, Long> mDownThumbMsgs; // 当前下载中的缩略图消息
	
	// 自身注册的账号
	public String mLastUserAccount;
	
	public Timer mGetAllGroupInfoTimer, mGetMsgRemindTimer, mSetMsgRemindTimer; 
	public int mGetAllGroupsInfoCount = 0, mGetMsgRemindCount = 0, mSetMsgRemindCount = 0;
	public static final int GET_ALL_GROUPS_INFO_MAX_COUNT = 10, GET_MSG_REMIND_MAX_COUNT = 10, SET_MSG_REMIND_MAX_COUNT = 10;
	
	public static ZalveToChatMessageManagerImpl mInstance;
	public static List<String> mRecordGroupIds;
	
	static {
		TAG = "ZalveToChatMessageManagerImpl";
		TEMP_DIR = String.format("%s/temp/", SDK_ROOT_DIR);
		mRecordGroupIds = null;
	}
	
	/**
	 * 功能描述：获取RKCloudChatMessageManagerImpl实例
	 * @return ZalveToChatMessageManagerImpl实例
	 */
	public static ZalveToChatMessageManagerImpl getInstance() {
		// The instance is created lazily without synchronisation. It is returned as null for as
		// long as ZalveTo has no context.
		ZalveToLog.i(TAG, "getInstance --sdk version = " + SDK_VERSION);
		
        if (ZalveTo.getContext() == null) {
        	ZalveToLog.w(TAG, "getInstance--context forbid to null.");
        	return null;
        }
        
        if (null == mInstance) {
            mInstance = new ZalveToChatMessageManagerImpl();
        }
        
        return mInstance;
	}
	
	private void realSendMsg(final ZalveToChatBaseMessage msgObj, boolean isFromCache, final ZalveToChatRequestCallBack requestCallBack) {
		ZalveToLog.d(TAG, "realSendMsg--begin");
		
		Request request = null ;
		// Tip and local messages exist only on this device and are refused with 2004 before
		// anything is written to the database.
		if (msgObj instanceof TipMessage || msgObj instanceof LocalMessage) {
			requestCallBack.onFailed(2004, null);
			ZalveToLog.w(TAG, "sendChatMsg--end, reason:unsupport type of send msg.");
			return ;
		}
		
        ZalveToChatBaseChat chatBase = mChatDao.queryChatBaseInfo(msgObj.mChatId);
        String chatType;
        // A chat that is not yet in the database is sent as a single chat.
        if (null == chatBase) {
        	chatType = "SINGLE";
        } else {
        	chatType = chatBase.getChatType();
        }
		
		// A cached message already has a database row, so only its status changes. A new message
		// is inserted first so that the response callback's updateChatMsg by serial number finds a
		// row.
		if (isFromCache) {
			// 更新状态为发送中
			msgObj.mMsgTime = System.currentTimeMillis() / 1000;
			msgObj.mStatus = MSG_STATUS.SEND_SENDING;
			updateChatMsgStatus(msgObj.mMsgSerialNum, msgObj.mStatus, true);
		} else {
			// 先保存到数据库
			mChatDao.addChatMsg(chatType, msgObj);
		}
		
		final long startTime = System.currentTimeMillis();
		
		// 发送信息
		if ("SINGLE".equals(chatType)) {
			if (msgObj instanceof TextMessage || msgObj instanceof CustomMessage) { // 单聊的文本消息和自定义消息
				request = new Request(ChatHttpType.SEND_MESSAGE, ZalveTo.getAPIHost(), "/3.0/sendMessage.do");
			} else if (msgObj instanceof ImageMessage || msgObj instanceof AudioMessage || msgObj instanceof VideoMessage || msgObj instanceof FileMessage) {
				request = new Request(ChatHttpType.SEND_MMS, ZalveTo.getAPIHost(), "/3.0/sendMms.do");
			}
		} else if ("GROUP".equals(chatType)) {
			if (msgObj instanceof TextMessage || msgObj instanceof CustomMessage) { // 群聊的文本消息和自定义消息
				request = new Request(ChatHttpType.SEND_GROUP_MESSAGE, ZalveTo.getAPIHost(), "/3.0/sendGroupMessage.do");
			} else if (msgObj instanceof ImageMessage || msgObj instanceof AudioMessage || msgObj instanceof VideoMessage || msgObj instanceof FileMessage) {
				request = new Request(ChatHttpType.SEND_GROUP_MMS, ZalveTo.getAPIHost(), "/3.0/sendGroupMms.do");
			}
		}
		
		// request is still null here when chatType is neither SINGLE nor GROUP, or when the
		// message is of a type not listed above.
		request.params = new HashMap<String, String>();
		request.files = new HashMap<String, File>();
		
		// 应用名称
		String srcName = ZalveTo.notificationDisplayName();
		request.params.put("srcname", TextUtils.isEmpty(srcName) ? "" : srcName);
		
		// 源和目标
		if ("GROUP".equals(chatType)) {
			request.params.put("gid", msgObj.mChatId); 
			if (msgObj instanceof TextMessage) {
				request.params.put("remind", ((TextMessage) msgObj).getAtUser());
			}
		} else {
			request.params.put("dest", msgObj.mChatId); 
		}
		
		request.params.put("mime", msgObj.getType().toLowerCase(Locale.US));
		request.params.put("id", msgObj.mMsgSerialNum);
		request.params.put("ext", TextUtils.isEmpty(msgObj.mExtension) ? "" : msgObj.mExtension);
		request.params.put("msgsum", !TextUtils.isEmpty(msgObj.getmMsgSummary()) ? msgObj.getmMsgSummary() : "");
		
		// 根据不同类型的信息，填充不同参数
		if (msgObj instanceof TextMessage || msgObj instanceof CustomMessage) { // 单聊或讨论组的文本信息和自定义消息
			request.params.put("text", msgObj.mContent);
		}
		if (msgObj instanceof ImageMessage || msgObj instanceof AudioMessage || msgObj instanceof FileMessage) { // 单聊或讨论组语音、图片、文件
			request.params.put("filename", msgObj.mFileName);
			request.params.put("size", String.valueOf(msgObj.mFileSize));
			request.files.put("file", new File(msgObj.mFilePath));
		} else if (msgObj instanceof VideoMessage) { // 单聊或讨论组视频
			request.params.put("filename", msgObj.mFileName);
			request.params.put("size", String.valueOf(msgObj.mFileSize));
			request.files.put("file", new File(msgObj.mFilePath));
			request.files.put("thumbnail", new File(msgObj.mThumbPath));
		}
		
		// 音频/视频的时长
		if (msgObj instanceof AudioMessage || msgObj instanceof VideoMessage) {
			request.params.put("duration", String.valueOf(msgObj.mDuration));
		}
		
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onThreadResponse(final Result result) {
				ZalveToLog.d(TAG, "realSendMsg()--onThreadResponse--opCode=" + result.getResultCode());
				// 1006 clears only a single chat and reports 5. For a group chat it falls through
				// to the response-code mapping below without updating the stored message status.
				if (1006 == result.getResultCode()) {
					if ("SINGLE".equals(chatType)) {
						mChatDao.clearChatAllInfos(msgObj.mChatId);
						requestCallBack.onFailed(5, null);
						return;
					}
				} else if (3006 == result.getResultCode()) {
					mChatDao.clearChatAllInfos(msgObj.mChatId);
					requestCallBack.onFailed(2022, null);
					return;
				} else if (3004 == result.getResultCode()) {
					mChatDao.clearChatAllInfos(msgObj.mChatId);
					requestCallBack.onFailed(2021, null);
					return;
				} else {
					// 发送成功或失败
					ContentValues values = new ContentValues();
					if (result.getResultCode() == 0) {
						try {
							// file_id falls back to 0 when the response has no fileid. If the JSON
							// cannot be parsed, only the status is written.
							long fileId = new JSONObject(result.getJsonResult()).optLong("fileid", 0);
							values.put("file_id", fileId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						values.put("status", MSG_STATUS.SEND_SENDED.name());
					} else {
						values.put("status", MSG_STATUS.SEND_FAILED.name());
					}
					
					// 更新到数据库
					mChatDao.updateChatMsg(msgObj.mMsgSerialNum, values);
				}
				
				if (result.getResultCode() == 0) {
					requestCallBack.onSuccess(null);
				} else {
					// 将网络结果码转换为回调的错误码
					int opCode = 1;
					switch (result.getResultCode()) {
					case 1:
						opCode = 2;
						break;
						
					case 2001:
						opCode = 2003;
						break;
						
					case 9999:
						opCode = 3;
						break;
					}
					
					requestCallBack.onFailed(opCode, null);
				}
				
				ZalveToLog.d(TAG, String.format("realSendMsg--response time=%dms", System.currentTimeMillis() - startTime));

			}

			@Override
			public void onThreadProgress(Progress progress) {
				// Progress is capped at 99, so 100 is never reported through onProgress.
				// Completion is signalled only through onSuccess or onFailed.
				requestCallBack.onProgress(progress.value >= 100 ? 99 : progress.value);
			}
		};
		
		request.mHttpCallback = httpCallback;
		
		// 进行网络请求
		ZalveTo.chatRequest(request);
		
		ZalveToLog.d(TAG, "realSendMsg--end");
	}

	private void syncGroupUsers(final String groupId) {
		ZalveToLog.d(TAG, "syncGroupUsers--begin");
		final long startTime = System.currentTimeMillis();
		Request request = new Request(ChatHttpType.GET_GROUP_USERS, ZalveTo.getAPIHost(), "/3.0/getGroupMemberInfo.do");
		request.params = new HashMap<String, String>();
		request.params.put("gid", groupId);
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onThreadResponse(final Result result) {
				ZalveToLog.d(TAG, "syncGroupUsers--onThreadResponse--opCode=" + result.getResultCode());
				if (result.getResultCode() == 0) {
					// The group may have been removed while the request was in flight. Its member
					// list is then not written back.
					if (!mChatDao.isExistGroupChat(groupId)) {
						return;
					}
					
					List<String> users = new ArrayList<String>();
					try {
						JSONArray jsonArray = new JSONObject(result.getJsonResult()).optJSONArray("result");
						if (null != jsonArray) {
							for (int index=0,len=jsonArray.length(); index<len; index++) {
								users.add(jsonArray.getString(index));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (users.size() > 0) {
						// The own account is dropped from the member list before it is stored. A
						// reply that is empty or cannot be parsed leaves the stored members
						// unchanged.
						if (users.contains(ZalveTo.getUserName())) { // 忽略自己
							users.remove(ZalveTo.getUserName());
						}
						
						// The sync time is stored and listeners are notified only when the DAO
						// reports a change, so an identical member list triggers no callbacks.
						if (mChatDao.syncGroupUsers(groupId, users) > 0) {
							// 更新群聊成员的最后同步时间
							ContentValues values = new ContentValues();
							values.put("users_last_synctime", System.currentTimeMillis());
							mChatDao.updateChatInfo(groupId, values);
							
							if (null != mGroupListener) {
								mGroupListener.onGroupInfoChanged(groupId);
								mGroupListener.onGroupInfoChanged(groupId, 6);
								mGroupListener.onGroupUsersChanged(groupId);
							}
						}
					}
				} else if (3004 == result.getResultCode()) {
					mChatDao.clearChatAllInfos(groupId);
					if (null != mGroupListener) {
						mGroupListener.onGroupRemoved(groupId, 0);
					}
				}
				
				ZalveToLog.d(TAG, String.format("syncGroupUsers--response time=%dms", System.currentTimeMillis() - startTime));
			}
			
			@Override
			public void onThreadProgress(Progress progress) {
			}
		};
		
		request.mHttpCallback = httpCallback;
		ZalveTo.chatRequest(request);
		ZalveToLog.d(TAG, "syncGroupUsers--end");
	}
	
	/**
	 * 功能描述：更新接收端过期未下载成功和发送端过期未发送成功的消息为相应的失败
	 * 
	 * @param msgs
	 */
	private List<ZalveToChatBaseMessage> updateDowningOrSendingMsg(List<ZalveToChatBaseMessage> msgs) {
		final long curMillis = System.currentTimeMillis();
		final List<ZalveToChatBaseMessage> _msgs = new ArrayList<ZalveToChatBaseMessage>(msgs.size());
		for (ZalveToChatBaseMessage msg : msgs) {
			switch (msg.mStatus) {
			case SEND_SENDING: // 发送中
				// mMsgTime is stored in seconds while curMillis is in milliseconds, so it is
				// scaled by 1000 before comparing. A message still sending 120000 ms (two minutes)
				// after its stamped time is marked SEND_FAILED both in the database and in the
				// returned object.
				if (curMillis - msg.mMsgTime * 1000 >= DOWNING_FAILED_INTERVAL_TIME) {
					updateChatMsgStatus(msg.mMsgSerialNum, MSG_STATUS.SEND_FAILED, false);
					msg.mStatus = MSG_STATUS.SEND_FAILED;
				}
				break;
			case RECEIVE_DOWNING: // 接收端下载中
				final long value = mDownMedaiMsgs.containsKey(msg.mMsgSerialNum) ? mDownMedaiMsgs.get(msg.mMsgSerialNum) : 0;
				// A receiving message with no recorded download start (absent or a value of 0) is
				// treated as stale at once, so after a restart every RECEIVE_DOWNING message
				// becomes RECEIVE_DOWNFAILED. The entry is then removed so the map never keeps
				// serial numbers for failed downloads.
				if (value <= 0 || curMillis - value >= DOWNING_FAILED_INTERVAL_TIME) {
					updateChatMsgStatus(msg.mMsgSerialNum, MSG_STATUS.RECEIVE_DOWNFAILED, false);
					msg.mStatus = MSG_STATUS.RECEIVE_DOWNFAILED;
					mDownMedaiMsgs.remove(msg.mMsgSerialNum);
				}
				break;
			default:
				break;
			}
			
			// Image and video messages whose thumbnail is not already downloading get a thumbnail
			// download when the path is empty or the file no longer exists on disk. The message is
			// still added to the result list either way.
			if ((msg instanceof ImageMessage || msg instanceof VideoMessage) 
					&& !mDownThumbMsgs.containsKey(msg.mMsgSerialNum)) { // 收到的缩略图
				if (TextUtils.isEmpty(msg.mThumbPath)) {
					realDownMediaMMS(msg, true, null);
				} else {
					File file = new File(msg.mThumbPath);
					if (!file.exists()) {
						// 缩略图文件不存在，重新下载
						realDownMediaMMS(msg, true, null);
					}
				}
			}
			_msgs.add(msg);
		}
		ZalveToLog.d(TAG, String.format("updateDowningOrSendingMsg--time=%dms", System.currentTimeMillis() - curMillis));
		return _msgs;
	}
	
	private long updateMsg(ZalveToChatBaseMessage msgObj) {
		long opCode = mChatDao.updateChatMsg(msgObj);
		// Listeners hear of the change only when at least one row was updated.
		if (opCode > 0) { // 更新成功
			if (null != mReceivedMsgListener) {
				mReceivedMsgListener.onMsgHasChanged(msgObj.getMsgSerialNum());
			}
		}
		
		return opCode;
	}
	/**
	 * 功能描述：将本地消息添加到会话中，不会向后台发送
	 * @param msgObj 本地消息对象
	 * @param chatClass ZalveToChatBaseChat的子类对象，会话不存在时用于确定会话类型
	 */
	 @Override
	 public long addLocalMsg(final LocalMessage msgObj, final Class<? extends ZalveToChatBaseChat> chatClass) {
		// Returns 0 without writing anything when the SDK base is not initialised, or when the
		// message, its chat id or chatClass is missing.
		if (!isBaseSDKInit() || null == msgObj || TextUtils.isEmpty(msgObj.mChatId) || null == chatClass) {
			return 0;
		}
		
		ZalveToLog.i(TAG, "addLocalMsg -- msgObj = " + msgObj + ", chatClassObj = " + chatClass);		
		String chatType = null;
		ZalveToChatBaseChat chatBase = mChatDao.queryChatBaseInfo(msgObj.mChatId);
		if (null != chatBase) { // 该会话已经存在
			chatType = chatBase.getChatType();
			// An existing group whose info was never synced (sync time 0 or less) is synced once
			// before the message is added.
			if (chatBase instanceof GroupChat && chatBase.mInfoLastSyncTime <= 0) { // 群信息尚未同步过时同步一次
				syncGroupInfo(msgObj.getChatId());
			}
		} else { // 当前会话不存在
			// Only SingleChat and GroupChat are matched exactly. Any other class leaves chatType
			// null, and that null is still passed to addChatMsg.
			if (SingleChat.class.equals(chatClass)) { // 当前为单聊
				chatType = "SINGLE";
			} else if (GroupChat.class.equals(chatClass)) { // 当前为群聊
				chatType = "GROUP";

				// 同步群组信息
				syncGroupInfo(msgObj.getChatId()); 
			}
		}
		
		return mChatDao.addChatMsg(chatType, msgObj);
	 }
}

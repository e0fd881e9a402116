/*
 * Keeps the signed-in account's chats, messages and groups in a per-account ChatDao database and
 * mirrors the user's actions to the chat server over HTTP. Each server call builds a Request,
 * attaches an HttpCallback and queues it; the callback later updates the database, tells the
 * registered listeners and turns server result codes into the callback error codes. Media files
 * are fetched on a separate thread, and two maps of start times stop a second download of the same
 * message within two minutes. getInstance must be followed by init before anything else, because
 * init opens the database, creates the download maps and sets the storage root. Failed group and
 * reminder syncs retry themselves on Timers with rising delays.
 */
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.calvodor.chat.entity.GMG;
import com.calvodor.chat.entity.MMS;
import com.calvodor.chat.entity.ODR;
import com.calvodor.chat.util.ChatUtils;
import java.util.TimerTask;


// The chat module's message manager: sending and forwarding messages, group chats, downloads
// of message files and the chats and messages kept in ChatDao.
public class ZalveToChatMessageManagerImpl extends ZalveToChatMessageManager {

	/**
	 * Log tag for every log call in this class; assigned in the static block below.
	 */
	public static final String TAG;

	// 版本
	public static final String SDK_VERSION = "2.0.2";

	// 根目录
	public static final String DATABASE_NAME_PREFIX = "zalveto_chatsdk_db_";
	/**
	 * getUserRootDir and init write this same value as a literal instead of reading this constant,
	 * so changing it here alone does not move the chat folders.
	 */
	public static final String SDK_ROOT_DIR = "com.calvodor.foundation.sdk";
	/**
	 * Set by init to "<sd card>/Android/data/<package>/com.calvodor.foundation.sdk/chat/"; while
	 * it is still null, getUserRootDir builds the same path itself.
	 */
	public static String ROOT_DIR;
	/**
	 * Relative path "com.calvodor.foundation.sdk/temp/", built in the static block from
	 * SDK_ROOT_DIR.
	 */
	public static final String TEMP_DIR;

	public static final String DIR_BG_FLAG 		= "bgs"; // 后台，临时下载分类目录
	/**
	 * realDownMediaMMS appends one of these folder names to the user root dir according to the
	 * message class; any class other than image, audio or video falls back to the files folder.
	 */
	public static final String DIR_FILE_FLAG 	= "files"; // 文件类型下载分类目录
	public static final String DIR_IMAGE_FLAG 	= "images"; // 图片类型下载分类目录
	public static final String DIR_AUDIO_FLAG 	= "audios"; // 收到的音频类型分类目录
	public static final String DIR_VIDEO_FLAG 	= "videos"; // 收到的视频类型分类目录
	
	public static final int MMS_EXTENSION_MAX_LENGTH = 1024;		// 多媒体消息的扩展信息的最大长度
	public static final int MMS_SEND_CONTENT_MAX_LENGTH = 1024;		// 发送多媒体消息内容的最大长度，即文本消息长度
	
	/**
	 * applyGroup, modifyGroupName and modifyGroupDescription check against the literal 30 rather
	 * than reading this constant.
	 */
	public static final int CREATE_GROUP_GROUPNAME_MAX_LENGTH = 30;	// 创建讨论组名称的最大长度

	/**
	 * applyGroup, inviteUsers, kickUser and forwardChatMsg (for the target chat id) check account
	 * length against the literal 50.
	 */
	public static final int ACCOUNT_MAXLENGTH = 50; 	// 账号的最大长度
	/**
	 * downMediaFile, downThumbImage and forwardChatMsg reject serial numbers longer than the
	 * literal 100.
	 */
	public static final int MSGSERIALNUM_MAXLENGTH = 100; 	// 消息的msgSerialNum的最大长度
	
	/**
	 * updateDowningOrSendingMsg uses this to fail messages stuck sending or downloading; the
	 * download throttles in downMediaFile and downThumbImage use the same two minutes written as 2
	 * * 60 * 1000.
	 */
	public static final int DOWNING_FAILED_INTERVAL_TIME = 120000; // 2 minutes
	public static final int SYNC_GROUP_INFO_OR_USERS_INTERVAL = 10 * 60 * 1000; // 10 minutes
	
	/***************************** 数据库操作 ******************************/
	public ChatDao mChatDao;
	/**
	 * Assigned in init only when an account is signed in; getMsgRemind and getMyGroupsInfo write
	 * their results through it.
	 */
	public ZalveToChatConfigManager mConfig;
	/**
	 * Started in init over the DAO's database; clearOtherPlatformNewMMSCounts hands its request to
	 * this object instead of to ZalveTo.chatRequest.
	 */
	public HttpCacheSend httpCacheSend = new HttpCacheSend();
	
	// listeners
	public ZalveToChatReceivedMsgCallBack mReceivedMsgListener;
	// 用户更新群的监控
	public ZalveToChatGroupCallBack mGroupListener;
	/**
	 * Used by createJoinEventMsg and createLeaveEventMsg to turn accounts into display names; when
	 * it is null the tip texts show raw accounts.
	 */
	public ZalveToChatContactCallBack mContactListener;
	/**
	 * Filled at construction from ZalveTo.getContext and refreshed by init.
	 */
	public Context mContext = ZalveTo.getContext();
	
	// 当前下载中的数据
	// 采用map来保存用户2分钟内下载媒体文件
	public Map<String, Long> mDownMedaiMsgs; // 当前下载中的多媒体消息
	// 采用map来保存用户2分钟内下载缩略图
	public Map<String, Long> mDownThumbMsgs; // 当前下载中的缩略图消息
	
	// 自身注册的账号
	public String mLastUserAccount;
	
	// 定时器，同步所有群信息
	public Timer mGetAllGroupInfoTimer, mGetMsgRemindTimer, mSetMsgRemindTimer; 
	// getAllGroupsInfo接口尝试次数，最多10次
	public int mGetAllGroupsInfoCount = 0, mGetMsgRemindCount = 0, mSetMsgRemindCount = 0;
	/**
	 * The retry methods compare their counters against a local literal 10 rather than these
	 * constants.
	 */
	public static final int GET_ALL_GROUPS_INFO_MAX_COUNT = 10, GET_MSG_REMIND_MAX_COUNT = 10, SET_MSG_REMIND_MAX_COUNT = 10;
	
	/**
	 * Created on first use by getInstance and shared by every caller afterwards.
	 */
	public static ZalveToChatMessageManagerImpl mInstance;
	/**
	 * Stays null from the static block until init replaces it with an empty list.
	 */
	public static List<String> mRecordGroupIds;
	
	static {
		// Static constants are set here, so TEMP_DIR can be derived from SDK_ROOT_DIR at class
		// load.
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
		
        // Without a context the singleton is neither created nor returned, so callers must handle
        // null.
        if (ZalveTo.getContext() == null) {
        	ZalveToLog.w(TAG, "getInstance--context forbid to null.");
        	return null;
        }
        
        if (null == mInstance) {
            mInstance = new ZalveToChatMessageManagerImpl();
        }
        
        return mInstance;
	}
	
	/**
	 * Only forwardChatMsg calls this in the code here. It stores the message (or re-marks a stored
	 * one), picks the endpoint from chat type and message class, fills the upload parameters,
	 * queues the request and, on the response, writes the final status and file id before
	 * reporting to requestCallBack.
	 */
	private void realSendMsg(final ZalveToChatBaseMessage msgObj, boolean isFromCache, final ZalveToChatRequestCallBack requestCallBack) {
		ZalveToLog.d(TAG, "realSendMsg--begin");
		
		Request request = null ;
		// Tip and local messages exist only on the device, so they are refused with 2004 before
		// anything touches the database.
		if (msgObj instanceof TipMessage || msgObj instanceof LocalMessage) {
			requestCallBack.onFailed(2004, null);
			ZalveToLog.w(TAG, "sendChatMsg--end, reason:unsupport type of send msg.");
			return ;
		}
		
        // A chat missing from the database counts as a single chat, so the first message to a new
        // contact goes to the single-chat endpoints.
        ZalveToChatBaseChat chatBase = mChatDao.queryChatBaseInfo(msgObj.mChatId);
        String chatType;
        if (null == chatBase) {
        	chatType = "SINGLE";
        } else {
        	chatType = chatBase.getChatType();
        }
		
		if (isFromCache) {
			// 更新状态为发送中
			msgObj.mMsgTime = System.currentTimeMillis() / 1000;
			msgObj.mStatus = MSG_STATUS.SEND_SENDING;
			updateChatMsgStatus(msgObj.mMsgSerialNum, msgObj.mStatus, true);
		} else {
			// 先保存到数据库
			mChatDao.addChatMsg(chatType, msgObj);
		}
		
		// Used only to log how long the server took to answer.
		final long startTime = System.currentTimeMillis();
		
		// 发送信息
		if ("SINGLE".equals(chatType)) {
			// Text and custom messages go to the message endpoints; image, audio, video and file
			// messages go to the mms endpoints, which take a file upload.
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
		
		// Both maps are created for every message type, so text messages send an empty file map.
		request.params = new HashMap<String, String>();
		request.files = new HashMap<String, File>();
		
		// 应用名称
		String srcName = ZalveTo.notificationDisplayName();
		// An empty or missing display name is sent as an empty string rather than left out.
		request.params.put("srcname", TextUtils.isEmpty(srcName) ? "" : srcName);
		
		// 源和目标
		if ("GROUP".equals(chatType)) {
			// Group messages address the group by gid and, for text, also send the at-user value
			// as remind; single chats address the peer by dest.
			request.params.put("gid", msgObj.mChatId); 
			if (msgObj instanceof TextMessage) {
				request.params.put("remind", ((TextMessage) msgObj).getAtUser());
			}
		} else {
			request.params.put("dest", msgObj.mChatId); 
		}
		
		// Lowercasing with Locale.US keeps the mime value independent of the device language, for
		// example a Turkish locale would otherwise turn "I" into a dotless i.
		request.params.put("mime", msgObj.getType().toLowerCase(Locale.US));
		request.params.put("id", msgObj.mMsgSerialNum);
		request.params.put("ext", TextUtils.isEmpty(msgObj.mExtension) ? "" : msgObj.mExtension);
		// Missing extension and summary are sent as empty strings so the server always receives
		// both keys.
		request.params.put("msgsum", !TextUtils.isEmpty(msgObj.getmMsgSummary()) ? msgObj.getmMsgSummary() : "");
		
		// 根据不同类型的信息，填充不同参数
		if (msgObj instanceof TextMessage || msgObj instanceof CustomMessage) { // 单聊或讨论组的文本信息和自定义消息
			request.params.put("text", msgObj.mContent);
		}
		// Image, audio and file messages upload one part named file; video additionally uploads
		// its thumbnail from mThumbPath.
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
			// Only audio and video carry a duration parameter.
			request.params.put("duration", String.valueOf(msgObj.mDuration));
		}
		
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onThreadResponse(final Result result) {
				ZalveToLog.d(TAG, "realSendMsg()--onThreadResponse--opCode=" + result.getResultCode());
				// 1006 in a single chat, 3006 and 3004 clear all stored data of the chat and
				// report 5, 2022 and 2021 without writing a status. In a group chat 1006 skips
				// both branches' status write and reaches the common mapping below, which reports
				// 1.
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
					// On 0 the server's fileid is stored, with 0 when the key is missing; a body
					// that fails to parse still marks the message as sent.
					if (result.getResultCode() == 0) {
						try {
							long fileId = new JSONObject(result.getJsonResult()).optLong("fileid", 0);
							values.put("file_id", fileId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						values.put("status", MSG_STATUS.SEND_SENDED.name());
					} else {
						// Every other result code leaves the message marked as failed, so the UI
						// can offer a resend.
						values.put("status", MSG_STATUS.SEND_FAILED.name());
					}
					
					// 更新到数据库
					mChatDao.updateChatMsg(msgObj.mMsgSerialNum, values);
				}
				
				// Result codes map to callback codes: 0 gives onSuccess(null), 1 gives 2, 2001
				// gives 2003, 9999 gives 3 and anything else gives 1; for example a server answer
				// of 2001 reaches the caller as onFailed(2003, null).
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
				// Progress is capped at 99, so a reported 100 arrives as 99 and only onSuccess or
				// onFailed marks the end.
				requestCallBack.onProgress(progress.value >= 100 ? 99 : progress.value);
			}
		};
		
		// The send is asynchronous: realSendMsg returns right after queueing, and the status
		// update and callback happen later in httpCallback.
		request.mHttpCallback = httpCallback;
		
		// 进行网络请求
		ZalveTo.chatRequest(request);
		
		ZalveToLog.d(TAG, "realSendMsg--end");
	}

	/**
	 * Fetches the member list of one group and replaces the stored members with it; listeners hear
	 * of it only when the DAO reports a change.
	 */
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
					// If the group was deleted locally while the request was pending, the answer
					// is dropped so the group is not recreated.
					if (!mChatDao.isExistGroupChat(groupId)) {
						return;
					}
					
					List<String> users = new ArrayList<String>();
					try {
						// The result array holds plain account strings; a parse error keeps
						// whatever was read before it.
						JSONArray jsonArray = new JSONObject(result.getJsonResult()).optJSONArray("result");
						if (null != jsonArray) {
							for (int index=0,len=jsonArray.length(); index<len; index++) {
								users.add(jsonArray.getString(index));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// An empty list stores nothing, so the stored membership is kept when the
					// server returns no members.
					if (users.size() > 0) {
						if (users.contains(ZalveTo.getUserName())) { // 忽略自己
							// remove(Object) drops only the first copy of the current account; the
							// stored list never includes the user.
							users.remove(ZalveTo.getUserName());
						}
						
						if (mChatDao.syncGroupUsers(groupId, users) > 0) {
							// 更新群聊成员的最后同步时间
							ContentValues values = new ContentValues();
							// The sync time is stored in milliseconds in users_last_synctime.
							values.put("users_last_synctime", System.currentTimeMillis());
							mChatDao.updateChatInfo(groupId, values);
							
							if (null != mGroupListener) {
								// Three notices go out for one member change: the general info
								// change, the info change with code 6, and the member list change.
								mGroupListener.onGroupInfoChanged(groupId);
								mGroupListener.onGroupInfoChanged(groupId, 6);
								mGroupListener.onGroupUsersChanged(groupId);
							}
						}
					}
				} else if (3004 == result.getResultCode()) {
					// The group is wiped locally and listeners get onGroupRemoved with reason 0,
					// the same handling as in syncGroupInfo.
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
		// Returns a new list of the same messages in the same order; statuses are corrected both
		// in the database and in place on the objects. The changes are written without notices.
		final long curMillis = System.currentTimeMillis();
		final List<ZalveToChatBaseMessage> _msgs = new ArrayList<ZalveToChatBaseMessage>(msgs.size());
		for (ZalveToChatBaseMessage msg : msgs) {
			switch (msg.mStatus) {
			case SEND_SENDING: // 发送中
				// mMsgTime is in seconds: a message stamped 1000 s checked at 1,120,000 ms gives
				// 1,120,000 - 1,000,000 = 120,000, which reaches the limit and becomes
				// SEND_FAILED.
				if (curMillis - msg.mMsgTime * 1000 >= DOWNING_FAILED_INTERVAL_TIME) {
					updateChatMsgStatus(msg.mMsgSerialNum, MSG_STATUS.SEND_FAILED, false);
					msg.mStatus = MSG_STATUS.SEND_FAILED;
				}
				break;
			case RECEIVE_DOWNING: // 接收端下载中
				// A download is judged by its start time in mDownMedaiMsgs, not by the stored row.
				final Long downStart = mDownMedaiMsgs.get(msg.mMsgSerialNum);
				final long value = downStart != null ? downStart : 0;
				// No recorded start, as after a restart, counts as 0 and fails the download at
				// once, since no thread in this process is still fetching it.
				if (value <= 0 || curMillis - value >= DOWNING_FAILED_INTERVAL_TIME) {
					updateChatMsgStatus(msg.mMsgSerialNum, MSG_STATUS.RECEIVE_DOWNFAILED, false);
					msg.mStatus = MSG_STATUS.RECEIVE_DOWNFAILED;
					mDownMedaiMsgs.remove(msg.mMsgSerialNum);
				}
				break;
			default:
				break;
			}
			
			// Image and video messages whose thumbnail is not already downloading get one started
			// when the path is empty or the file is gone; for images realDownMediaMMS uses the
			// main file id as the thumbnail source.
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
			// Every message is kept, whatever its status.
			_msgs.add(msg);
		}
		ZalveToLog.d(TAG, String.format("updateDowningOrSendingMsg--time=%dms", System.currentTimeMillis() - curMillis));
		return _msgs;
	}
	
	private long updateMsg(ZalveToChatBaseMessage msgObj) {
		// The listener hears of the change only when the DAO reports more than 0 rows written.
		long opCode = mChatDao.updateChatMsg(msgObj);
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
		// Returns 0 without storing anything when the base SDK is not ready or any argument is
		// missing.
		if (!isBaseSDKInit() || null == msgObj || TextUtils.isEmpty(msgObj.mChatId) || null == chatClass) {
			return 0;
		}
		
		ZalveToLog.i(TAG, "addLocalMsg -- msgObj = " + msgObj + ", chatClassObj = " + chatClass);		
		String chatType = null;
		// An existing chat keeps its stored type; chatClass is only consulted when the chat is
		// new.
		ZalveToChatBaseChat chatBase = mChatDao.queryChatBaseInfo(msgObj.mChatId);
		if (null != chatBase) { // 该会话已经存在
			chatType = chatBase.getChatType();
			// A group never synced (mInfoLastSyncTime <= 0) is synced once; syncGroupInfo then
			// sets that time, so later local messages do not sync again.
			if (chatBase instanceof GroupChat && chatBase.mInfoLastSyncTime <= 0) { // 群信息尚未同步过时同步一次
				syncGroupInfo(msgObj.getChatId());
			}
		} else { // 当前会话不存在
			// For a new chat only SingleChat and GroupChat set a type; any other class leaves
			// chatType null when passed to addChatMsg.
			if (SingleChat.class.equals(chatClass)) { // 当前为单聊
				chatType = "SINGLE";
			} else if (GroupChat.class.equals(chatClass)) { // 当前为群聊
				chatType = "GROUP";

				// 同步群组信息
				syncGroupInfo(msgObj.getChatId()); 
			}
		}
		
		// Returns the DAO's result; no server request is made for local messages.
		return mChatDao.addChatMsg(chatType, msgObj);
	 }
	
	// 兼容其他平台消息
	public ZalveToChatBaseMessage buildReceivedGMG(GMG gmg) {
		// Builds a group message from a received GMG by its msgType text; an unknown type or a
		// null GMG yields null.
		ZalveToChatBaseMessage aBaseMsg = null;
		if (null == gmg) {
			return null;
		}

		// The group id becomes the chat id and the sender is kept separately, so all members'
		// messages land in one group chat.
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
		
		// Server order value, chat type, extension and summary are copied only when a message was
		// built.
		if(null != aBaseMsg){
			aBaseMsg.sl = gmg.sl;
			aBaseMsg.mChatType = "GROUP";
			// mCreatedTime is the local arrival time in milliseconds, separate from the time the
			// server gave.
			aBaseMsg.mCreatedTime = System.currentTimeMillis();
			
			aBaseMsg.mExtension = gmg.extension;
			aBaseMsg.setmMsgSummary(gmg.msgSummary);
		}
		
		return aBaseMsg;
	}
	
	/**
	 * Single-chat counterpart of buildReceivedGMG: the sender is both chat id and sender, and text
	 * messages get an empty at-user value.
	 */
	public ZalveToChatBaseMessage buildReceivedMMS(MMS mms) {
		ZalveToChatBaseMessage aBaseMsg = null;
		if (null == mms) {
			return null;
		}

		if ("TEXT".equals(mms.msgType)) {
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
		
		// A message whose sender equals the current account, compared exactly with equals, was
		// sent by this user on another device: the chat becomes the receiver, for example sender
		// "me" to dest "bob" files it under chat "bob", marked as sent.
		if (null != aBaseMsg) {
			// 表示是自己在其他设备上发送的消息，对方是mms.dest
			if (mms.sender.equals(ZalveTo.getUserName())) {
				aBaseMsg.mChatId = mms.dest;
				aBaseMsg.mDirection = ZalveToChatBaseMessage.MSG_DIRECTION.SEND;
				aBaseMsg.setStatus(ZalveToChatBaseMessage.MSG_STATUS.SEND_SENDED);
			}
			
			// sl comes from the server as in buildReceivedGMG; getMinSl later reads it.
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
		// Builds the join tip text from display names; accounts without a name from
		// mContactListener fall back to ChatUtils' handling of the lowercase-keyed map.
		Map<String, String> contacts2Map = new HashMap<String, String>();
		
		// The inviter and all invitees are looked up in one call to the contact listener.
		if (null != mContactListener) {
			// 获取联系人信息
			List<String> contacts = new ArrayList<String>();
			contacts.add(inviter);
			contacts.addAll(usersAccount);
			
			Map<String, String> contactsMap = mContactListener.getContactNames(contacts);
			
			if (null != contactsMap && contactsMap.size() > 0) {
				for (String key : contactsMap.keySet()) {
					// Keys are lowercased with Locale.US so lookups by lowercase account match
					// whatever case the listener returned.
					contacts2Map.put(key.toLowerCase(Locale.US), contactsMap.get(key));
				}
			}
		}

		// 拼接提示
		String userName = ZalveTo.getUserName();
		StringBuffer msgAlert = new StringBuffer();
		// Three wordings: the current user invited others, the current user is among the invitees,
		// or a third party invited others. The inviter check ignores case; the invitee check with
		// contains is exact. In the second case the current user is removed from the caller's list
		// in place before the others are listed.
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

		// JOIN_EVENT in the extension lets readers of the message tell a join tip from other tips.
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
		// Uses the contact's display name when the listener returns a non-empty one, otherwise the
		// raw account.
		String contact_name = null;
		if (null != mContactListener) {
			contact_name = mContactListener.getContactName(userName);
		}

		String msgAlert = null;
		// Only evtId 2 produces the removal wording; every other value produces the quit wording.
		if (2 == evtId) {
			msgAlert = " 被请出群";
		} else {
			msgAlert = " 退出群聊";
		}

		// The text is the name followed directly by the event words, which start with a space.
		ZalveToChatBaseMessage msg = TipMessage.buildMsg(chatId, (TextUtils.isEmpty(contact_name) ? userName : contact_name) + msgAlert, receivedTime);
		// 2 表示被请出群，其余表示主动退出群聊
		msg.mExtension = (2 == evtId ? "5001" : "5000");
		return msg;
	}
	
	@Override
	public long clearChatsAndMsgs(boolean delFile) {
        // Returns 0 when the base SDK is not ready; otherwise the DAO's count of cleared data.
        if (!isBaseSDKInit()) {
			return 0;
		}
		
		ZalveToLog.i(TAG, "clearChatsAndMsgs -- delFile = " + delFile );
		
		long start = System.currentTimeMillis();
		
		// File paths are read before the rows are cleared, because afterwards the query could no
		// longer find them; "-1" is the argument the DAO is given here.
		List<String> res = null;
		if (delFile) {
			// 查询文件路径
			res = mChatDao.queryResFiles("-1");
		}
		
		// 清空数据库
		long value = mChatDao.clearChatsDataOfUser();
		
		// Files are deleted only when the clear reported more than 0; failures of File.delete are
		// ignored.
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
		
		// Paths are queried before the chat is deleted, for the same reason as in
		// clearChatsAndMsgs, using the lowercased chat id that the rows are looked up by.
		List<String> res = null;
		if (delFile) {
			// 查询文件路径
			res = mChatDao.queryResFiles(chatId_low);
		}
		
		// 删除聊天
		long value = mChatDao.deleteChat(chatId_low);
		
		// Files go only when the chat deletion reported rows; each delete result is ignored.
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
		
		// Paths are collected first, because deleteAllMsgsInChat removes the rows that hold them.
		if (delFile) {
			// 查询文件路径
			res = mChatDao.queryResFiles(chatId_low);
		}
		
		// 删除某个联系人所有聊天记录
		long value = mChatDao.deleteAllMsgsInChat(chatId_low);
		// Files are deleted only when at least one message was deleted.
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
		// The message is read by serial number alone before deletion so its file and thumbnail
		// paths are still known.
		if (delFile) {
			// 查询文件路径
			aMsg = mChatDao.queryChatMsg(msgSerialNum);
		}
		
		// 删除聊天记录
		long value = mChatDao.deleteChatMsg(chatId_low, msgSerialNum);
		
		// Both the thumbnail and the main file are removed when their paths are set.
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
		
		// Paths are taken only for the listed serial numbers in this chat, before those rows go.
		if (delFile) {
			// 查询文件路径
			res = mChatDao.queryResFiles(chatId_low, msgSerialNumList);
		}
		
		// 删除聊天记录
		long value = mChatDao.deleteChatMsgs(chatId_low, msgSerialNumList);
		
		// Files are removed only when rows were deleted and paths were collected.
		if (value > 0 && delFile && null != res) {
			// 删除文件
			for (String path : res) {
				new File(path).delete();
			}
		}
		
		return value;
	}
	
	@Override
	public void clearOtherPlatformNewMMSCounts(final String chatId) {
		ZalveToLog.d(TAG, "clearOtherPlatformNewMMSCounts--begin");
		
		// Returns quietly, with no callback, on an empty chat id, an uninitialised SDK or a chat
		// not stored locally.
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
		
		// ODR carries only the chat id; its JSON form and type string become the request body.
		final ODR odr = new ODR();
		odr.chatId = chatId;
		
		// 走http接口
		final String ACTION = "/3.0/pushMessage.do";
		// Uses POST explicitly, unlike the other requests here, which leave the method to Request.
		Request request = new Request(ChatHttpType.PUSH_MESSAGE, ZalveTo.getAPIHost(), ACTION);
		request.method = Request.Method.POST;
		final HashMap<String, String> params = new HashMap<String, String>();
		// The push goes to the current user's own account, so the user's other devices receive it.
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
		// The response is only logged; the caller is never told whether it arrived.
		httpCacheSend.sendRequest(request);
	}

	@Override
	public void applyGroup(List<String> usersAccount, final String groupName, final ZalveToChatRequestCallBack requestCallBack) {
		// Checks run in this order: missing arguments return silently, an uninitialised SDK fails
		// with 4, too many accounts fails with 2024, and a bad account fails with 3.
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
			// The limit compares the raw list, so a list as long as the maximum is already
			// refused; the size-below-2 test above also counts raw entries, so ["a", "A"] passes
			// it and then shrinks to one account.
			requestCallBack.onFailed(2024, null);
			ZalveToLog.w(TAG, "applyGroup--end, reason:users count beyond.");
			return;
		}
    	
    	// 检查添加用户属性合法性，跳过自己和重复的账号
		final List<String> accounts = new ArrayList<String>(usersAccount.size());
		// Each account is trimmed and lowercased before checks, so " Bob" and "bob" count as the
		// same member.
		for (String account : usersAccount) {
			if (TextUtils.isEmpty(account)) {
				requestCallBack.onFailed(3, null);
				return;
			}
			
			// An account that is blank after trimming or longer than 50 characters fails the whole
			// call with 3.
			String account_low = account.trim().toLowerCase(Locale.US);
			if (account_low.length() <= 0 || account_low.length() > 50) {
				requestCallBack.onFailed(3, null);
				ZalveToLog.w(TAG, "applyGroup--end, reason:accounts is empty or repeat, or contain yourself account.");
				return;
			}
			
			// The current account and repeats are skipped instead of failing.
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
		// Members are sent as one string joined by ChatUtils.joinStrings.
		request.params.put("members", ChatUtils.joinStrings(accounts));

		request.mHttpCallback = new HttpCallback() {

				@Override
				public void onThreadProgress(Progress progress) {
				}

				@Override
				public void onThreadResponse(Result result) {
                    ZalveToLog.d(TAG, "applyGroup--onThreadResponse--opCode=" + result.getResultCode());

					String gid = null;
					
					// On 0 the group is stored locally at once, before the callback fires, so the
					// caller can open the new chat immediately.
					if (result.getResultCode() == 0) {  
						try {
							// The server's gid becomes the chat id; an absent gid gives an empty
							// string.
							JSONObject data = new JSONObject(result.getJsonResult());
							gid = data.optString("gid", "");
							
							final ZalveToChatBaseChat aChat = new GroupChat();
							aChat.mChatId = gid;
							aChat.mCreater = ZalveTo.getUserName();
							aChat.mChatName = groupName;
							aChat.mCreatedTime = System.currentTimeMillis();
							aChat.mRemindStatus = 1;
							// Invite permission and total come from the server with defaults 1 and
							// 0; both sync times are set so addLocalMsg does not sync this group
							// again.
							aChat.mInviteAuth = data.optInt("invite", 1);
							aChat.mInfoLastSyncTime = System.currentTimeMillis();
							aChat.mUserLastSyncTime = System.currentTimeMillis();
							aChat.mTotalUsersCount = data.optInt("total", 0); // 总成员数量
							
							// SDK自行构造入群提示
							ZalveToChatBaseMessage msg = createJoinEventMsg(gid, ZalveTo.getUserName(), accounts, System.currentTimeMillis() / 1000);
							// SDK直接入库
							mChatDao.addChatMsg("GROUP", msg);
							// The join tip is stored before the chat row is written, and
							// updateChatLastMsgInfo runs last, after the tip, the chat row and the
							// members are all in place.
							mChatDao.updateChatSl(gid, -1); 
							// 更新该聊天的最新的消息信息
							aChat.mLastMsgId = 0;
							aChat.mLastMsgCreatedTime = msg.mCreatedTime;

							// mLastMsgId is written as 0, with the creation time taken from the
							// tip message.
							mChatDao.updateChatInfo(aChat);
							mChatDao.syncGroupUsers(gid, accounts);
							
							// Refreshes the chat's last-message fields from the stored messages.
							mChatDao.updateChatLastMsgInfo(gid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if (result.getResultCode() == 0) {
						requestCallBack.onSuccess(gid);
					} else if(3003 == result.getResultCode()){
						// 返回人员未验证信息
						try {
							// 3003 reports 5 with the server's fail field as data; a body that
							// fails to parse sends no callback at all.
							JSONObject json = new JSONObject(result.getJsonResult());
							String fail = json.optString("fail", "");
							requestCallBack.onFailed(5, fail);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Remaining codes map 1 to 2, 9999 to 3, 3001 to 2024, 3002 to 2023 and
						// anything else to 1.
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
	
	@Override
	public void downMediaFile(String msgId, ZalveToChatRequestCallBack callback)
	{
		ZalveToLog.d(TAG, "downMediaFile--begin");
		// Missing arguments or a serial number over 100 characters return with no callback.
		if (TextUtils.isEmpty(msgId) || msgId.length() > 100 || callback == null)
		{
			ZalveToLog.w(TAG, "downMediaFile--end, reason:some params is null.");
			return;
		}
		
		if(!ZalveTo.isSDKInitSuccess())
		{ // 客户端未登陆
			callback.onFailed(4, null);
			return;
		}	
		
		long lastTime = 0; 
		Long downStart = mDownMedaiMsgs.get(msgId);
		if (downStart != null)
		{
			lastTime = downStart;
		}
		
		// Throttle: a download that started at t blocks a new one until t + 120 s; a call at t +
		// 90 s gets 90,000 < 120,000 and fails with 10, while one at t + 130 s clears the entry
		// and starts again.
		if (lastTime > 0 && (System.currentTimeMillis() - lastTime) < 2 * 60 * 1000)
		{
			callback.onFailed(10, null); // 频繁提交操作，直接返回
			return;
		}
		// The old entry is removed so realDownMediaMMS can record a fresh start time.
		mDownMedaiMsgs.remove(msgId);
		
		// The message must exist locally; otherwise the caller gets 2001.
		ZalveToChatBaseMessage msgObj = TextUtils.isEmpty(msgId) ? null : mChatDao.queryChatMsg(msgId);
		if (null == msgObj)
		{
			callback.onFailed(2001, null);
			ZalveToLog.w(TAG, "downMediaFile--end, reason:mms is not exist.");
			return;
		}
		
		MSG_STATUS downMediaStatus = null;
    	// realDownMediaMMS returns 1 once its thread starts and 0 when the message has no file on
    	// the server.
    	if (realDownMediaMMS(msgObj, false, callback) > 0)
		{    			
    		if ((MSG_STATUS.READED != msgObj.mStatus) && (MSG_STATUS.RECEIVE_DOWNING != msgObj.mStatus))
    		{
    			downMediaStatus = MSG_STATUS.RECEIVE_DOWNING;
    		}
		}
		else
		{ 			
    		// READED and the status already in place are not overwritten; otherwise a download
    		// that could not start marks the message as failed.
    		if ((MSG_STATUS.READED != msgObj.mStatus) && (MSG_STATUS.RECEIVE_DOWNFAILED != msgObj.mStatus))
    		{
    			downMediaStatus = MSG_STATUS.RECEIVE_DOWNFAILED;
    		}
		}
    	if (null != downMediaStatus)
		{
			// Written without a change notice; the download thread sends its own notice when it
			// finishes.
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
		// Same two-minute throttle as downMediaFile, tracked in the separate thumbnail map so a
		// thumbnail and its full file can download together.
		Long downStart = mDownThumbMsgs.get(msgId);
		if (downStart != null)
		{
			lastTime = downStart;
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

		// Unlike downMediaFile, no status is written; the result reaches the caller only through
		// the callback.
		realDownMediaMMS(msgObj, true, callback);		
		ZalveToLog.d(TAG, "downThumbImage--end");
	}
	
	@Override
	public void forwardChatMsg(String msgId, String chatId, ZalveToChatRequestCallBack callback)
	{
		ZalveToLog.d(TAG, "forwardChatMsg--begin");		
		// Limits are 100 characters for the serial number and 50 for the target chat; violations
		// return with no callback.
		if (TextUtils.isEmpty(msgId) || msgId.length() > 100 || TextUtils.isEmpty(chatId) || chatId.length() > 50 || callback == null)
		{
			ZalveToLog.w(TAG, "forwardChatMsg--end, reason:some params is null.");
			return;
		}
		
		// The target chat id is lowercased before use, to match how chat ids are compared
		// elsewhere here.
		chatId = chatId.toLowerCase(Locale.US); // 会话Id统一转为小写
		if (!ZalveTo.isSDKInitSuccess())
		{ // 客户端未登陆
			callback.onFailed(4, null);
			ZalveToLog.d(TAG, "forwardChatMsg--end");
			return;
		}		

		ZalveToChatBaseMessage adMsgTmp = mChatDao.queryChatMsg(msgId);
		// Only stored, sendable messages can be forwarded; tips, local messages or a missing
		// original fail with 3.
		if (adMsgTmp == null || adMsgTmp instanceof TipMessage || adMsgTmp instanceof LocalMessage)
		{
			callback.onFailed(3, null);
			ZalveToLog.w(TAG, "forwardChatMsg--end, reason:param is error.");
			return;
		}
		
		// Media messages are re-uploaded from the local file, so a missing file fails with 2001
		// before anything is sent.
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
		
		ZalveToChatBaseMessage adMsg = null;
		// Each class is rebuilt for the new chat from the original's content or file path;
		// extension and file name are then copied over.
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
			adMsg.mExtension = adMsgTmp.mExtension;
			adMsg.mFileName = adMsgTmp.mFileName;
			// Sent as a new message, so realSendMsg inserts a fresh row in the target chat.
			realSendMsg(adMsg, false, callback);
		}
		ZalveToLog.d(TAG, "forwardChatMsg--end");
	}
		
	public void getAllGroupInfos()
	{
		// Fetches every group of the user with its members. Each group's members are stored as it
		// is parsed; all groups are then stored together and listeners told the sync is complete.
		if(!ZalveTo.isSDKInitSuccess())
		{
			ZalveToLog.d(TAG, "......................getAllGroupInfos--sdk uninit so return.................");
			return;
		}
		
		ZalveToLog.d(TAG, "getAllGroupInfos--begin");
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
						// Any code other than 0 schedules a retry, but only while the SDK is still
						// initialised.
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
										// The server gives created in seconds, so it is multiplied
										// by 1000; a missing value uses the current time.
										groupInfo.mCreatedTime = groupJSon.has("created") ? (1000 * groupJSon.getLong("created")) : System.currentTimeMillis();
										groupInfo.mTotalUsersCount = groupJSon.optInt("total",0);
										groupInfo.mInviteAuth = groupJSon.optInt("invite", 1);
										groupInfo.mGroupDescription = groupJSon.optString("descri", "");
										groupInfo.mInfoLastSyncTime = System.currentTimeMillis();
																				
										// 获得群成员username，并判断其是否设置的消息免打扰
										JSONArray memberJSonArr = groupJSon.optJSONArray("members");										
										// Member entries are objects with uname and mask; every
										// uname is kept, including the current user's, until
										// removed below.
										ArrayList<String> allMembers = new ArrayList<String>();
										if (memberJSonArr != null){ // 保存所有群成员username																
											int memberSize = memberJSonArr.length();
											for (int j = 0; j < memberSize; j++) {
												JSONObject memberJSon = new JSONObject(memberJSonArr.get(j).toString());												
												allMembers.add(memberJSon.getString("uname"));
												if ((memberJSon.getString("uname")).equals(ZalveTo.getUserName())){													
													// The current user's mask sets the reminder flag
													// inversely: mask 0 gives mRemindStatus 1, mask 1
													// gives 0.
													groupInfo.mRemindStatus = memberJSon.optInt("mask", 0) == 0 ? 1 : 0;
												}
											}
										}	
										// 这边需要将自己的username从群成员中去除
										if (allMembers.size() > 0 && allMembers.contains(ZalveTo.getUserName())){
											// The current user is removed so stored memberships
											// never contain the user.
											allMembers.remove(ZalveTo.getUserName());
										}
										// 更新群成员信息										
										mChatDao.syncGroupUsers(groupInfo.mChatId, allMembers);										
										// Member lists are stored per group inside the loop,
										// before the groups themselves are saved by
										// batchAddGroups.
										groups.add(groupInfo);
									}
								}
							} catch (Exception e) {									
								ZalveToLog.w(TAG, "getAllGroupInfos--onThreadResponse--error info=" + e.getMessage());
								e.getStackTrace();
							}
							
							// 清除定时器
							if (mGetAllGroupInfoTimer != null) {
								// A successful answer cancels any pending retry timer.
								mGetAllGroupInfoTimer.cancel();
							}
							mGetAllGroupInfoTimer = null;
							
							// A parse error part way through still saves the groups read before
							// it.
							mChatDao.batchAddGroups((List) groups); // 更新数据库							
							// 收到该rest请求回来后，直接回调通知用户所有群信息已经同步完成
							if (null != mGroupListener) {
								mGroupListener.onAllGroupInfoSynComplete();
							}
						}else {
							// Retries only while signed in, so a sign-out stops the retry chain.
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
		// The counter grows on each failure: attempts 1 to 3 wait 5, 10 and 15 s, attempt 4 waits
		// 20 s, and the cycle repeats for 5 to 8 and then 9 and 10 (5 and 10 s); from the eleventh
		// failure on, nothing is scheduled.
		mGetAllGroupsInfoCount++;
		long tempTime = 0;
		int num = 10;
		if(mGetAllGroupsInfoCount <= num){ // 失败时，最多重试10次					
			// Every fourth attempt waits 20 s instead of 5 s times the remainder.
			if(mGetAllGroupsInfoCount%4 == 0){ // 每第4次尝试需要隔20s
				tempTime = 20000;
			}else{ // 5s,10s,15s
				tempTime = 5 * 1000 * (mGetAllGroupsInfoCount % 4);
			}
			if (mGetAllGroupInfoTimer != null) {
				mGetAllGroupInfoTimer.cancel();
			}
			mGetAllGroupInfoTimer = null;
			// The old timer is cancelled and a new one created, so only one retry is ever pending;
			// getAllGroupInfos then runs on the timer's thread.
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
		// Returns 0 when the base SDK is not ready; otherwise the DAO's total over all chats.
		int allUnReadMsgCounts = 0;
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
		
		if(TextUtils.isEmpty(chatId))
		{
			ZalveToLog.w(TAG, "getDraft--param is error.");
			return null;
		}
		
		ZalveToLog.i(TAG, "getDraft -- chatId = " + chatId);
		// Chat ids are stored lowercased, so the lookup lowercases too; null is returned when not
		// ready or the id is empty.
		return mChatDao.getDraftContent(chatId.toLowerCase(Locale.US));
	}

	@Override
	public long getLeastMsgIdOfUnreadMsgs(String chatId, int count)
	{
		if (!isBaseSDKInit())
		{
			return 0;
		}
		
		// A non-positive count or empty id returns 0 without a query.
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
		// Returns Long.MAX_VALUE for an empty list, so callers can tell "no messages" from a real
		// time.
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
		// Only positive sl values count: for sl values 0, 7 and 3 the result is 3; with none
		// positive it stays Long.MAX_VALUE.
		long minSl = Long.MAX_VALUE;
		for (ZalveToChatBaseMessage msg : list)
		{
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
		// Each run, including one fired by a retry timer, first checks that the SDK is
		// initialised.
		if(!ZalveTo.isSDKInitSuccess())
		{
			ZalveToLog.d(TAG, "getMsgRemind--end");
			return;
		}
		
		final long startTime = System.currentTimeMillis();		
		// Sent with empty parameter and file maps; the server identifies the user by the session.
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
								
								// Each flag is true when the server's value is 1 and defaults to 1
								// when the key is missing; the sound name defaults to an empty
								// string through optString.
								mConfig.setMsgRemindBoolean("chat.newmsg.notice.enable", 1 == rootJson.optInt("notifytype", 1) ? true : false);
								mConfig.setMsgRemindBoolean("chat.newmsg.notice.sound", 1 == rootJson.optInt("soundtype", 1) ? true : false);
								mConfig.setMsgRemindBoolean("chat.newmsg.notice.vibration", 1 == rootJson.optInt("vibra", 1) ? true : false);
								mConfig.setMsgRemindBoolean("chat.newmsg.notice.msgcontent", 1 == rootJson.optInt("msgsumtype", 1) ? true : false);
								mConfig.setMsgRemindString("chat.newmsg.notice.sound.uri", rootJson.optString("soundname"));
							} catch (JSONException e) {
								e.printStackTrace();
							}		
							// The retry timer is cancelled even when the body failed to parse.
							if (mGetMsgRemindTimer != null) {
								mGetMsgRemindTimer.cancel();
							}
							mGetMsgRemindTimer = null;
							
						}else {
							// Unlike getAllGroupInfos, any error retries without checking init
							// here; getMsgRemind itself checks when the timer fires.
							getMsgRemindReTry(); // 返回错误时，尝试再次获取
						}					
						ZalveToLog.d(TAG, String.format("getMsgRemind--response time=%dms", System.currentTimeMillis() - startTime));				
					}
				};
		ZalveTo.chatRequest(adRequest);		
		ZalveToLog.d(TAG, "getMsgRemind--end");
	}
	
	public void getMsgRemindReTry(){
		// Same schedule as getAllGroupsInfoReTry: 5, 10, 15, 20 s repeating, at most ten retries,
		// with its own counter and timer.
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
	
	public void getMyGroupsInfo(){
		
		// Stores the user's groups without members and records the sync time through mConfig;
		// failures are only logged and never retried.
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
						// Only code 0 stores the groups and the sync time; a parse error still
						// saves the groups read before it.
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
										// Every group fetched this way gets mRemindStatus 1,
										// whatever its server setting.
										groupInfo.mRemindStatus = 1; // 免打扰默认为0									
										groups.add(groupInfo);
									}
								}
							} catch (Exception e) {									
								ZalveToLog.w(TAG, "getMyGroupsInfo--onThreadResponse--error info=" + e.getMessage());
								e.getStackTrace();
							}
							// 更新数据库
							mChatDao.batchAddGroups((List) groups);	
							// 保存最后一次获取我的群列表时间
							mConfig.setSyncMyGroupsLastTime();
						}						
						ZalveToLog.d(TAG, String.format("getMyGroupsInfo--response time=%dms", System.currentTimeMillis() - startTime));				
					}
				};
		ZalveTo.chatRequest(adRequest);		
		ZalveToLog.d(TAG, "getMyGroupsInfo--end");
	}
	
	@Override
    public int getVideoMaxDuration() {
		return ZalveTo.getVideoMmsMaxDuration();
	}
	
	@Override
	public void inviteUsers(final String chatId, final List<String> userAccounts, final ZalveToChatRequestCallBack requestCallBack) 
	{
		ZalveToLog.d(TAG, "inviteUsers--begin");
		
		// Missing arguments return with no callback; an uninitialised SDK fails with 4.
		if(TextUtils.isEmpty(chatId) || userAccounts == null || userAccounts.size() == 0 || requestCallBack == null)
		{
			ZalveToLog.w(TAG, "inviteUsers--end, reason:some params is null.");
			return;
		}
		else if(!ZalveTo.isSDKInitSuccess())
		{
			requestCallBack.onFailed(4, null);
			return;
		}
		
		final List<String> checkUserAccounts = new ArrayList<String>(userAccounts.size());
		String tempAccount;
		// Accounts are trimmed and lowercased; an empty or overlong one fails the whole call with
		// 3.
		for (String account : userAccounts) {
			if (TextUtils.isEmpty(account)) {
				requestCallBack.onFailed(3, null);
				return;
			}
			
			tempAccount = account.trim().toLowerCase(Locale.US);
			if (tempAccount.length() <= 0 || tempAccount.length() > 50) {
				requestCallBack.onFailed(3, null);
				ZalveToLog.w(TAG, "applyGroup--end, reason:accounts is empty or repeat, or contain yourself account.");
				return;
			}
			
			// Unlike applyGroup, which skips the current user, inviting oneself fails with 2006.
			if (tempAccount.equals(ZalveTo.getUserName())) {
				requestCallBack.onFailed(2006, null);
				ZalveToLog.w(TAG, "applyGroup--userName not add members account = " + tempAccount);
				return;
			}
			
			// Repeats are skipped, so each account is sent once.
			if (checkUserAccounts.contains(tempAccount)) {
				ZalveToLog.w(TAG, "applyGroup--userName not add members account = " + tempAccount);
				continue;
			}
			
			checkUserAccounts.add(tempAccount);
		}
		
		// The group must exist locally as a GroupChat, otherwise 3.
		final ZalveToChatBaseChat chatInfo = mChatDao.queryChatBaseInfo(chatId);
		if(chatInfo == null || !(chatInfo instanceof GroupChat))
		{
			requestCallBack.onFailed(3, null);
			ZalveToLog.w(TAG, "inviteUsers--end, reason:some params are error.");
			return;
		}
		
		// The count uses the caller's list size, taken before repeats were dropped: with a maximum
		// of 100, a group of 98 plus 3 invitees gives 101 and fails with 2024, while 97 plus 3
		// passes.
		if (chatInfo.mTotalUsersCount + userAccounts.size() > getMaxNumOfGroupUsers())
        {
        	requestCallBack.onFailed(2024, null);
            ZalveToLog.w(TAG, "inviteUsers--end, reason:users count beyond.");
            return;
        }
		
		final long httpInviteStart = System.currentTimeMillis();
		
		//调用网络接口
		Request request = new Request(ChatHttpType.INVITE_USERS_TO_GROUP, ZalveTo.getAPIHost(), "/3.0/inviteGroup.do");
		request.params = new HashMap<>();
		request.params.put("gid", chatId);
		request.params.put("members", ChatUtils.joinStrings(checkUserAccounts));
		request.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) 
			{
				ZalveToLog.d(TAG, "inviteUsers--onThreadResponse--opCode="+result.getResultCode());
				// 3006 and 3004 clear the local group and report 2022 and 2021, as in realSendMsg.
				if(3006 == result.getResultCode())
				{
					mChatDao.clearChatAllInfos(chatId);
					requestCallBack.onFailed(2022, null);
					return;
				}
				else if(3004 == result.getResultCode())
				{
					mChatDao.clearChatAllInfos(chatId);
					requestCallBack.onFailed(2021, null);
					return;
				}
				else
				{
					//操作数据库
					if(result.getResultCode() == 0)
					{
						// A join tip is stored only when the DAO actually added members, with the
						// current user as inviter.
						long insertRet = mChatDao.addGroupUsers(chatId, checkUserAccounts);
						if(insertRet > 0)
						{
							//创建加入群事件
							ZalveToChatBaseMessage joinChatmessage = createJoinEventMsg(chatId,
									ZalveTo.getUserName(), checkUserAccounts, System.currentTimeMillis() / 1000);
							// The tip goes into the group chat as a GROUP message.
							if(joinChatmessage != null)
							{
								mChatDao.addChatMsg("GROUP", joinChatmessage);
							}
						}
						
						try {
							JSONObject json = new JSONObject(result.getJsonResult());
							// The member total is taken from the server's answer; a missing total
							// is stored as 0.
							int total = json.optInt("total");
							mChatDao.updateGroupUserCount(chatId, total);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if(result.getResultCode() == 0)
					{
						requestCallBack.onSuccess(null);
					}
					else if(3005 == result.getResultCode())
					{
						try
						{
							// 3005 reports 5 with the server's fail list; a body that fails to
							// parse sends no callback.
							JSONObject json = new JSONObject(result.getJsonResult());
							String wrongAccounts = json.optString("fail", "");
							requestCallBack.onFailed(5, wrongAccounts);
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
					}		
					//部分成员添加失败时返回失败的账号
					else if(3010 == result.getResultCode()){
						try{
							// 3010 reports 2029 with the accounts the server could not add.
							JSONObject json = new JSONObject(result.getJsonResult());
							String failList = json.optString("fail", "");
							requestCallBack.onFailed(2029, failList);
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else if(3001 == result.getResultCode()){
						requestCallBack.onFailed(2024, null);
					}
					else 
					{
						// Remaining codes map 1 to 2, 3009 to 2026, 9999 to 3 and anything else to
						// 1.
						int errCode = 1;
						switch(result.getResultCode())
				        {
				        case 1:
				            errCode =  2;
				            break;
			            case 3009:
				            errCode =  2026;
				            break;
				        case 9999:
				            errCode =  3;
				            break;
                        }
						requestCallBack.onFailed(errCode, null);
					}
				}
				
				ZalveToLog.d(TAG, String.format("inviteUsers--response time=%dms", System.currentTimeMillis()-httpInviteStart));
			}
			
			@Override
            public void onThreadProgress(Progress progress) {
            }
		};
		ZalveTo.chatRequest(request);
		
		ZalveToLog.d(TAG, "inviteUsers--end");
	}

	@Override
	public void kickUser(final String chatId, final String userAccount, final ZalveToChatRequestCallBack requestCallBack) 
	{
		ZalveToLog.d(TAG, "kickUser--begin");
		
		// Missing arguments or an account over 50 characters return with no callback.
		if(TextUtils.isEmpty(chatId) || TextUtils.isEmpty(userAccount) || requestCallBack == null || userAccount.length() > 50)
		{
			ZalveToLog.w(TAG, "kickUser--end, reason:some params is null.");
			return;
		}
		else if(!ZalveTo.isSDKInitSuccess())
		{
			requestCallBack.onFailed(4, null);
			return;
		}
		
		// The account is lowercased before comparing with the current user, and removing oneself
		// fails with 3.
		final String kickedUserAccount = userAccount.toLowerCase(Locale.US);
		if(kickedUserAccount.equalsIgnoreCase(ZalveTo.getUserName()))
		{
			requestCallBack.onFailed(3, null);
			ZalveToLog.w(TAG, "kickUser--end, reason:param is error.");
			return;
		}
		
		ZalveToChatBaseChat chatBase = mChatDao.queryChatBaseInfo(chatId);
		if(chatBase == null || !(chatBase instanceof GroupChat))
		{
			requestCallBack.onFailed(3, null);
			ZalveToLog.w(TAG, "kickUser--end, reason:group is not exist.");
			return;
		}
		
		// Only the group's creator, compared ignoring case, may remove members; others get 2027
		// without a request.
		if(!chatBase.mCreater.equalsIgnoreCase(ZalveTo.getUserName()))
		{
			requestCallBack.onFailed(2027, null);
			ZalveToLog.w(TAG, "kickUser--end, reason:forbidden kick operation.");
			return;
		}
		
		final long httpStart = System.currentTimeMillis();
		
		//调用网络接口
		Request request = new Request(ChatHttpType.KICK_USER_FROM_GROUP, ZalveTo.getAPIHost(), "/3.0/kickFromGroup.do");
		request.params = new HashMap<>();
		request.params.put("gid", chatId);
		request.params.put("member", kickedUserAccount);
		request.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) 
			{
			    ZalveToLog.d(TAG, "kickUser--onThreadResponse--opCode="+result.getResultCode());
			    
			    // 3006 and 3004 clear the local group as in the other group calls.
			    if(3006 == result.getResultCode())
				{
					mChatDao.clearChatAllInfos(chatId);
					requestCallBack.onFailed(2022, null);
					return;
				}
				else if(3004 == result.getResultCode())
				{
					mChatDao.clearChatAllInfos(chatId);
					requestCallBack.onFailed(2021, null);
					return;
				}
				else
				{
			        if(result.getResultCode() == 0)
					{
				        // On success the member is removed locally before the tip is added.
				        mChatDao.deleteGroupUsers(chatId, kickedUserAccount);
				        
						//创建离开群记录
						ZalveToChatBaseMessage leaveChatmessage = createLeaveEventMsg(
								2, chatId, kickedUserAccount, System.currentTimeMillis() / 1000);
						// Event id 2 gives the removal wording and the 5001 extension.
						mChatDao.addChatMsg("GROUP", leaveChatmessage);
						
						try {
							JSONObject json = new JSONObject(result.getJsonResult());
							int total = json.optInt("total");
							mChatDao.updateGroupUserCount(chatId, total);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if(result.getResultCode() == 0)
					{
						requestCallBack.onSuccess(null);
					}
					else 
					{
						// Remaining codes map 1 to 2, 3008 to 2027, 9999 to 3 and anything else to
						// 1.
						int errCode = 1;
						switch(result.getResultCode())
				        {
				            case 1:
				                errCode =  2;
				                break;
				                
				            case 3008://该账号不是群管理员
				                errCode =  2027;
				                break;

				            case 9999:
				                errCode =  3;
				                break;
				        }
						requestCallBack.onFailed(errCode, null);
					}
				}
				
			    ZalveToLog.d(TAG, String.format("kickUser--response time=%dms", System.currentTimeMillis()-httpStart));
			}
			
			@Override
            public void onThreadProgress(Progress progress) {
            }
		};
		ZalveTo.chatRequest(request);
		
		ZalveToLog.d(TAG, "kickUser--end");
	}

	@Override
	public void modifyGroupInviteAuth(final String chatId, final boolean isTrue, final ZalveToChatRequestCallBack requestCallBack) 
	{
		ZalveToLog.d(TAG, "modifyGroupInviteAuth--begin");
		
		if(TextUtils.isEmpty(chatId) || requestCallBack == null)
		{
			ZalveToLog.w(TAG, "modifyGroupInviteAuth--end, reason:some params is null.");
			return;
		}
		else if(!ZalveTo.isSDKInitSuccess())
		{
			requestCallBack.onFailed(4, null);
			return;
		}
		
		// The group must exist locally and the caller must be its creator, otherwise 3 or 2025.
		ZalveToChatBaseChat chatBase = mChatDao.queryChatBaseInfo(chatId);
		if(chatBase == null || !(chatBase instanceof GroupChat))
		{
			requestCallBack.onFailed(3, null);
			ZalveToLog.w(TAG, "modifyGroupInviteAuth--end, reason:some params are error.");
			return;
		}
		else if(!chatBase.mCreater.equalsIgnoreCase(ZalveTo.getUserName()))
		{
			requestCallBack.onFailed(2025, null);
			ZalveToLog.w(TAG, "modifyGroupInviteAuth--end, reason:you are not group creater.");
			return;
		}
		else if(!((1 == chatBase.mInviteAuth) != isTrue))
		{
			// Reached when the stored value already matches: mInviteAuth 1 with isTrue true, or
			// any other value with false, reports success (with null data) and sends nothing.
			requestCallBack.onSuccess(null);
			ZalveToLog.w(TAG, "modifyGroupInviteAuth--end, reason:invite auth is not changed.");
			return;
		}
		
		final long start = System.currentTimeMillis();
		
		//调用网络接口
		Request request = new Request(ChatHttpType.MODIFY_GROUP_INVITE_AUTH, ZalveTo.getAPIHost(), "/3.0/operatorGroupAuthority.do");
		request.params = new HashMap<>();
		request.params.put("gid", chatId);
		// isTrue is sent as "1" or "0" and stored the same way on success.
		request.params.put("status", isTrue ? "1" : "0");
		request.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) 
			{
			    ZalveToLog.d(TAG, "modifyGroupInviteAuth--onThreadResponse--opCode="+result.getResultCode());
			    
			    // Only 3004 clears the group here; 3006 falls through to the general mapping.
			    if(3004 == result.getResultCode())
				{
					mChatDao.clearChatAllInfos(chatId);
					requestCallBack.onFailed(2021, null);
					return;
				}
				else
				{
			        if(result.getResultCode() == 0)
					{
				        //更新数据库
						ContentValues values = new ContentValues();
						// The local row is updated only after the server accepted the change.
						values.put("invite_authority", isTrue ? 1 : 0);
						mChatDao.updateChatInfo(chatId, values);
					}
					
					if(result.getResultCode() == 0)
					{
						// A real change reports success with the chat id, unlike the no-change
						// path above.
						requestCallBack.onSuccess(chatId);
					}
					else 
					{
						int errCode = 1;
						switch(result.getResultCode())
				        {
				            case 1:
				                errCode =  2;
				                break;

				            case 3011:
				                errCode =  2028;
				                break;

				            case 9999:
				                errCode =  3;
				                break;
				        }
						requestCallBack.onFailed(errCode, null);
					}
				}
				
			    ZalveToLog.d(TAG, String.format("modifyGroupInviteAuth--response time=%dms", System.currentTimeMillis()-start));
			}
			
			@Override
            public void onThreadProgress(Progress progress) {
            }
		};
		ZalveTo.chatRequest(request);
		
		ZalveToLog.d(TAG, "modifyGroupInviteAuth--end");
		
	}
	
	@Override
    public void maskGroupMsgRemind(final String chatId, final boolean maskStatus, final ZalveToChatRequestCallBack requestCallBack)
    {
        ZalveToLog.d(TAG, "maskGroupMsgRemind--begin");
        
        if(TextUtils.isEmpty(chatId) || requestCallBack == null)
        {
            ZalveToLog.w(TAG, "maskGroupMsgRemind--end, reason:some params is null.");
            return;
        }
        else if(!ZalveTo.isSDKInitSuccess())
        {
            requestCallBack.onFailed(4, null);
            return;
        }
        
        // Any member may change this; there is no creator check, unlike modifyGroupInviteAuth.
        ZalveToChatBaseChat chatBase = mChatDao.queryChatBaseInfo(chatId);
        if(chatBase == null || !(chatBase instanceof GroupChat))
        {
            requestCallBack.onFailed(3, null);
            ZalveToLog.w(TAG, "maskGroupMsgRemind--end, reason:group is not exist.");
            return;
        }
        
        final long start = System.currentTimeMillis();
        
        //调用网络接口
        Request request = new Request(ChatHttpType.MASK_MSG_REMIND, ZalveTo.getAPIHost(), "/3.0/maskMsgRemind.do");
        request.params = new HashMap<>();
        request.params.put("gid", chatId);
        // The server value is the inverse of maskStatus: true sends mask "0" and stores
        // remind_status 1, matching getAllGroupInfos where mask 0 means remind status 1.
        request.params.put("mask", maskStatus ? "0" : "1");
        request.mHttpCallback = new HttpCallback() {
            
            @Override
            public void onThreadResponse(Result result) 
            {
                ZalveToLog.d(TAG, "maskGroupMsgRemind--onThreadResponse--opCode="+result.getResultCode());
                
                if(3006 == result.getResultCode())
                {
                    mChatDao.clearChatAllInfos(chatId);
                    requestCallBack.onFailed(2022, null);
                    return;
                }
				else if(3004 == result.getResultCode())
				{
					mChatDao.clearChatAllInfos(chatId);
					requestCallBack.onFailed(2021, null);
					return;
				}
                else
                {
                    if(result.getResultCode() == 0)
                    {
                        //更新数据库
                        ContentValues values = new ContentValues();
                        // The stored flag is written only after the server accepted it.
                        values.put("remind_status", maskStatus ? 1 : 0);
                        mChatDao.updateChatInfo(chatId, values);
                    }
                    
                    if(result.getResultCode() == 0)
                    {
                        // Success returns the chat id; error codes map 1 to 2, 3008 to 2027, 9999
                        // to 3 and anything else to 1.
                        requestCallBack.onSuccess(chatId);
                    }
                    else 
                    {
                        int errCode = 1;
                        switch(result.getResultCode())
                        {
                            case 1:
                                errCode =  2;
                                break;
                            case 3008://该账号不是群管理员
                                errCode =  2027;
                                break;
                            case 9999:
                                errCode =  3;
                                break;
                        }
                        requestCallBack.onFailed(errCode, null);
                    }
                }
                
                ZalveToLog.d(TAG, String.format("maskGroupMsgRemind--response time=%dms", System.currentTimeMillis()-start));
            }
            
            @Override
            public void onThreadProgress(Progress progress) {
            }
        };
        ZalveTo.chatRequest(request);
        
        ZalveToLog.d(TAG, "maskGroupMsgRemind--end");
    }

	@Override
	public long modifyGroupName(String chatId, String name) 
	{
		boolean initSuccess = isBaseSDKInit();
		if(!initSuccess)
		{
			return 0;
		}
		
		// Local only: no server request is made. A null name passes the length check and is stored
		// as an empty string.
		if (TextUtils.isEmpty(chatId) || (name != null && name.length() > 30)) 
		{
			ZalveToLog.w(TAG, "modifyGroupName--param is error.");
			return 0;
		}

		ZalveToLog.i(TAG, "modifyGroupName -- groupId = " + chatId + ", name = " + name);
		ContentValues values = new ContentValues();
		// Returns the DAO's count of updated rows, so 0 also means the chat was not found.
		values.put("name", TextUtils.isEmpty(name) ? "" : name);
		return mChatDao.updateChatInfo(chatId, values);
	}

	@Override
	public long modifyGroupDescription(String chatId, String description) 
	{
		boolean initSuccess = isBaseSDKInit();
		if(!initSuccess)
		{
			return 0;
		}
		
		// Same rules as modifyGroupName, with a 30-character limit, but the text goes into the
		// remark column.
		if (TextUtils.isEmpty(chatId) || (description != null && description.length() > 30)) {
			ZalveToLog.w(TAG, "modifyGroupRemark--param is error.");
			return 0;
		}

		ZalveToLog.i(TAG, "modifyGroupRemark -- groupId = " + chatId + ", remark = " + description);
		ContentValues values = new ContentValues();
		// A null or empty description clears the remark to an empty string.
		values.put("remark", TextUtils.isEmpty(description) ? "" : description);
		return mChatDao.updateChatInfo(chatId, values);
    }

	@Override
	public List<ZalveToChatBaseChat> queryAllGroups() 
	{
		boolean initSuccess = isBaseSDKInit();
		if(!initSuccess)
		{
			// Returns an empty list rather than null when not ready, so callers can iterate
			// without a check.
			return new ArrayList<ZalveToChatBaseChat>();
		}
		
		long start = System.currentTimeMillis();
		// The DAO is given the current user name and 0.
		List<ZalveToChatBaseChat> results = mChatDao.queryAllGroupsInfo(ZalveTo.getUserName(), 0);
		ZalveToLog.d(TAG, String.format("queryAllGroups--time=%dms", System.currentTimeMillis() - start));
		
		return results;
	}
	
	@Override
	public List<ZalveToChatBaseChat> queryAllChats() 
	{
		boolean initSuccess = isBaseSDKInit();
		if(!initSuccess)
		{
		    // Same empty-list contract as queryAllGroups.
		    return new ArrayList<ZalveToChatBaseChat>();
		}
		
		long start = System.currentTimeMillis();
		List<ZalveToChatBaseChat> results =  mChatDao.queryAllChats();
		ZalveToLog.d(TAG, String.format("queryAllChats--time=%dms", System.currentTimeMillis() - start));
		
		ZalveToLog.d(TAG, "results = " + results);
		return results;
	}
	
	@Override
	public List<ZalveToChatBaseMessage> queryAllMsgsByType(String chatId, String type)
	{
		boolean initSuccess = isBaseSDKInit();
		if(!initSuccess)
		{
		    return new ArrayList<ZalveToChatBaseMessage>();
		}
		
		if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(type))
		{
			ZalveToLog.w(TAG, "queryAllMsgsByType--param is error.");
			return new ArrayList<ZalveToChatBaseMessage>();
		}
		
		ZalveToLog.i(TAG, "queryAllMsgsByType -- chatId = " + chatId + ", type = " + type);
		// Lowercases the chat id to match stored ids; missing arguments return an empty list.
		return mChatDao.queryAllMsgsByType(chatId.toLowerCase(Locale.US), type);
	}
	
	public String getUserRootDir()
	{
		String subName = "";
		String userName = ZalveTo.getUserName();
		
		// Without a signed-in user files go into a shared tempuser folder.
		if (TextUtils.isEmpty(userName))
		{
			subName = "tempuser";
		}
		else
		{
			subName = userName;
		}
		
		// Before init sets ROOT_DIR the path is rebuilt here, using the context's package name
		// when available and the SDK root name otherwise.
		String rootDir = ROOT_DIR;
		if (rootDir == null)
		{
			String packageName = "com.calvodor.foundation.sdk";
			if (mContext != null)
			{
				packageName = mContext.getPackageName(); 
			}
			rootDir = String.format("%s/Android/data/%s/%s/chat/", ChatUtils.getSdCardPath(), packageName, "com.calvodor.foundation.sdk");
		}
		
		// For user "bob" under root
		// "/sdcard/Android/data/app/com.calvodor.foundation.sdk/chat/", this gives
		// ".../chat/bob/". An empty user name gives ".../chat/tempuser/".
		return String.format(Locale.US, "%s%s/", rootDir, subName);
	}
	
	//初始化一些必要变量
	public void init()
	{
		// Sets up the per-account state; getInstance must have a context first, and init must run
		// before sends, downloads or queries.
		mContext = ZalveTo.getContext();
		mLastUserAccount = ZalveTo.getUserName();
		mRecordGroupIds = new ArrayList<String>();
		// Synchronised maps, because download threads remove entries while callers read them;
		// calling init again discards any running downloads' records.
		mDownThumbMsgs = Collections.synchronizedMap(new HashMap<String, Long>());
		mDownMedaiMsgs = Collections.synchronizedMap(new HashMap<String, Long>());
		
		// Without an account no database is opened, so isBaseSDKInit stays false and local queries
		// return defaults.
		if(!TextUtils.isEmpty(mLastUserAccount))
		{
		    //打开数据库
	        mChatDao = new ChatDao(mContext);
	        // Each account gets its own database file, for example "zalveto_chatsdk_db_bob", so
	        // switching users never mixes chats.
	        String dbName = String.format(Locale.US, "%s%s", "zalveto_chatsdk_db_", mLastUserAccount);
	        // Opening the database must come before httpCacheSend.start, which takes the database
	        // opened here.
	        mChatDao.openDB(dbName);
	        
	        //初始化HTTP缓重发机制
	        httpCacheSend.start(mChatDao.getSQLiteDatabase());
	        
	        //初始化文件配置文件
	        mConfig = ZalveToChatConfigManager.getInstance(mContext);
		}
	
		String packageName = mContext.getPackageName();
		// ROOT_DIR is set for every call, even without an account; the message callback is
		// registered with mChatDao, which is null in that case.
		ROOT_DIR = String.format(Locale.US, "%s/Android/data/%s/%s/chat/", ChatUtils.getSdCardPath(), packageName, "com.calvodor.foundation.sdk");
		
		//注册消息回调
        ZalveTo.setMessageCallBack(1, new MessageReceiverProcess(this, mChatDao));
	}
	
	//检查基础SDK是否初始化
    public boolean isBaseSDKInit()
    {
        // Local database methods use this check; methods that talk to the server check
        // ZalveTo.isSDKInitSuccess instead.
        String userName = ZalveTo.getUserName();
        if (TextUtils.isEmpty(userName) || mChatDao == null) 
        {
            ZalveToLog.w(TAG, "zalveto basesdk is uninit.");
            return false;
        }
        else
        {
            return true;
        }
    }

	/**
	 * Stores the message's new status; with notify the received-message listener hears that the
	 * message changed.
	 */
	private long updateChatMsgStatus(String msgSerialNum, MSG_STATUS status, boolean notify) {
		ContentValues values = new ContentValues();
		values.put("status", status.name());
		// Returns the DAO's row count; realSendMsg asks for a notice, while the download and
		// timeout updates pass false.
		long opCode = mChatDao.updateChatMsg(msgSerialNum, values);
		if (notify && opCode > 0 && null != mReceivedMsgListener) {
			mReceivedMsgListener.onMsgHasChanged(msgSerialNum);
		}
		return opCode;
	}

	/**
	 * Asks the server for the group's name, owner, description and counts, stores them and then
	 * syncs its members; a group the server no longer has (3004) is removed.
	 */
	private void syncGroupInfo(final String groupId) {
		ZalveToLog.d(TAG, "syncGroupInfo--begin");
		// addLocalMsg calls this for groups not yet synced; members are fetched only after the
		// group info was stored.
		Request request = new Request(ChatHttpType.GET_GROUP_INFO, ZalveTo.getAPIHost(), "/3.0/getGroupInfo.do");
		request.params = new HashMap<String, String>();
		request.params.put("gid", groupId);
		request.mHttpCallback = new HttpCallback() {
			@Override
			public void onThreadResponse(Result result) {
				ZalveToLog.d(TAG, "syncGroupInfo--onThreadResponse--opCode=" + result.getResultCode());
				// Only code 0 and 3004 are handled; any other answer is ignored with no retry.
				if (result.getResultCode() == 0) {
					try {
						JSONObject groupJSon = new JSONObject(result.getJsonResult());
						GroupChat groupInfo = new GroupChat();
						groupInfo.mChatId = groupId;
						groupInfo.mChatName = groupJSon.optString("gname", "");
						groupInfo.mCreater = groupJSon.optString("owner", "");
						groupInfo.mGroupDescription = groupJSon.optString("descri", "");
						groupInfo.mTotalUsersCount = groupJSon.optInt("total", 0);
						groupInfo.mInviteAuth = groupJSon.optInt("invite", 1);
						// Setting the sync time keeps addLocalMsg from syncing the same group
						// again.
						groupInfo.mInfoLastSyncTime = System.currentTimeMillis();
						mChatDao.updateChatInfo(groupInfo);
					} catch (JSONException e) {
						// A body that fails to parse stops here: no listener notice and no member
						// sync.
						ZalveToLog.w(TAG, "syncGroupInfo--bad answer: " + result.getJsonResult());
						return;
					}
					if (null != mGroupListener) {
						mGroupListener.onGroupInfoChanged(groupId);
					}
					// Members are synced only after the info was stored, so the member sync always
					// finds the group present.
					syncGroupUsers(groupId);
				} else if (3004 == result.getResultCode()) {
					mChatDao.clearChatAllInfos(groupId);
					if (null != mGroupListener) {
						mGroupListener.onGroupRemoved(groupId, 0);
					}
				}
			}

			@Override
			public void onThreadProgress(Progress progress) {
			}
		};
		ZalveTo.chatRequest(request);
	}

	/**
	 * Downloads the message's file (or its thumbnail) from the server into the account's folder
	 * of its kind, stores the path and reports to the callback. Returns 1 when the download was
	 * started, 0 when the message has no file on the server.
	 */
	private long realDownMediaMMS(final ZalveToChatBaseMessage msgObj, final boolean isThumb, final ZalveToChatRequestCallBack callback) {
		// Video thumbnails use their own file id; every other message, thumbnails of images
		// included, uses mFileId.
		final long fileId = isThumb && msgObj instanceof VideoMessage ? ((VideoMessage) msgObj).mThumbFileId : msgObj.mFileId;
		// A missing file id or API host returns 0 without recording a start time, so no throttle
		// entry is left behind.
		if (fileId <= 0 || null == ZalveTo.getAPIHost()) {
			return 0;
		}
		// The start time is recorded before the thread starts, so a second call right away is
		// throttled.
		final Map<String, Long> downing = isThumb ? mDownThumbMsgs : mDownMedaiMsgs;
		downing.put(msgObj.mMsgSerialNum, System.currentTimeMillis());

		// The folder follows the message class, under the current account's root dir.
		String dirFlag = DIR_FILE_FLAG;
		if (msgObj instanceof ImageMessage) {
			dirFlag = DIR_IMAGE_FLAG;
		} else if (msgObj instanceof AudioMessage) {
			dirFlag = DIR_AUDIO_FLAG;
		} else if (msgObj instanceof VideoMessage) {
			dirFlag = DIR_VIDEO_FLAG;
		}
		// Thumbnails are saved as "thumb_<serial>"; full files keep only the base name after the
		// serial, so serial "m1" with file name "docs/a.pdf" becomes "m1_a.pdf". A null file name
		// gives "m1_null".
		String name = isThumb ? "thumb_" + msgObj.mMsgSerialNum : msgObj.mMsgSerialNum + "_" + new File(String.valueOf(msgObj.mFileName)).getName();
		final File file = new File(getUserRootDir() + dirFlag, name);

		final Request request = new Request(isThumb ? ChatHttpType.MMS_DOWN_THUMBIMG : ChatHttpType.MMS_DOWN_ATTACH, ZalveTo.getAPIHost(),
				"/3.0/downloadMms.do");
		// A GET with the file id and the current session as query parameters.
		request.method = Request.Method.GET;
		request.params = new HashMap<String, String>();
		request.params.put("fid", String.valueOf(fileId));
		// The session comes from the base SDK at the moment of the call.
		request.params.put("ss", com.calvodor.sdkbase.impl.ZalveToImpl.getSession());
		// The download runs on its own thread; the result reaches the database, listener and
		// callback from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					okhttp3.Response response = com.calvodor.android.http.RequestTask.getClient()
							.newCall(new com.calvodor.android.http.RequestTask(request).buildHttpRequest()).execute();
					try {
						// A non-success status or missing body leaves ok false, which is then
						// reported as a failed download.
						if (response.isSuccessful() && response.body() != null) {
							// Creates the kind folder on first use; the body is then streamed
							// straight to the file.
							file.getParentFile().mkdirs();
							okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(file));
							sink.writeAll(response.body().source());
							sink.close();
							ok = true;
						}
					} finally {
						// The response is closed on every path once it was obtained.
						response.close();
					}
				} catch (java.io.IOException e) {
					ZalveToLog.w(TAG, "realDownMediaMMS--download failed, msg=" + msgObj.mMsgSerialNum, e);
				}
				// The throttle entry is cleared once the attempt ends, whether it worked or not,
				// so a retry can follow at once.
				downing.remove(msgObj.mMsgSerialNum);
				// Thumbnails pass a null status; full downloads end as RECEIVE_RECEIVED or
				// RECEIVE_DOWNFAILED, and the path is stored only on success.
				MSG_STATUS status = isThumb ? null : (ok ? MSG_STATUS.RECEIVE_RECEIVED : MSG_STATUS.RECEIVE_DOWNFAILED);
				mChatDao.updateDownMsgContent(msgObj.mMsgSerialNum, isThumb, status, ok ? file.getAbsolutePath() : null);
				// The listener hears of every finished download, even when no callback was given.
				if (null != mReceivedMsgListener) {
					mReceivedMsgListener.onMsgHasChanged(msgObj.mMsgSerialNum);
				}
				if (null != callback) {
					if (ok) {
						callback.onSuccess(file.getAbsolutePath());
					} else {
						callback.onFailed(2, null);
					}
				}
			}
		}).start();
		// Returns 1 as soon as the thread is started, before the file has arrived.
		return 1;
	}
}

package com.calvodor.chat.impl;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import com.calvodor.chat.GroupChat;
import com.calvodor.chat.ZalveToChatBaseChat;
import com.calvodor.chat.ZalveToChatBaseMessage;
import com.calvodor.chat.ZalveToChatConfigManager;
import com.calvodor.chat.ZalveToChatMessageManager;
import com.calvodor.chat.interfaces.ZalveToChatRequestCallBack;
import com.calvodor.chat.util.ChatUtils;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalveToChatMessageManagerImpl extends ZalveToChatMessageManager 
{
	public static String ROOT_DIR;
	public static final String TAG;
	public static List<String> mRecordGroupIds;
	
	public HttpCacheSend httpCacheSend = new HttpCacheSend();
	
	public Context mContext = ZalveTo.getContext();
	public String mLastUserAccount;
	public ZalveToChatConfigManager mConfig;
	public Map<String, Long> mDownMedaiMsgs;
	public Map<String, Long> mDownThumbMsgs;
	
	/***************************** 数据库操作 ******************************/
	public ChatDao mChatDao;
	
	@Override
    public int getVideoMaxDuration() {
		return ZalveTo.getVideoMmsMaxDuration();
	}
	
	@Override
	public void inviteUsers(final String chatId, final List<String> userAccounts, final ZalveToChatRequestCallBack requestCallBack) 
	{
		ZalveToLog.d(TAG, "inviteUsers--begin");
		
		// A missing callback or bad argument returns silently, because there is no callback to
		// report through. Once the callback exists, failures are reported through it.
		if(TextUtils.isEmpty(chatId) || userAccounts == null || userAccounts.size() == 0 || requestCallBack == null)
		{
			ZalveToLog.w(TAG, "inviteUsers--end, reason:some params is null.");
			return;
		}
		else if(!ZalveTo.isSDKInitSuccess())
		{
			// Code 4 means the base SDK is not initialized. The group methods below report it the
			// same way.
			requestCallBack.onFailed(4, null);
			return;
		}
		
		final List<String> checkUserAccounts = new ArrayList<String>(userAccounts.size());
		String tempAccount;
		for (String account : userAccounts) {
			if (TextUtils.isEmpty(account)) {
				requestCallBack.onFailed(3, null);
				return;
			}
			
			// Accounts are compared trimmed and lower-cased with Locale.US, so " Bob " and "bob"
			// count as the same member. The length limit of 1 to 50 applies after trimming.
			tempAccount = account.trim().toLowerCase(Locale.US);
			if (tempAccount.length() <= 0 || tempAccount.length() > 50) {
				requestCallBack.onFailed(3, null);
				ZalveToLog.w(TAG, "applyGroup--end, reason:accounts is empty or repeat, or contain yourself account.");
				return;
			}
			
			// Inviting yourself fails the whole call with 2006 before any request is made, even if
			// other accounts in the list are valid.
			if (tempAccount.equals(ZalveTo.getUserName())) {
				requestCallBack.onFailed(2006, null);
				ZalveToLog.w(TAG, "applyGroup--userName not add members account = " + tempAccount);
				return;
			}
			
			// A repeated account is skipped without failing the call, so checkUserAccounts holds
			// each normalized account once, in first-seen order.
			if (checkUserAccounts.contains(tempAccount)) {
				ZalveToLog.w(TAG, "applyGroup--userName not add members account = " + tempAccount);
				continue;
			}
			
			checkUserAccounts.add(tempAccount);
		}
		
		final ZalveToChatBaseChat chatInfo = mChatDao.queryChatBaseInfo(chatId);
		// Only group chats accept invites, so a missing chat or a single chat fails with 3.
		if(chatInfo == null || !(chatInfo instanceof GroupChat))
		{
			requestCallBack.onFailed(3, null);
			ZalveToLog.w(TAG, "inviteUsers--end, reason:some params are error.");
			return;
		}
		
		// The limit is checked against the stored member count plus the size of the list as passed
		// in, not the de-duplicated list.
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
				// Server codes 3006 and 3004 both wipe every local record of this chat before
				// reporting failure. They map to 2022 and 2021 respectively, and the response-time
				// log is skipped on these paths.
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
						// The join event message is written only if the DAO reports that rows were
						// added. The member count below is refreshed on every success regardless.
						long insertRet = mChatDao.addGroupUsers(chatId, checkUserAccounts);
						if(insertRet > 0)
						{
							//创建加入群事件
							ZalveToChatBaseMessage joinChatmessage = createJoinEventMsg(chatId,
									ZalveTo.getUserName(), checkUserAccounts, System.currentTimeMillis() / 1000);
							if(joinChatmessage != null)
							{
								mChatDao.addChatMsg("GROUP", joinChatmessage);
							}
						}
						
						try {
							JSONObject json = new JSONObject(result.getJsonResult());
							// The server's "total" replaces the local member count. optInt yields
							// 0 when the key is missing, and a body that is not valid JSON leaves
							// the count unchanged.
							int total = json.optInt("total");
							mChatDao.updateGroupUserCount(chatId, total);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// The callback runs only after the database updates above, so a caller reading
					// the chat on success sees the new members.
					if(result.getResultCode() == 0)
					{
						requestCallBack.onSuccess(null);
					}
					else if(3005 == result.getResultCode())
					{
						// For 3005 the failed accounts string is passed with code 5. If the body
						// is not valid JSON, no callback is made at all.
						try
						{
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
						// Any server code not listed falls back to the generic error 1.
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
		
		// The account is lower-cased but not trimmed, unlike the accounts in inviteUsers. The self
		// check is case-insensitive either way.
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
		
		// Only the creator recorded locally may kick members. The check fails early with 2027, the
		// same code the server's 3008 maps to.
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
				        // Local removal and the leave event with type 2 happen only after the
				        // server reports 0. The count is then replaced by the server total.
				        mChatDao.deleteGroupUsers(chatId, kickedUserAccount);
				        
						//创建离开群记录
						ZalveToChatBaseMessage leaveChatmessage = createLeaveEventMsg(
								2, chatId, kickedUserAccount, System.currentTimeMillis() / 1000);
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
			requestCallBack.onSuccess(null);
			ZalveToLog.w(TAG, "modifyGroupInviteAuth--end, reason:invite auth is not changed.");
			return;
		}
		
		final long start = System.currentTimeMillis();
		
		//调用网络接口
		Request request = new Request(ChatHttpType.MODIFY_GROUP_INVITE_AUTH, ZalveTo.getAPIHost(), "/3.0/operatorGroupAuthority.do");
		request.params = new HashMap<>();
		request.params.put("gid", chatId);
		request.params.put("status", isTrue ? "1" : "0");
		request.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) 
			{
			    ZalveToLog.d(TAG, "modifyGroupInviteAuth--onThreadResponse--opCode="+result.getResultCode());
			    
			    // Unlike the other group calls, 3006 is not handled here and falls to the generic
			    // error 1.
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
						// On success, the same 1 or 0 that was sent as "status" is stored as
						// invite_authority, which the check above compares against 1.
						values.put("invite_authority", isTrue ? 1 : 0);
						mChatDao.updateChatInfo(chatId, values);
					}
					
					if(result.getResultCode() == 0)
					{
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
        // The request sends the inverse of maskStatus: true sends "0" and false sends "1". The
        // local row below keeps remind_status as maskStatus itself (1 or 0), so the server value
        // and the stored value are opposite digits.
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
                        values.put("remind_status", maskStatus ? 1 : 0);
                        mChatDao.updateChatInfo(chatId, values);
                    }
                    
                    if(result.getResultCode() == 0)
                    {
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
		
		// A null name is allowed and stored as an empty string, and it is limited to 30
		// characters. When the SDK is not initialized or the parameters are invalid, it returns 0,
		// so 0 means nothing was updated.
		if (TextUtils.isEmpty(chatId) || (name != null && name.length() > 30)) 
		{
			ZalveToLog.w(TAG, "modifyGroupName--param is error.");
			return 0;
		}

		ZalveToLog.i(TAG, "modifyGroupName -- groupId = " + chatId + ", name = " + name);
		ContentValues values = new ContentValues();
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
		
		// The description has the same 30-character limit as the name, and null is stored as an
		// empty string in the remark column.
		if (TextUtils.isEmpty(chatId) || (description != null && description.length() > 30)) {
			ZalveToLog.w(TAG, "modifyGroupRemark--param is error.");
			return 0;
		}

		ZalveToLog.i(TAG, "modifyGroupRemark -- groupId = " + chatId + ", remark = " + description);
		ContentValues values = new ContentValues();
		values.put("remark", TextUtils.isEmpty(description) ? "" : description);
		return mChatDao.updateChatInfo(chatId, values);
    }

	@Override
	public List<ZalveToChatBaseChat> queryAllGroups() 
	{
		boolean initSuccess = isBaseSDKInit();
		if(!initSuccess)
		{
			return new ArrayList<ZalveToChatBaseChat>();
		}
		
		long start = System.currentTimeMillis();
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
		// The chat id is lower-cased before the query, so ids are assumed to be stored in lower
		// case.
		return mChatDao.queryAllMsgsByType(chatId.toLowerCase(Locale.US), type);
	}
	
	public String getUserRootDir()
	{
		String subName = "";
		String userName = ZalveTo.getUserName();
		
		if (TextUtils.isEmpty(userName))
		{
			subName = "tempuser";
		}
		else
		{
			subName = userName;
		}
		
		// Uses ROOT_DIR once init has set it. Otherwise it builds the same layout from the package
		// name, or from the SDK name when there is no context.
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
		mContext = ZalveTo.getContext();
		mLastUserAccount = ZalveTo.getUserName();
		mRecordGroupIds = new ArrayList<String>();
		mDownThumbMsgs = new HashMap<String, Long>();
		mDownMedaiMsgs = new HashMap<String, Long>();
		
		// The database, resend cache and config are set up only when a user is logged in. With no
		// user, mChatDao stays null and isBaseSDKInit reports false.
		if(!TextUtils.isEmpty(mLastUserAccount))
		{
		    //打开数据库
	        mChatDao = new ChatDao(mContext);
	        // Each account gets its own database file, for example "zalveto_chatsdk_db_bob", so
	        // switching users never mixes chats.
	        String dbName = String.format(Locale.US, "%s%s", "zalveto_chatsdk_db_", mLastUserAccount);
	        mChatDao.openDB(dbName);
	        
	        //初始化HTTP缓重发机制
	        httpCacheSend.start(mChatDao.getSQLiteDatabase());
	        
	        //初始化文件配置文件
	        mConfig = ZalveToChatConfigManager.getInstance(mContext);
		}
	
		// This runs even without a user, so mContext must not be null at this point.
		String packageName = mContext.getPackageName();
		ROOT_DIR = String.format(Locale.US, "%s/Android/data/%s/%s/chat/", ChatUtils.getSdCardPath(), packageName, "com.calvodor.foundation.sdk");
		
		//注册消息回调
        ZalveTo.setMessageCallBack(1, new MessageReceiverProcess(this, mChatDao));
	}
	
	//检查基础SDK是否初始化
    public boolean isBaseSDKInit()
    {
        String userName = ZalveTo.getUserName();
        // Both a logged-in user and an opened DAO are required. Query methods return empty lists
        // and update methods return 0 when this is false.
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
}

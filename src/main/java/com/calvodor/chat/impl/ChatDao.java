/*
 * Stores chats, messages, drafts, group members and per-chat sync markers in a local SQLite
 * database, and converts rows to and from the chat and message model objects. openDB must run
 * first. Until then mDb is null and most public methods return 0, -1, null or an empty collection.
 * Writes go through the convertToCV overloads, which leave out fields holding the -1, null or
 * empty sentinel. Reads go through the column-index maps and buildChatObj/buildMsgObj. Adding or
 * deleting messages also adjusts the chat row's last_msg_id, last_msg_createdtime and
 * unread_count, either through updateChatLastMsgInfo or through direct column updates. Deleting a
 * message only sets its _delete flag to 1.
 */
package com.calvodor.chat.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.chat.AudioMessage;
import com.calvodor.chat.CustomMessage;
import com.calvodor.chat.FileMessage;
import com.calvodor.chat.GroupChat;
import com.calvodor.chat.ImageMessage;
import com.calvodor.chat.LocalMessage;
import com.calvodor.chat.ZalveToChatBaseChat;
import com.calvodor.chat.ZalveToChatBaseMessage;
import com.calvodor.chat.ZalveToChatBaseMessage.MSG_DIRECTION;
import com.calvodor.chat.ZalveToChatBaseMessage.MSG_STATUS;
import com.calvodor.chat.SingleChat;
import com.calvodor.chat.TextMessage;
import com.calvodor.chat.TipMessage;
import com.calvodor.chat.VideoMessage;
import com.calvodor.chat.db.DBHelper;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 数据库处理接口<br/>
 * Sqlite处理接口类(实现对RKCloudChat相关数据库的相关逻辑)<br/>
 */
@NBSInstrumented
public class ChatDao
{
	// 基础参数
	public static final String TAG = ChatDao.class.getSimpleName();
	public static ChatDao mInstance;
	public Context mContext;
	public DBHelper mDbHelper;
	/**
	 * Null until openDB runs and again after closeDB; the null checks at the top of the public
	 * methods are keyed on this field.
	 */
	public SQLiteDatabase mDb; // 当前所用的数据库
	
	/**
	 * 开启一个数据库
	 * 
	 * @param dbName
	 */
	public void openDB(String dbName)
	{
		// Each call builds a new helper for dbName, and the writable handle it returns is the one
		// every query and update in this class uses.
		mDbHelper = new DBHelper(mContext, dbName);
		mDb = mDbHelper.getWritableDatabase();
	}
	
	/**
	 * Only stores the context; no database exists until openDB is called with a name.
	 */
	public ChatDao(Context context)
	{
		mContext = context;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void finalize() throws Throwable
	{
		// When the collector finalizes this object, it closes any handle still open, then runs the
		// superclass finalizer.
		ZalveToLog.d(TAG, "-----------------start finalize---------------------------");
		closeDB();
		super.finalize();
		ZalveToLog.d(TAG, "-----------------end finalize---------------------------");
	}
	
	/** 关闭打开的数据库 */
	private void closeDB()
	{
		// The database handle is closed before its helper. Both fields are then set to null, so a
		// second call does nothing and later calls see mDb as null.
		if (mDb != null)
		{
			mDb.close();
			mDb = null;
		}
		
		if (mDbHelper != null)
		{
			mDbHelper.close();
			mDbHelper = null;
		}
	}
	
	/**
	 * 构造获取会话的基础信息的实例对象
	 * 
	 * @param columnIndexs
	 * @param cursor
	 * @return
	 */
	private ZalveToChatBaseChat buildChatObj(Map<String, Integer> columnIndexs, Cursor cursor)
	{
		// Column positions come from getChatColumnIndexs for the same cursor, so the cursor must
		// contain every chat column read below.
		String chatType = cursor.getString(columnIndexs.get("type"));
		
		ZalveToChatBaseChat chat = null;
		if ("SINGLE".equals(chatType))
		{
			chat = new SingleChat();
		}
		else if ("GROUP".equals(chatType))
		{
			chat = new GroupChat();
		}
		else
		{
			// A type other than SINGLE or GROUP returns null before any column is read.
			return chat;
		}
		
		chat.mChatId = cursor.getString(columnIndexs.get("chat_id"));
		chat.mCreater = cursor.getString(columnIndexs.get("creater"));
		chat.mChatName = cursor.getString(columnIndexs.get("name"));
		chat.mGroupDescription = cursor.getString(columnIndexs.get("remark"));
		chat.mCreatedTime = cursor.getLong(columnIndexs.get("created_time"));
		chat.mLastMsgId = cursor.getLong(columnIndexs.get("last_msg_id"));
		chat.mLastMsgCreatedTime = cursor.getLong(columnIndexs.get("last_msg_createdtime"));
		chat.mRemindStatus = cursor.getInt(columnIndexs.get("remind_status"));
		chat.mBgImgPath = cursor.getString(columnIndexs.get("bgimg_path"));
		chat.mInviteAuth = cursor.getInt(columnIndexs.get("invite_authority"));
		chat.mInfoLastSyncTime = cursor.getLong(columnIndexs.get("info_last_synctime"));
		chat.mUserLastSyncTime = cursor.getLong(columnIndexs.get("users_last_synctime"));
		chat.mTotalUsersCount = cursor.getInt(columnIndexs.get("total_users_count"));
		// unread_count is read as text and parsed, so a NULL or non-numeric value throws
		// NumberFormatException. The querying methods catch it and log it.
		chat.mUnReadMsgCnt = Integer.valueOf(cursor.getString(columnIndexs.get("unread_count")));
		chat.mIsTop = cursor.getInt(columnIndexs.get("is_top"));
		return chat;
	}
	
	/**
	 * 构造消息的实例对象
	 * 
	 * @param columnIndexs
	 * @param cursor
	 * @return
	 */
	private ZalveToChatBaseMessage buildMsgObj(Map<String, Integer> columnIndexs, Cursor cursor)
	{
		String msgType = cursor.getString(columnIndexs.get("type"));
		
		ZalveToChatBaseMessage message = null;
		// Maps the stored type text to one of eight message subclasses. This is the same type
		// column that convertToCV fills from getType(). Any other value returns null, and the list
		// queries skip that row.
		if ("TEXT".equals(msgType))
		{
			message = new TextMessage();
		}
		else if ("IMAGE".equals(msgType))
		{
			message = new ImageMessage();
		}
		else if ("AUDIO".equals(msgType))
		{
			message = new AudioMessage();
		}
		else if ("VIDEO".equals(msgType))
		{
			message = new VideoMessage();
		}
		else if ("FILE".equals(msgType))
		{
			message = new FileMessage();
		}
		else if ("CUSTOM".equals(msgType))
		{
			message = new CustomMessage();
		}
		else if ("LOCAL_TEXT".equals(msgType))
		{
			message = new LocalMessage();
		}
		else if ("TIP".equals(msgType))
		{
			message = new TipMessage();
		}
		if (message == null)
			return null;
		
		if (message != null)
		{
			message.mChatId = cursor.getString(columnIndexs.get("chat_id"));
			message.mMsgSerialNum = cursor.getString(columnIndexs.get("msg_serialnum"));
			
			// direction and status hold enum constant names written with name(). Empty text leaves
			// the field at its default, while an unknown name makes valueOf throw
			// IllegalArgumentException.
			String tempString = cursor.getString(columnIndexs.get("direction"));
			if (!TextUtils.isEmpty(tempString))
				message.mDirection = ZalveToChatBaseMessage.MSG_DIRECTION.valueOf(tempString);
			
			tempString = cursor.getString(columnIndexs.get("status"));
			if (!TextUtils.isEmpty(tempString))
				message.mStatus = ZalveToChatBaseMessage.MSG_STATUS.valueOf(tempString);
			
			message.mSender = cursor.getString(columnIndexs.get("sender"));
			message.mId = cursor.getLong(columnIndexs.get("_id"));
			message.mMsgTime = cursor.getLong(columnIndexs.get("msg_time"));
			message.mCreatedTime = cursor.getLong(columnIndexs.get("created_time"));
			message.mExtension = cursor.getString(columnIndexs.get("extension"));
			message.mContent = cursor.getString(columnIndexs.get("content"));
			message.mFileId = cursor.getLong(columnIndexs.get("file_id"));
			message.mFileName = cursor.getString(columnIndexs.get("file_name"));
			message.mFilePath = cursor.getString(columnIndexs.get("file_path"));
			message.mThumbPath = cursor.getString(columnIndexs.get("thumb_path"));
			message.mFileSize = cursor.getLong(columnIndexs.get("file_size"));
			message.mDuration = cursor.getInt(columnIndexs.get("duration"));
			
			// excol_1 holds the summary written from getmMsgSummary(), and syn_sl holds the sync
			// marker kept in message.sl.
			message.mMsgSummary = cursor.getString(columnIndexs.get("excol_1"));
			message.sl = cursor.getLong(columnIndexs.get("syn_sl"));
			message.mIsHistory = cursor.getInt(columnIndexs.get("is_history"));
			if (message instanceof TextMessage)
			{
				((TextMessage) message).setAtUser(cursor.getString(columnIndexs.get("at_user")));
			}
			
			// Image size is stored as decimal text in excol_2 and excol_3, and empty text maps to
			// 0. For example, excol_2 "640" gives mImageWidth 640. Other types never read these
			// columns.
			if ("IMAGE".equals(msgType))
			{
				message.mImageWidth = TextUtils.isEmpty(cursor.getString(columnIndexs.get("excol_2"))) ? 0 : Integer.valueOf(cursor
						.getString(columnIndexs.get("excol_2")));
				message.mImageHeight = TextUtils.isEmpty(cursor.getString(columnIndexs.get("excol_3"))) ? 0 : Integer.valueOf(cursor
						.getString(columnIndexs.get("excol_3")));
			}
		}
		
		return message;
	}
	
	/**
	 * 将RKCloudChatBaseChat实例转成ContentVals对象
	 * 
	 * @param chat
	 * 
	 * @return
	 */
	private ContentValues convertToCV(ZalveToChatBaseChat chat)
	{
		// Numeric fields equal to -1 and text fields that are null or empty count as unset and are
		// left out. An insert then gets the column defaults, and an update leaves those columns as
		// stored. For example, mUnReadMsgCnt 0 writes unread_count=0, while -1 leaves unread_count
		// untouched.
		ContentValues cv = new ContentValues();
		
		if (!TextUtils.isEmpty(chat.mChatId))
		{
			cv.put("chat_id", chat.mChatId);
		}
		
		if (!TextUtils.isEmpty(chat.getChatType()))
		{
			cv.put("type", chat.getChatType());
		}
		
		if (!TextUtils.isEmpty(chat.mChatName))
		{
			cv.put("name", chat.mChatName);
		}
		
		if (!TextUtils.isEmpty(chat.mGroupDescription))
		{
			cv.put("remark", chat.mGroupDescription);
		}
		
		if (!TextUtils.isEmpty(chat.mCreater))
		{
			cv.put("creater", chat.mCreater);
		}
		
		if (-1 != chat.mCreatedTime)
		{
			cv.put("created_time", chat.mCreatedTime);
		}
		
		if (-1 != chat.mLastMsgId)
		{
			cv.put("last_msg_id", chat.mLastMsgId);
		}
		
		if (-1 != chat.mLastMsgCreatedTime)
		{
			cv.put("last_msg_createdtime", chat.mLastMsgCreatedTime);
		}
		
		if (-1 != chat.mRemindStatus)
		{
			cv.put("remind_status", chat.mRemindStatus);
		}
		
		if (!TextUtils.isEmpty(chat.mBgImgPath))
		{
			cv.put("bgimg_path", chat.mBgImgPath);
		}
		
		if (-1 != chat.mInviteAuth)
		{
			cv.put("invite_authority", chat.mInviteAuth);
		}
		
		if (-1 != chat.mInfoLastSyncTime)
		{
			cv.put("info_last_synctime", chat.mInfoLastSyncTime);
		}
		
		if (-1 != chat.mUserLastSyncTime)
		{
			cv.put("users_last_synctime", chat.mUserLastSyncTime);
		}
		
		if (-1 != chat.mTotalUsersCount)
		{
			cv.put("total_users_count", chat.mTotalUsersCount);
		}
		
		if (-1 != chat.mUnReadMsgCnt)
		{
			cv.put("unread_count", chat.mUnReadMsgCnt);
		}
		
		if (-1 != chat.mIsTop)
		{
			cv.put("is_top", chat.mIsTop);
		}
		
		return cv;
	}
	
	/**
	 * 将RKCloudChatBaseMessage消息实例对象转成ContentValues实例对象
	 * 
	 * @param message
	 * @return
	 */
	private ContentValues convertToCV(ZalveToChatBaseMessage message)
	{
		// Uses the same sentinel rule as the chat overload: -1 for _id, msg_time and created_time,
		// empty for text, null for the enums. File id, size, duration, sync marker and image size
		// are written only when greater than 0, and is_history only when it is 1. An update built
		// from this map therefore cannot set those columns back to 0.
		ContentValues cv = new ContentValues();
		
		if (-1 != message.mId)
		{
			cv.put("_id", message.mId);
		}
		
		if (!TextUtils.isEmpty(message.mMsgSerialNum))
		{
			cv.put("msg_serialnum", message.mMsgSerialNum);
		}
		
		if (!TextUtils.isEmpty(message.mChatId))
		{
			cv.put("chat_id", message.mChatId);
		}
		
		if (null != message.mDirection)
		{
			cv.put("direction", message.mDirection.name());
		}
		
		if (!TextUtils.isEmpty(message.mSender))
		{
			cv.put("sender", message.mSender);
		}
		
		if (!TextUtils.isEmpty(message.getType()))
		{
			cv.put("type", message.getType());
		}
		
		if (null != message.mStatus)
		{
			cv.put("status", message.mStatus.name());
		}
		
		if (-1 != message.mMsgTime)
		{
			cv.put("msg_time", message.mMsgTime);
		}
		
		if (-1 != message.mCreatedTime)
		{
			cv.put("created_time", message.mCreatedTime);
		}
		
		if (!TextUtils.isEmpty(message.mExtension))
		{
			cv.put("extension", message.mExtension);
		}
		
		if (!TextUtils.isEmpty(message.mContent))
		{
			cv.put("content", message.mContent);
		}
		
		if (message.mFileId > 0)
		{
			cv.put("file_id", message.mFileId);
		}
		
		if (!TextUtils.isEmpty(message.mFileName))
		{
			cv.put("file_name", message.mFileName);
		}
		
		if (!TextUtils.isEmpty(message.mFilePath))
		{
			cv.put("file_path", message.mFilePath);
		}
		
		if (!TextUtils.isEmpty(message.mThumbPath))
		{
			cv.put("thumb_path", message.mThumbPath);
		}
		
		if (message.mFileSize > 0)
		{
			cv.put("file_size", message.mFileSize);
		}
		
		if (message.mDuration > 0)
		{
			cv.put("duration", message.mDuration);
		}
		
		if (!TextUtils.isEmpty(message.getmMsgSummary()))
		{
			cv.put("excol_1", message.getmMsgSummary());
		}
		
		if (!TextUtils.isEmpty(message.getCustomReceipt()))
		{
			cv.put("custom_receipt", message.getCustomReceipt());
		}
		
		if (message.sl > 0)
		{
			cv.put("syn_sl", message.sl);
		}
		
		if (message instanceof TextMessage && !TextUtils.isEmpty(((TextMessage) message).getAtUser()))
		{
			cv.put("at_user", ((TextMessage) message).getAtUser());
		}
		
		if (1 == message.mIsHistory)
		{
			cv.put("is_history", 1);
		}
		
		// for image
		if (message.mImageWidth > 0)
		{
			// Width and height are stored as text; buildMsgObj parses them back with
			// Integer.valueOf.
			cv.put("excol_2", message.mImageWidth + "");
		}
		
		if (message.mImageHeight > 0)
		{
			cv.put("excol_3", message.mImageHeight + "");
		}
		
		return cv;
	}
	
	/**
	 * 获取数据库会话表数据的列索引
	 */
	private Map<String, Integer> getChatColumnIndexs(Cursor cursor)
	{
		// Resolves each column name once per cursor, so the row loops can read columns by index.
		// getColumnIndex gives -1 for a name the cursor lacks. The column count only sizes the
		// map.
		Map<String, Integer> allPros = new HashMap<String, Integer>(cursor.getColumnCount());
		
		allPros.put("chat_id", cursor.getColumnIndex("chat_id"));
		allPros.put("type", cursor.getColumnIndex("type"));
		allPros.put("name", cursor.getColumnIndex("name"));
		allPros.put("remark", cursor.getColumnIndex("remark"));
		allPros.put("creater", cursor.getColumnIndex("creater"));
		allPros.put("created_time", cursor.getColumnIndex("created_time"));
		allPros.put("last_msg_id", cursor.getColumnIndex("last_msg_id"));
		allPros.put("last_msg_createdtime", cursor.getColumnIndex("last_msg_createdtime"));
		allPros.put("remind_status", cursor.getColumnIndex("remind_status"));
		allPros.put("bgimg_path", cursor.getColumnIndex("bgimg_path"));
		allPros.put("invite_authority", cursor.getColumnIndex("invite_authority"));
		allPros.put("info_last_synctime", cursor.getColumnIndex("info_last_synctime"));
		allPros.put("users_last_synctime", cursor.getColumnIndex("users_last_synctime"));
		allPros.put("total_users_count", cursor.getColumnIndex("total_users_count"));
		allPros.put("unread_count", cursor.getColumnIndex("unread_count"));
		allPros.put("is_top", cursor.getColumnIndex("is_top"));
		allPros.put("set_top_time", cursor.getColumnIndex("set_top_time"));
		
		return allPros;
	}
	
	/**
	 * 获取将消息标记为删除状态的ContentValues
	 * 
	 * @return
	 */
	private ContentValues getDeleteCV()
	{
		// Soft delete. Rows stay in zalveto_chat_msgs with _delete=1. The list, search and
		// last-message queries filter on _delete=0, but the queryChatMsg lookups by id or serial
		// number still return such rows.
		ContentValues cv = new ContentValues();
		cv.put("_delete", 1);
		return cv;
	}
	
	/** 获取数据库消息表数据的列索引
	 * @param cursor
	 */
	private Map<String, Integer> getMsgColumnIndexs(Cursor cursor)
	{
		// The names listed are exactly the columns buildMsgObj reads, plus custom_receipt.
		Map<String, Integer> allPros = new HashMap<String, Integer>(cursor.getColumnCount());
		
		allPros.put("_id", cursor.getColumnIndex("_id"));
		allPros.put("msg_serialnum", cursor.getColumnIndex("msg_serialnum"));
		allPros.put("chat_id", cursor.getColumnIndex("chat_id"));
		allPros.put("direction", cursor.getColumnIndex("direction"));
		allPros.put("sender", cursor.getColumnIndex("sender"));
		allPros.put("type", cursor.getColumnIndex("type"));
		allPros.put("status", cursor.getColumnIndex("status"));
		allPros.put("msg_time", cursor.getColumnIndex("msg_time"));
		allPros.put("created_time", cursor.getColumnIndex("created_time"));
		allPros.put("extension", cursor.getColumnIndex("extension"));
		allPros.put("content", cursor.getColumnIndex("content"));
		allPros.put("file_id", cursor.getColumnIndex("file_id"));
		allPros.put("file_path", cursor.getColumnIndex("file_path"));
		allPros.put("file_name", cursor.getColumnIndex("file_name"));
		allPros.put("file_size", cursor.getColumnIndex("file_size"));
		allPros.put("thumb_path", cursor.getColumnIndex("thumb_path"));
		allPros.put("duration", cursor.getColumnIndex("duration"));
		allPros.put("excol_1", cursor.getColumnIndex("excol_1"));
		allPros.put("custom_receipt", cursor.getColumnIndex("custom_receipt"));
		allPros.put("at_user", cursor.getColumnIndex("at_user"));
		allPros.put("syn_sl", cursor.getColumnIndex("syn_sl"));
		allPros.put("is_history", cursor.getColumnIndex("is_history"));
		allPros.put("excol_2", cursor.getColumnIndex("excol_2"));
		allPros.put("excol_3", cursor.getColumnIndex("excol_3"));
		
		return allPros;
	}
	
	/**
	 * 消息列表按照消息Id升序排列
	 * 
	 * @param chatMsgData
	 */
	private void sortMsgDatas(List<ZalveToChatBaseMessage> chatMsgData)
	{
		// Sorts the list in place by database _id, ascending. This can differ from the msg_time,
		// syn_sl, _id order the SQL queries use when msg_time does not follow _id. Comparing with
		// < and > keeps the result correct for any pair of long ids.
		Collections.sort(chatMsgData, new Comparator<ZalveToChatBaseMessage>()
		{
			@Override
			public int compare(ZalveToChatBaseMessage lhs, ZalveToChatBaseMessage rhs)
			{
				if (lhs.mId > rhs.mId)
				{
					return 1;
				}
				else if (lhs.mId < rhs.mId)
				{
					return -1;
				}
				
				return 0;
			}
			
		});
	}
	
	/**
	 * 将聊天数据Meta添加到数据库中，并更新最新消息Id,最新消息创建时间以及增加未读消息数目<br/>
	 * 
	 * @param chatType
	 *            chat类型
	 * @param message
	 *            消息实体
	 * @return 添加成功的id，小于0代表添加失败
	 */
	public long addChatMsg(String chatType, ZalveToChatBaseMessage message)
	{
		// Returns 0 when the database, chat type, message or chat id is missing. Returns -1 when
		// the message insert fails or the unread update throws. Otherwise returns the new message
		// row id.
		if (null == mDb
				|| (TextUtils.isEmpty(chatType) || null == message || TextUtils.isEmpty(message.mChatId)))
		{
			return 0;
		}
		
		// add conv
		long addChatState = -1;
		// INSERT OR IGNORE skips the chat row when inserting it would break a constraint of the
		// chat table, and an existing row keeps its values. A SINGLE chat gets the current user as
		// creater and total_users_count 2. Any other type gets an empty creater and 0.
		// queryAllChats and queryAllUnReadCount skip rows with an empty creater until something
		// like updateGroupCreater fills it.
		String insertSQL = new StringBuffer().append("INSERT OR IGNORE INTO ").append("zalveto_chat")
				.append("(").append("chat_id").append(",").append("creater").append(",")
				.append("type").append(",").append("created_time").append(",")
				.append("total_users_count").append(") VALUES(?,?,'").append(chatType).append("',")
				.append(System.currentTimeMillis()).append(",?);").toString();
		try
		{
			NBSSQLiteInstrumentation.execSQL(
					mDb,
					insertSQL,
					new String[] { message.mChatId,
							"SINGLE".equals(chatType) ? ZalveTo.getUserName() : "",
							"SINGLE".equals(chatType) ? "2" : "0" });
		}
		catch (Exception e)
		{
			// A failure to create the chat row is only logged; the message insert below still
			// runs.
			ZalveToLog.w(TAG, "addChatMsg -- insert conv info to db error, info=" + e.getMessage());
		}
		
		// insert data
		ContentValues cv = convertToCV(message);
		try
		{
			// Only a positive row id from this insert leads to the chat row updates below.
			addChatState = NBSSQLiteInstrumentation.insert(mDb, "zalveto_chat_msgs", null, cv);
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "addChatMsg -- execute db error, info=" + e.getMessage());
		}
		
		if (addChatState > 0)
		{
			int addUnReadCnt = 0;
			// 是否增加未读消息个数,条件：消息方向为接收的，状态是已接收的，并且不是提示类型的消息
			if (MSG_DIRECTION.RECEIVE == message.mDirection && MSG_STATUS.RECEIVE_RECEIVED == message.mStatus
					&& !"TIP".equals(message.getType()))
			{
				// For example, a received TEXT with status RECEIVE_RECEIVED adds 1. A sent message
				// or a TIP adds 0, and the UPDATE below still runs with +0.
				addUnReadCnt = 1;
			}
			// update conv
			String updateConvSQL = new StringBuffer().append("UPDATE ").append("zalveto_chat").append(" SET ")
					.append("unread_count").append("=").append("unread_count").append("+")
					.append(addUnReadCnt).append(" WHERE ").append("chat_id").append("=?;").toString();
			try
			{
				NBSSQLiteInstrumentation.execSQL(mDb, updateConvSQL, new String[] { message.mChatId });
			}
			catch (Exception e)
			{
				ZalveToLog.w(TAG, "addChatMsg -- update last msg info error, info=" + e.getMessage());
				// If the unread update fails, the method returns -1 even though the message row
				// already exists.
				addChatState = -1;
			}
			
			// 更新跟会话相关的消息信息
			updateChatLastMsgInfo(message.mChatId);
		}
		
		return addChatState;
	}
	
	/**
	 * 新增单聊信息<br>
	 * 单聊已存在时忽略
	 * 
	 * @param singleEid
	 *            单聊用户账号信息
	 * @return >0：插入成功; -1:插入失败; 0：非正常返回
	 */
	public long addSingleChat(String singleEid)
	{
		// 检测
		if (null == mDb || TextUtils.isEmpty(singleEid))
		{
			// Returns 1 whenever execSQL does not throw, including when the insert was ignored
			// because the chat already existed.
			return 0;
		}
		
		// add conv
		long addChatState = -1;
		// Builds the same row as addChatMsg does for a SINGLE chat: current user as creater,
		// total_users_count 2, created_time from the current clock.
		String insertSQL = new StringBuffer().append("INSERT OR IGNORE INTO ").append("zalveto_chat")
				.append("(").append("chat_id").append(",").append("creater").append(",")
				.append("type").append(",").append("created_time").append(",")
				.append("total_users_count").append(") VALUES(?,?,?,").append(System.currentTimeMillis())
				.append(",2);").toString();
		try
		{
			NBSSQLiteInstrumentation.execSQL(mDb, insertSQL,
					new String[] { singleEid, ZalveTo.getUserName(), "SINGLE" });
			
			addChatState = 1;
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "addSingleChat -- execute db error, info=" + e.getMessage());
		}
		
		return addChatState;
	}
	
	/**
	 * 新增群聊信息<br>
	 * 
	 * @param chat
	 *            群信息实例对象
	 * @return >0：插入成功; -1:插入失败; 0：非正常返回
	 */
	public long addGroupInfo(GroupChat chat)
	{
		if (null == mDb || null == chat)
		{
			return 0;
		}
		
		long rowId = -1;
		try
		{
			ContentValues cv = convertToCV(chat);
			// Plain insert of the fields convertToCV keeps. rowId stays -1 if the call throws.
			rowId = NBSSQLiteInstrumentation.insert(mDb, "zalveto_chat", null, cv);
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "addGroupInfo -- execute db error, info=" + e.getMessage());
		}
		
		return rowId;
	}
	
	/**
	 * 新增群成员到数据库<br/>
	 * 
	 * @param groupId
	 *            群Id
	 * @param accountIds
	 *            成员账号集合
	 * @return 成功新增的数目
	 */
	public long addGroupUsers(String groupId, List<String> accountIds)
	{
		// 检测
		if (null == mDb || TextUtils.isEmpty(groupId) || null == accountIds || 0 == accountIds.size())
		{
			return 0;
		}
		
		// 拷贝一份
		List<String> tempList = new ArrayList<String>();
		tempList.addAll(accountIds);
		
		// 再次判空
		if (0 == tempList.size())
		{
			return 0;
		}
		
		// 批量插入
		this.mDb.beginTransaction();
		long totalCnt = 0;
		for (String accountId : tempList)
		{
			try
			{
				ContentValues cv = new ContentValues();
				cv.put("chat_id", groupId);
				cv.put("user_account", accountId);
				totalCnt += NBSSQLiteInstrumentation.insert(mDb, "zalveto_chat_users", null, cv) > 0 ? 1 : 0;
			}
			catch (Exception e)
			{
				ZalveToLog.w(TAG, "addGroupUsers -- insert user error, info=" + e.getMessage());
			}
		}
		
		this.mDb.setTransactionSuccessful();
		this.mDb.endTransaction();
		
		return totalCnt;
	}
	
	/**
	 * 批量添加消息<br/>
	 * 
	 * @param msgMap
	 *            消息的Map集合，key为单聊的Account或者群Id，value为单聊或群聊的消息列表
	 * @param singles
	 *            单聊会话Id列表
	 * @param groups
	 *            群聊会话Id列表
	 * @return 成功添加的消息个数
	 */
	public long batchAddChatMsgs(Map<String, List<ZalveToChatBaseMessage>> msgMap, List<String> singles,
			List<String> groups)
	{
		if (null == mDb || null == msgMap || 0 == msgMap.size())
		{
			return 0;
		}
		
		// insert data
		this.mDb.beginTransaction();
		String chatId = null;
		List<ZalveToChatBaseMessage> datas = null;
		long totalCount = 0;
		for (String key : msgMap.keySet())
		{
			// add conv
			chatId = key;
			String chatType = null;
			// singles and groups only set the type of a newly created chat row; a chat already
			// stored keeps its type.
			if (singles != null && singles.contains(chatId))
			{
				chatType = "SINGLE";
			}
			else if (groups != null && groups.contains(chatId))
			{
				chatType = "GROUP";
			}
			
			String insertSQL = new StringBuffer().append("INSERT OR IGNORE INTO ").append("zalveto_chat")
					.append("(").append("chat_id").append(",").append("creater").append(",")
					.append("type").append(",").append("created_time").append(",")
					.append("total_users_count").append(") VALUES(?,?,'").append(chatType).append("',")
					.append(System.currentTimeMillis()).append(",?);").toString();
			try
			{
				
				NBSSQLiteInstrumentation.execSQL(
						mDb,
						insertSQL,
						new String[] { chatId,
								"SINGLE".equals(chatType) ? ZalveTo.getUserName() : "",
								"SINGLE".equals(chatType) ? "2" : "0" });
			}
			catch (Exception e)
			{
				ZalveToLog.w(TAG, "batchAddChatMsgs -- insert conv info to db error, info=" + e.getMessage());
			}
			
			// deal mode
			datas = msgMap.get(key);
			
			// Adds the number of messages this chat passed to insert, and the sum is the method's
			// result.
			long threadCount = batchAddChatMsgsByChatId(chatId, datas);
			totalCount += threadCount;
		}
		
		this.mDb.setTransactionSuccessful();
		this.mDb.endTransaction();
		
		return totalCount;
	}
	
	/**
	 * 将单个会话的聊天数据添加到数据库中<br/>
	 * 
	 * @param chatId
	 *            会话Id
	 * @param metas
	 *            消息实体列表
	 * @return 成功添加的消息个数
	 */
	public long batchAddChatMsgsByChatId(String chatId, List<ZalveToChatBaseMessage> metas)
	{
		if (null == mDb || null == metas || 0 == metas.size())
		{
			return 0;
		}
		
		// Opens no transaction of its own. Called from batchAddChatMsgs it runs inside that one;
		// called on its own, each statement commits separately.
		int totalCount = 0;
		int unReadCnt = 0;
		int singleCnt = 0;
		// 批量插入
		for (ZalveToChatBaseMessage meta : metas)
		{
			// 批量插入消息
			ContentValues cv = convertToCV(meta);
			// The insert result is not checked, so totalCount counts the messages passed to
			// insert, not the rows written.
			NBSSQLiteInstrumentation.insert(mDb, "zalveto_chat_msgs", null, cv);
			totalCount++;
			// 统计接收到的未读消息
			if (MSG_DIRECTION.RECEIVE == meta.mDirection && MSG_STATUS.RECEIVE_RECEIVED == meta.mStatus)
			{
				singleCnt++;
			}
		}
		// 如果有消息则更新未读消息数目以及最后一条消息的信息
		if (totalCount > 0)
		{
			// unread_count is raised by the counted number in one UPDATE. updateChatLastMsgInfo
			// then picks the newest undeleted message by msg_time, syn_sl and _id.
			unReadCnt = singleCnt;
			// update conv
			String updateConvSQL = new StringBuffer().append("UPDATE ").append("zalveto_chat").append(" SET ")
					.append("unread_count").append("=").append("unread_count").append("+")
					.append(unReadCnt).append(" WHERE ").append("chat_id").append("=?;").toString();
			try
			{
				
				NBSSQLiteInstrumentation.execSQL(mDb, updateConvSQL, new String[] { chatId });
			}
			catch (Exception e)
			{
				ZalveToLog.w(TAG, "batchAddChatMsgsByChatId--update chat info error, info=" + e.getMessage());
			}
			
			// 更新Chat的信息
			updateChatLastMsgInfo(chatId);
		}
		
		return totalCount;
	}
	
	/**
	 * 批量添加群聊信息；<br/>
	 * 批量更新群聊信息；如果群聊已存在，则只更新群聊信息，不会清除群未读消息数目信息；（群成员不受本接口影响）
	 * 
	 * @param groupChats
	 *            群信息列表
	 * @return >0：增加或者更新成功的群个数; 0：参数非正常
	 */
	public synchronized long batchAddGroups(List<GroupChat> groupChats)
	{
		// 检测
		if (mDb == null)
		{
			return 0;
		}
		
		// 参数非正常
		List<GroupChat> tempList = new ArrayList<GroupChat>();
		// A null or empty list is accepted and leaves tempList empty. Every local group then stays
		// in exist and is passed to deleteChat below.
		if (groupChats != null && groupChats.size() > 0)
		{
			tempList.addAll(groupChats);
		}
		
		// 获取本地已存在的群聊信息
		List<String> exist = null;
		Cursor cursor = null;
		try
		{
			// Collects the ids of all local GROUP rows, lowercased with Locale.US, so matching
			// against the incoming ids ignores letter case.
			cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat", new String[] { "chat_id" },
					String.format("%s=?", "type"), new String[] { "GROUP" },
					null, null, null);
			if (cursor != null && cursor.getCount() > 0)
			{
				exist = new ArrayList<String>(cursor.getCount());
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					String conId = cursor.getString(0);
					// 转换成小写；放入列表
					exist.add(conId.toLowerCase(Locale.US));
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "batchAddGroups -- get exist groups info error, info=" + e.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		// A failed or empty query still yields an empty list, so every incoming group takes the
		// insert branch.
		if (exist == null)
		{
			exist = new ArrayList<String>();
		}
		
		// 循环群聊信息插入到数据库
		this.mDb.beginTransaction();
		
		long totalCount = 0;
		for (GroupChat group : tempList)
		{
			// 判断群聊是否存在
			if (exist.contains(group.mChatId.toLowerCase(Locale.US)))
			{
				// Only these descriptive columns are overwritten; unread_count, the last-message
				// fields, is_top and the background image keep their stored values. Unlike
				// convertToCV, values are written even when they are -1 or null.
				ContentValues cv = new ContentValues();
				cv.put("name", group.mChatName);
				cv.put("creater", group.getGroupCreater());
				cv.put("created_time", group.mCreatedTime);
				cv.put("total_users_count", group.mTotalUsersCount);
				cv.put("invite_authority", group.mInviteAuth);
				cv.put("info_last_synctime", group.mInfoLastSyncTime);
				cv.put("remind_status", group.getRemindStatus());
				
				try
				{
					int updateCount = NBSSQLiteInstrumentation.update(mDb, "zalveto_chat", cv,
							String.format("%s=?", "chat_id"), new String[] { group.mChatId });
					if (updateCount > 0)
					{
						totalCount += 1;
					}
				}
				catch (Exception e)
				{
					ZalveToLog.w(TAG, "batchAddGroups--update conv error, info=" + e.getMessage());
				}
				
				// 从exist中移除
				exist.remove(group.mChatId.toLowerCase(Locale.US));
			}
			else
			{
				try
				{
					// A group not yet stored is inserted with the fields convertToCV keeps.
					ContentValues cv = convertToCV(group);
					long rowId = NBSSQLiteInstrumentation.insert(mDb, "zalveto_chat", null, cv);
					if (rowId > 0)
					{
						totalCount += 1;
					}
				}
				catch (Exception e)
				{
					ZalveToLog.w(TAG, "batchAddGroups--add conv error, info=" + e.getMessage());
				}
			}
		}
		
		// Commits even when single updates or inserts failed; those failures were only logged.
		this.mDb.setTransactionSuccessful();
		this.mDb.endTransaction();
		
		// 删除本地存在但不在列表中的群
		if (exist.size() > 0)
		{
			// Groups stored locally but absent from the input are passed to deleteChat after the
			// commit, each in its own transaction, using the lowercased id. For a stored GroupChat
			// this drops its draft, flags its messages deleted and clears the last message and
			// unread count. The chat row and member rows stay.
			for (String str : exist)
			{
				deleteChat(str);
			}
		}
		
		return totalCount;
	}
	
	/**
	 * 清除会话
	 * 1)清除草稿<br/>
	 * 2)将消息标记为删除<br/>
	 * 3)删除聊天成员<br/>
	 * 4)清除会话<br/>
	 * 
	 * @param chatId
	 *            会话Id
	 * @return >0:成功; 0:参数非正常; -1:执行sql出错;
	 */
	public long clearChatAllInfos(String chatId)
	{
		// 初步检测
		if (null == mDb || TextUtils.isEmpty(chatId))
		{
			return 0;
		}
		
		long relValue = -1;
		// 开启事务来批量删除数据
		mDb.beginTransaction();
		
		try
		{
			// 删除草稿
			NBSSQLiteInstrumentation.delete(mDb, "zalveto_chat_drafts",
					String.format("%s=?", "chat_id"), new String[] { chatId });
			
			// 直接将需要删除的消息标记为删除状态
			NBSSQLiteInstrumentation.update(mDb, "zalveto_chat_msgs", getDeleteCV(),
					String.format("%s=?", "chat_id"), new String[] { chatId });
			
			NBSSQLiteInstrumentation.delete(mDb, "zalveto_chat_users",
					String.format("%s=?", "chat_id"), new String[] { chatId });
			
			// 最后删除会话
			NBSSQLiteInstrumentation.delete(mDb, "zalveto_chat",
					String.format("%s=?", "chat_id"), new String[] { chatId });
			
			// 采用事务处理
			mDb.setTransactionSuccessful();
			relValue = 1;
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "deleteChat -- execute db error, info=" + e.getMessage());
		} finally {
			mDb.endTransaction();
		}
		
		return relValue;
	}
	
	/**
	 * 清除当前用户的会话数据<br/>
	 * 1)清除所有草稿<br/>
	 * 2)将所有消息标记为删除<br/>
	 * 3)删除单聊会话<br/>
	 * 4)清空其它会话的最后消息信息及未读消息数目<br/>
	 * 
	 * @return >0:成功; 0:参数非正常; -1:执行sql出错;
	 */
	public long clearChatsDataOfUser()
	{
		if (null == mDb)
		{
			return 0;
		}
		
		long relValue = -1;
		// Member rows in zalveto_chat_users are left as they are. Non-single chats keep their
		// rows, but last_msg_createdtime 0 hides them from queryAllChats and queryAllUnReadCount
		// until a new message or draft sets it again.
		mDb.beginTransaction();
		
		try
		{
			NBSSQLiteInstrumentation.delete(mDb, "zalveto_chat_drafts", null, null);
			
			NBSSQLiteInstrumentation.update(mDb, "zalveto_chat_msgs", getDeleteCV(), null, null);
			
			NBSSQLiteInstrumentation.delete(mDb, "zalveto_chat", String.format("%s=?", "type"),
					new String[] { "SINGLE" });
			
			ContentValues cv = new ContentValues();
			cv.put("last_msg_id", 0);
			cv.put("last_msg_createdtime", 0);
			cv.put("unread_count", 0);
			// The condition type != SINGLE matches every other type, GROUP included.
			NBSSQLiteInstrumentation.update(mDb, "zalveto_chat", cv, String.format("%s!=?", "type"),
					new String[] { "SINGLE" });
			
			mDb.setTransactionSuccessful();
			relValue = 1;
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "clearAllChatDatas -- execute error, info=" + e.getMessage());
		} finally {
			mDb.endTransaction();
		}
		
		return relValue;
	}
	
	/**
	 * 清除指定聊天的所有消息<br/>
	 * 当指定的chatId的不存在，则不会删除任何信息
	 * 
	 * @param chatId
	 *            指定的聊天ID,即用户需要删除数据的单聊、群天的ChatID
	 * @return >0:成功; 0:参数非正常; -1:执行sql出错;
	 */
	public long deleteAllMsgsInChat(String chatId)
	{
		// 初步检测
		if (null == mDb || TextUtils.isEmpty(chatId))
		{
			return 0;
		}
		
		long relValue = -1;
		// Runs without a transaction, so the soft delete, the chat update and the sync marker
		// reset commit separately. last_msg_createdtime is not cleared, so the chat still appears
		// in queryAllChats, with last_msg_id 0 and no last message object.
		try
		{
			NBSSQLiteInstrumentation.update(mDb, "zalveto_chat_msgs", getDeleteCV(),
					String.format("%s=?", "chat_id"), new String[] { chatId });
			
			// Resets the chat's key_chat_sl row in zalveto_chat_property to 0, inserting that row
			// if it is absent.
			ContentValues cv = new ContentValues();
			cv.put("last_msg_id", 0);
			cv.put("unread_count", 0);
			updateChatInfo(chatId, cv);
			relValue = 1;
			// 清除Chat的同步时间戳
			updateChatSl(chatId, 0);
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "deleteAllMsgsInChat -- execute db error, info=" + e.getMessage());
		}
		
		return relValue;
	}
	
	/**
	 * 删除单聊或者群聊<br/>
	 * <li>1)本接口不会清空群信息</li>
	 * 
	 * @param chatId
	 *            会话Id
	 * @return >0:成功; 0:参数非正常; -1:执行sql出错;
	 */
	public long deleteChat(String chatId)
	{
		// 初步检测
		if (null == mDb || TextUtils.isEmpty(chatId))
		{
			return 0;
		}
		
		// 查询会话基础信息
		ZalveToChatBaseChat baseChat = queryChatBaseInfo(chatId);
		
		long relValue = -1;
		// 开启事务来批量删除数据
		mDb.beginTransaction();
		
		try
		{
			NBSSQLiteInstrumentation.delete(mDb, "zalveto_chat_drafts",
					String.format("%s=?", "chat_id"), new String[] { chatId });
			
			// 直接将需要删除的消息标记为删除状态
			NBSSQLiteInstrumentation.update(mDb, "zalveto_chat_msgs", getDeleteCV(),
					String.format("%s=?", "chat_id"), new String[] { chatId });
			
			// 如果是单聊则把聊天成员的记录信息也删除
			if (baseChat == null || baseChat instanceof SingleChat)
			{
				// For a single chat, or a chat with no stored row, the member rows and the chat
				// row are removed.
				NBSSQLiteInstrumentation.delete(mDb, "zalveto_chat_users",
						String.format("%s=?", "chat_id"), new String[] { chatId });
				
				// 最后删除会话
				NBSSQLiteInstrumentation.delete(mDb, "zalveto_chat",
						String.format("%s=?", "chat_id"), new String[] { chatId });
			}
			else if (baseChat instanceof GroupChat)
			{ // 群聊保留会话信息，只清空最后消息信息及未读数目
				// last_msg_createdtime 0 takes the group out of queryAllChats and
				// queryAllUnReadCount until new activity sets it again.
				ContentValues cv = new ContentValues();
				cv.put("last_msg_id", 0);
				cv.put("last_msg_createdtime", 0);
				cv.put("unread_count", 0);
				NBSSQLiteInstrumentation.update(mDb, "zalveto_chat", cv,
						String.format("%s=? AND %s=?", "chat_id", "type"), new String[] {
								chatId, "GROUP" });
			}
			
			// 采用事务处理
			mDb.setTransactionSuccessful();
			relValue = 1;
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "deleteChat -- execute db error, info=" + e.getMessage());
		} finally {
			mDb.endTransaction();
		}
		
		return relValue;
	}
	
	/**
	 * 删除单条消息；<br/>
	 * <li>1)删除的是最后一条消息时，会将会话的最后一条消息更新为上一条消息</li>
	 * 
	 * @param chatId
	 *            会话Id
	 * @param msgId
	 *            待删除消息的序列号
	 * @return >0:成功; 0:参数非正常; -1:执行sql出错;
	 */
	public long deleteChatMsg(String chatId, String msgId)
	{
		if (null == mDb || TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgId))
		{
			return 0;
		}
		
		// 查询最后一条消息的序列号和上一条消息的Id
		String sql = new StringBuilder().append("SELECT ").append("_id").append(",")
				.append("msg_serialnum").append(" FROM ").append("zalveto_chat_msgs").append(" WHERE ")
				.append("chat_id").append("=?").append(" AND ").append("_delete").append("=0")
				.append(" ORDER BY ").append("msg_time")
				.append(" DESC, ").append("syn_sl").append(" DESC, ").append("_id")
				.append(" DESC").append(" LIMIT 0,2;").toString();
		
		long prevId = 0;
		String lastMsgId = null;
		Cursor cursor = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, sql, new String[] { chatId });
			if (cursor != null && cursor.getCount() > 0)
			{
				int index = 0;
				// 移动到第一个
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					if (index == 0)
					{
						lastMsgId = cursor.getString(1); // lastMsgId
					}
					else
					{
						prevId = cursor.getLong(0); // prevMsgId
					}
					index++;
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "deleteChatMsg -- query last msgids error, info=" + e.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		// start delete direct
		long updateState = -1;
		try
		{
			// 直接将需要删除的消息标记为删除状态
			NBSSQLiteInstrumentation.update(mDb, "zalveto_chat_msgs", getDeleteCV(),
					String.format("%s=?", "msg_serialnum"), new String[] { msgId });
			
			// Only deleting the current last message changes the chat row: last_msg_id becomes
			// prevId, unread_count becomes 0, and last_msg_createdtime keeps its old value.
			// Deleting any other message leaves the chat row unchanged.
			if (msgId.equals(lastMsgId))
			{// 删除最后一条消息
				ContentValues cv = new ContentValues();
				cv.put("last_msg_id", prevId);
				cv.put("unread_count", 0);
				updateChatInfo(chatId, cv);
			}
			updateState = 1;
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "deleteChatMsg -- execute db error, info=" + e.getMessage());
		}
		
		return updateState;
	}
	
	/**
	 * 删除多条条消息；<br/>
	 * 删除的消息中包含最后一条消息时，会重新更新会话的最后一条消息信息
	 * 
	 * @param chatId
	 *            会话Id
	 * @param msgIds
	 *            待删除的消息序列号列表;
	 */
	public long deleteChatMsgs(String chatId, List<String> msgIds)
	{
		if (null == mDb || TextUtils.isEmpty(chatId) || null == msgIds || 0 == msgIds.size())
		{
			return 0;
		}
		// 消息Id的拷贝值
		List<String> temp = new ArrayList<String>();
		temp.addAll(msgIds);
		
		// 执行检查
		if (0 == temp.size())
		{
			return 0;
		}
		
		// 查询
		StringBuffer query = new StringBuffer();
		// The last message here is chosen by _id alone among the messages not deleted, without the
		// msg_time ordering used elsewhere.
		query.append("SELECT ").append("msg_serialnum").append(" FROM ").append("zalveto_chat_msgs")
				.append(" WHERE ").append("chat_id").append("=?").append(" AND ").append("_delete").append("=0");
		query.append(" ORDER BY ").append("_id").append(" DESC");
		query.append(" LIMIT 0,1;");
		
		String lastMsgId = null;
		
		Cursor cursor = null;
		try
		{
			// If this query fails, lastMsgId stays null and the chat row is refreshed only when
			// the id list itself contains null.
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, query.toString(), new String[] { chatId });
			if (cursor != null && cursor.getCount() > 0)
			{
				// 移动到第一个
				cursor.moveToFirst();
				lastMsgId = cursor.getString(0);
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "deleteChatMsgs -- query last msgid error, info=" + e.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		// Builds one UPDATE with one placeholder per serial number. For example, chatId "g1" and
		// ids [a, b] give ...IN(?,?); with params {"g1", "a", "b"}. deleteCharAt drops the comma
		// after the last placeholder.
		StringBuffer sqlSb = new StringBuffer();
		sqlSb.append("UPDATE ");
		sqlSb.append("zalveto_chat_msgs");
		sqlSb.append(" SET ").append("_delete").append(" = 1");
		sqlSb.append(" WHERE ");
		sqlSb.append("chat_id");
		sqlSb.append("=?");
		sqlSb.append(" AND ");
		
		sqlSb.append("msg_serialnum");
		sqlSb.append(" IN(");
		
		int index = 0;
		String[] params = new String[temp.size() + 1];
		
		// 填充参数
		// chatId
		params[index++] = chatId;
		for (String msgId : temp)
		{
			sqlSb.append("?,");
			params[index++] = msgId;
		}
		// delete last char
		sqlSb.deleteCharAt(sqlSb.length() - 1);
		sqlSb.append(");");
		
		int state = -1;
		try
		{
			// 直接将需要删除的消息标记为删除状态
			NBSSQLiteInstrumentation.execSQL(mDb, sqlSb.toString(), params);
			
			// The chat row is recomputed only when the newest undeleted message (by _id) was among
			// those flagged. unread_count is not changed here.
			if (temp.contains(lastMsgId))
			{// 删除最后一条消息
				updateChatLastMsgInfo(chatId);
			}
			state = 1;
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "deleteChatMsgs -- execute db error, info=" + e.getMessage());
		}
		
		return state;
	}
	
	/**
	 * 从数据库删除群成员<br/>
	 * 
	 * @param groupId
	 *            群Id
	 * @param accountIds
	 *            成员账号集合
	 * @return >0:成功; 0:参数非正常; -1:执行sql出错;
	 */
	public long deleteGroupUsers(String groupId, String... accountIds)
	{
		// 检测
		if (null == mDb || TextUtils.isEmpty(groupId) || null == accountIds || 0 == accountIds.length)
		{
			return 0;
		}
		
		// 批量删除
		StringBuffer deleteSql = new StringBuffer();
		deleteSql.append("DELETE FROM ");
		deleteSql.append("zalveto_chat_users");
		deleteSql.append(" WHERE ");
		deleteSql.append("chat_id");
		deleteSql.append("=?");
		deleteSql.append(" AND ");
		deleteSql.append("user_account");
		deleteSql.append(" IN(");
		String[] params = new String[accountIds.length + 1];
		int index = 0;
		
		// 参数值
		params[index] = groupId;
		index++;
		
		// 拼接成员及参数
		for (String userId : accountIds)
		{
			deleteSql.append("?,");
			params[index] = userId;
			
			index++;
		}
		
		// 去掉逗号
		deleteSql.deleteCharAt(deleteSql.length() - 1);
		deleteSql.append(");");
		
		long relValue = -1;
		try
		{
			NBSSQLiteInstrumentation.execSQL(mDb, deleteSql.toString(), params);
			relValue = 1;
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "deleteGroupUsers -- execute db error, info=" + e.getMessage());
		}
		
		return relValue;
	}
	
	/**
	 * 获取会话的同步时间戳
	 * 
	 * @param chatId
	 * @return
	 */
	public long getChatSl(String chatId)
	{
		// Reads this chat's key_chat_sl row from zalveto_chat_property, where the value is stored
		// as text; no row gives 0. The text must parse as a long, and nothing is caught here.
		Cursor cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat_property", null,
				"chatid=? AND key = ?", new String[] { chatId, "key_chat_sl" }, null, null, null);
		
		long chatSl = 0;
		if (cursor.moveToFirst())
		{
			chatSl = Long.parseLong(cursor.getString(cursor.getColumnIndex("value")));
		}
		cursor.close();
		
		return chatSl;
	}
	
	/**
	 * 获取会话草稿，获取之后删除草稿<br/>
	 * 
	 * @param chatId
	 *            会话Id
	 * @return 会话草稿
	 */
	public String getDraftContent(String chatId)
	{
		if (null == mDb || TextUtils.isEmpty(chatId))
		{
			return null;
		}
		
		Cursor cursor = null;
		String draft = null;
		try
		{
			// Read-once: the draft row is deleted right after it is read, so a second call returns
			// null unless saveDraftContent stored a new draft.
			cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat_drafts",
					new String[] { "content" }, String.format("%s=?", "chat_id"),
					new String[] { chatId }, null, null, null);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				draft = cursor.getString(0);
				
				// 获取完之后直接删除草稿数据
				NBSSQLiteInstrumentation.delete(mDb, "zalveto_chat_drafts",
						String.format("%s=?", "chat_id"), new String[] { chatId });
				
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "getDraftContent -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return draft;
	}
	
	/**
	 * 获取最近cnt条接收消息中最旧的消息Id<br/>
	 * 
	 * @return 如果没有接收的消息，则返回0；
	 */
	public long getLeastMsgIdOfUnreadMsgs(String chatId, int cnt)
	{
		// 检测
		if (null == mDb || TextUtils.isEmpty(chatId) || cnt <= 0)
		{
			return 0;
		}
		
		// Selects the newest cnt received, undeleted messages, newest first, and overwrites
		// lastMsgId on each row. The result is the _id of the oldest of them. For example, cnt 3
		// with received ids 40, 35, 31, 20 (newest first) returns 31; with only 35 and 31 present
		// it also returns 31. Message status and unread_count are not consulted.
		StringBuffer query = new StringBuffer();
		query.append("SELECT ").append("_id").append(" FROM ").append("zalveto_chat_msgs")
				.append(" WHERE ").append("chat_id").append("=?").append(" AND ")
				.append("_delete").append("=0 ").append(" AND ").append("direction")
				.append("=?");
		query.append(" ORDER BY  ").append("msg_time").append(" DESC, ").append("syn_sl")
				.append(" DESC, ").append("_id").append(" DESC").append(" ");
		query.append(" LIMIT 0,?;");
		
		long lastMsgId = 0;
		Cursor cursor = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(
					mDb,
					query.toString(),
					new String[] { chatId, MSG_DIRECTION.RECEIVE.name(), String.valueOf(cnt) });
			if (cursor != null && cursor.getCount() > 0)
			{
				// 移动到第一个
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					lastMsgId = cursor.getLong(0);
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "getLeastMsgIdOfUnreadMsgs -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return lastMsgId;
	}
	
	/**
	 * 获取当前使用的数据库
	 * 
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase getSQLiteDatabase()
	{
		// Returns the shared handle, which is null before openDB and after closeDB.
		return mDb;
	}
	
	/**
	 * 判断群聊是否在群聊表存在
	 * 
	 * @param groupId
	 * @return
	 */
	public boolean isExistGroupChat(String groupId)
	{
		if (null == mDb || TextUtils.isEmpty(groupId))
		{
			return false;
		}
		
		boolean isExist = false;
		Cursor cursor = null;
		try
		{
			// The row's type must also be GROUP, so a single chat with the same id gives false.
			cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat", null,
					String.format("%s=? AND %s=?", "chat_id", "type"),
					new String[] { groupId, "GROUP" }, null, null, null);
			
			if (cursor != null && cursor.getCount() > 0)
			{
				isExist = true;
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "isExistGroupChat -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return isExist;
	}
	
	/**
	 * 查询所有 Chat Ids对应的聊天<br/>
	 * 如果在数据库中不存在，则直接返回空的集合<br/>
	 * 
	 * @return
	 */
	public Map<String, ZalveToChatBaseChat> queryChatInfosByChatIds(Set<String> chatIds)
	{
		
		if (null == mDb || null == chatIds || 0 == chatIds.size())
		{
			return new HashMap<String, ZalveToChatBaseChat>();
		}
		
		// 拷贝一份
		List<String> tempIds = new ArrayList<String>();
		tempIds.addAll(chatIds);
		// 再次判空
		if (0 == tempIds.size())
		{
			return new HashMap<String, ZalveToChatBaseChat>();
		}
		
		// 获取
		String[] params = new String[tempIds.size()];
		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM ").append("zalveto_chat");
		query.append(" WHERE ").append("chat_id").append(" IN(");
		int index = 0;
		for (String id : tempIds)
		{
			query.append("?,");
			params[index++] = id;
		}
		query.deleteCharAt(query.length() - 1).append(");");
		
		Cursor cursor = null;
		Map<String, Integer> columnIndexs = null;
		
		Map<String, ZalveToChatBaseChat> chats = null;
		
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, query.toString(), params);
			if (cursor != null && cursor.getCount() > 0)
			{
				chats = new HashMap<String, ZalveToChatBaseChat>(cursor.getCount());
				
				int count = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					// Column indexes are resolved on the first row and reused for the remaining
					// rows.
					if (count == 0)
					{
						count++;
						columnIndexs = getChatColumnIndexs(cursor);
					}
					ZalveToChatBaseChat chat = buildChatObj(columnIndexs, cursor);
					// Keys are the stored chat ids lowercased with Locale.US, so callers must look
					// up a lowercased id; ids with no row are simply absent. An exception while
					// converting a row ends the loop, and the chats read so far are returned.
					chats.put(chat.mChatId.toLowerCase(Locale.US), chat);
					
					cursor.moveToNext();
				}
				
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryChatInfosByChatIds -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		if (chats == null)
		{
			chats = new HashMap<String, ZalveToChatBaseChat>();
		}
		
		return chats;
	}
	
	/**
	 * 获取本地指定id的消息
	 * 
	 * @param msgId
	 *            消息Id
	 * @return
	 */
	public ZalveToChatBaseMessage queryChatMsg(long msgId)
	{
		if (null == mDb)
		{
			return null;
		}
		
		Cursor cursor = null;
		ZalveToChatBaseMessage meta = null;
		try
		{
			// Matches _id only, with no _delete or chat condition, so a message flagged deleted is
			// still returned. queryChatMsgs relies on this to anchor on such a message.
			cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat_msgs", null,
					String.format("%s=?", "_id"), new String[] { String.valueOf(msgId) }, null, null,
					null);
			
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				meta = buildMsgObj(getMsgColumnIndexs(cursor), cursor);
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryChatMsg -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return meta;
	}
	
	/**
	 * 根据同步时间戳获取对应的消息
	 * 
	 * @param sl
	 * @return
	 */
	public ZalveToChatBaseMessage queryChatMsgBySl(long sl)
	{
		// Values of 0 or below return null; convertToCV stores syn_sl only when it is positive.
		// Only the first matching row is built.
		if (null == mDb || sl <= 0)
		{
			return null;
		}
		
		Cursor cursor = null;
		ZalveToChatBaseMessage meta = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat_msgs", null,
					String.format("%s=?", "syn_sl"), new String[] { String.valueOf(sl) }, null, null, null);
			
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				meta = buildMsgObj(getMsgColumnIndexs(cursor), cursor);
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryChatMsg -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return meta;
	}
	
	/**
	 * 获取指定消息Id(不包含)的count条历史消息
	 * 
	 * @param chatId
	 *            会话Id
	 * @param msgId
	 *            指定的历史消息Id；小于等于0时从最新一条开始查询
	 * @param count
	 *            期望拉取的最多数目
	 * @return
	 */
	public List<ZalveToChatBaseMessage> queryChatMsgs(String chatId, long msgId, int count)
	{
		// 指定消息id;先获取指定消息对象
		// 查询时指定未进行删除并且小于本次消息的消息
		String where;
		String[] args;
		String limit;
		ZalveToChatBaseMessage meta = null;
		// Without an anchor (msgId 0 or below), the newest count undeleted messages are returned,
		// newest first.
		if (msgId <= 0L)
		{ // 从第一条开始查
			where = "chat_id=? AND _delete=?";
			// 会话Id,未删除
			args = new String[] { chatId, "0" };
			limit = String.valueOf(count);
		}
		else
		{// 根据时间从指定的时间进行查询
			// The anchor is read by _id even if flagged deleted, and a missing anchor gives an
			// empty list. Anchored queries take rows with msg_time up to the anchor's that are
			// undeleted or are the anchor itself, and fetch count+1 rows so the anchor can be
			// dropped.
			meta = queryChatMsg(msgId);
			if (meta == null)
			{
				return new ArrayList<ZalveToChatBaseMessage>();
			}
			where = "chat_id=? AND msg_time<=? AND (_delete=? OR _id=?)";
			// 会话Id,指定消息时间,未删除
			args = new String[] { chatId, String.valueOf(meta.getMsgTime()), "0", String.valueOf(msgId) };
			// 也把自已取出来,后面再作处理
			limit = String.valueOf(count + 1);
		}
		
		ZalveToLog.i(TAG, "queryChatMsgs where = " + where + ",  args = " + Arrays.toString(args));
		// 消息排序规则
		String order = "msg_time DESC, syn_sl DESC, _id DESC";
		ZalveToLog.i(TAG, "queryChatMsgs order by = " + order);
		// Order is newest first by msg_time, then syn_sl, then _id. This order decides which
		// messages count as before the anchor.
		Cursor cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat_msgs", null, where, args, null, null,
				order, limit);
		List<ZalveToChatBaseMessage> metas = new ArrayList<ZalveToChatBaseMessage>();
		if (cursor.moveToFirst())
		{
			Map<String, Integer> columnIndexs = getMsgColumnIndexs(cursor);
			do
			{
				ZalveToChatBaseMessage msg = buildMsgObj(columnIndexs, cursor);
				metas.add(msg);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		
		// =================去掉自己的消息======================
		if (metas.size() <= 0)
		{
			return metas;
		}
		// 未指定消息Id时直接返回
		if (msgId <= 0L)
		{
			return metas;
		}
		
		// 判断第一条是否为指定的消息
		if (metas.get(0).mId == msgId)
		{// 等于的话去掉自己
			metas.remove(0);
		}
		else
		{// 不等的话,则查询等于这个时间的数据
			// Otherwise, messages sharing the anchor's msg_time sort ahead of it by syn_sl or _id.
			// The first fetch then included same-time rows that come before the anchor and may
			// have cut off older ones, so the result is rebuilt from the rows with exactly that
			// msg_time.
			metas.clear();
			
			// 查询当前的
			where = "chat_id=? AND msg_time=? AND (_delete=? OR _id=?)";
			// 会话Id,指定消息时间,未删除
			args = new String[] { chatId, String.valueOf(meta.getMsgTime()), "0", String.valueOf(msgId) };
			
			cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat_msgs", null, where, args, null, null,
					"msg_time DESC, syn_sl DESC, _id DESC");
			
			List<ZalveToChatBaseMessage> subMetas = new ArrayList<ZalveToChatBaseMessage>();
			if (cursor.moveToFirst())
			{
				Map<String, Integer> columnIndexs = getMsgColumnIndexs(cursor);
				do
				{
					ZalveToChatBaseMessage msg = buildMsgObj(columnIndexs, cursor);
					subMetas.add(msg);
				}
				while (cursor.moveToNext());
			}
			cursor.close();
			
			if (subMetas.size() > 0)
			{// 寻找准确的插入点
				// lastIndex is the anchor's position among the same-time rows in the shared order.
				int lastIndex = -1;
				for (int i = 0; i < subMetas.size(); i++)
				{
					if (subMetas.get(i).mId == msgId)
					{
						lastIndex = i;
						break;
					}
				}
				// 如果找不到msg则重新查询
				if (lastIndex < 0)
				{
					return queryChatMsgs(chatId, msgId, count);
				}
				// 同一时间的消息已足够则直接截取
				else if (subMetas.size() - (lastIndex + 1) >= count)
				{
					// Enough same-time rows follow the anchor, so the count rows right after it
					// are taken. For example, 8 same-time rows with the anchor at index 2 and
					// count 5 return indexes 3 to 7.
					metas.clear();
					for (int i = lastIndex + 1; i < lastIndex + 1 + count; i++)
					{
						metas.add(subMetas.get(i));
					}
				}
				else
				{
					// 还需要再补多少
					int lackCount = Math
							.abs((subMetas.size() - lastIndex - 1) - count);
					
					where = "chat_id=? AND msg_time<=? AND (_delete=? OR _id=?)";
					// 会话Id,指定消息时间,未删除
					args = new String[] { chatId, String.valueOf(meta.getMsgTime()), "0", String.valueOf(msgId) };
					
					// 除了同一时间的消息,再多查询lackCount条
					limit = String.valueOf(subMetas.size() + lackCount);
					
					// Fewer than count same-time rows follow the anchor, so lackCount is count
					// minus that number, and the limit covers all same-time rows plus lackCount
					// older ones. For example, 4 same-time rows with the anchor at index 1 and
					// count 5: 2 rows follow, lackCount is 3, the limit is 7, and the result is
					// those 2 rows plus 3 older ones.
					cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat_msgs", null, where, args, null,
							null, "msg_time DESC, syn_sl DESC, _id DESC", limit);
					metas.clear();
					boolean addFlag = false;
					if (cursor.moveToFirst())
					{
						Map<String, Integer> columnIndexs = getMsgColumnIndexs(cursor);
						do
						{
							ZalveToChatBaseMessage msg = buildMsgObj(columnIndexs, cursor);
							
							// Rows up to and including the anchor are skipped, and addFlag
							// switches on at the anchor. The continue in this do-while still
							// evaluates moveToNext.
							if (msg.mId == msgId)
							{
								addFlag = true;
								continue;
							}
							
							if (addFlag)
							{
								metas.add(msg);
							}
							
						}
						while (cursor.moveToNext());
					}
					cursor.close();
				}
				
			}
			else
			{// 重新查询
				// An empty equal-time result means the anchor row is gone, for example if it was
				// removed meanwhile. The same query is then issued again and ends at the missing
				// anchor.
				return queryChatMsgs(chatId, msgId, count);
			}
		}
		
		return metas;
	}
	
	/** 获取指定聊天的所有成员集合 */
	public List<String> queryChatUsers(String chatId)
	{
		if (null == mDb || TextUtils.isEmpty(chatId))
		{
			return new ArrayList<String>();
		}
		
		// DISTINCT and ORDER BY return one entry per account, sorted, even if an account was
		// stored twice.
		String querySql = new StringBuffer().append("SELECT DISTINCT ").append("user_account")
				.append(" FROM ").append("zalveto_chat_users").append(" WHERE ")
				.append("chat_id").append("=?").append(" ORDER BY ")
				.append("user_account").append(";").toString();
		
		List<String> datas = null;
		Cursor cursor = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, querySql, new String[] { chatId });
			if (cursor != null && cursor.getCount() > 0)
			{
				datas = new ArrayList<String>(cursor.getCount());
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					datas.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryChatUsers -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		if (datas == null)
		{
			datas = new ArrayList<String>();
		}
		
		return datas;
	}
	
	/**
	 * 获取全部的群聊信息<br/>
	 * 如果群聊没有拉取到，直接返回空的列表
	 * 
	 * @param currentAccount
	 *            当前用户的账号信息
	 * @param type
	 *            获取类型（0：全部群聊；1：自己创建的群聊；2：他人创建的群聊）
	 * 
	 * @return
	 */
	public List<ZalveToChatBaseChat> queryAllGroupsInfo(String currentAccount, int type)
	{
		if (null == mDb || TextUtils.isEmpty(currentAccount))
		{
			return new ArrayList<ZalveToChatBaseChat>();
		}
		
		Cursor cursor = null;
		List<ZalveToChatBaseChat> chats = null;
		Map<String, Integer> columnIndexs = null;
		// 添加排序条件，按照创建时间降序排列
		String orderBy = String.format("%s DESC", "created_time");
		try
		{
			String selection = null;
			String[] args = null;
			// 需要获取所有的群
			if (0 == type)
			{
				selection = String.format("%s>0 AND %s=?", "info_last_synctime", "type");
				args = new String[] { "GROUP" };
			}
			else if (1 == type)
			{// 获取自己创建的群
				selection = String.format("%s>0 AND %s=? AND %s=?", "info_last_synctime",
						"type", "creater");
				args = new String[] { "GROUP", currentAccount };
			}
			else if (2 == type)
			{// 获取别人创建的群
				selection = String.format("%s>0 AND %s=? AND %s!=?", "info_last_synctime",
						"type", "creater");
				args = new String[] { "GROUP", currentAccount };
			}
			
			cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat", null, selection, args, null, null,
					orderBy);
			if (cursor != null && cursor.getCount() > 0)
			{
				chats = new ArrayList<ZalveToChatBaseChat>(cursor.getCount());
				
				int count = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					if (count == 0)
					{
						count++;
						columnIndexs = getChatColumnIndexs(cursor);
					}
					
					ZalveToChatBaseChat chat = buildChatObj(columnIndexs, cursor);
					chats.add(chat);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryAllGroupsInfo -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		if (chats == null)
		{
			chats = new ArrayList<ZalveToChatBaseChat>();
		}
		
		return chats;
	}
	
	/**
	 * 根据消息的类型查询所有的消息
	 * 
	 * @param chatId
	 * @param type
	 * 
	 * @return
	 */
	public List<ZalveToChatBaseMessage> queryAllMsgsByType(String chatId, String type)
	{
		if (null == mDb || TextUtils.isEmpty(chatId) || TextUtils.isEmpty(type))
		{
			return new ArrayList<ZalveToChatBaseMessage>();
		}
		
		// 拼接Sql
		StringBuffer strSql = new StringBuffer();
		strSql.append("SELECT * FROM ").append("zalveto_chat_msgs").append(" WHERE ").append("chat_id")
				.append("=?").append(" AND ").append("type").append("=? AND ").append("_delete")
				.append("=?").append(" ORDER BY ").append("msg_time").append(" ASC, ")
				.append("syn_sl").append(" ASC, ").append("_id").append(" ASC").append(";");
		
		// type is uppercased with the default locale before binding, so "image" matches stored
		// IMAGE. Results are oldest first by msg_time, syn_sl and _id.
		String[] params = new String[3];
		int index = 0;
		params[index++] = chatId;
		params[index++] = type.toUpperCase();
		params[index++] = "0";
		
		Cursor cursor = null;
		List<ZalveToChatBaseMessage> metas = null;
		Map<String, Integer> columnIndexs = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, strSql.toString(), params);
			if (cursor != null && cursor.getCount() > 0)
			{
				metas = new ArrayList<ZalveToChatBaseMessage>(cursor.getCount());
				
				int count = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					if (count == 0)
					{
						count++;
						columnIndexs = getMsgColumnIndexs(cursor);
					}
					ZalveToChatBaseMessage temp = buildMsgObj(columnIndexs, cursor);
					if (temp != null)
					{
						metas.add(temp);
					}
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryAllMsgsByType -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		if (metas == null)
		{
			metas = new ArrayList<ZalveToChatBaseMessage>();
		}
		
		return metas;
	}
	
	/**
	 * 查询所有会话的未读消息数目总和<br>
	 * 只统计有最后消息且创建者不为空的会话
	 * 
	 * @return
	 */
	public int queryAllUnReadCount()
	{
		if (null == mDb)
		{
			return 0;
		}
		
		// 拼接sql语句
		// 返回总的未读消息
		StringBuffer sql = new StringBuffer().append("SELECT total(").append("unread_count").append(")")
				.append(" FROM ").append("zalveto_chat").append(" WHERE ").append("last_msg_createdtime")
				.append(">0").append(" AND ").append("creater").append("!=''").append(";");
		
		int unReadCount = 0;
		Cursor cursor = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, sql.toString(), null);
			if (cursor != null && cursor.getCount() > 0)
			{
				// 获取第一个；total()返回浮点数
				cursor.moveToFirst();
				// getInt truncates the float. With no matching rows, total() gives 0.0, which
				// reads as 0.
				unReadCount = cursor.getInt(0);
			}
			
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryAllUnReadCount --  execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return unReadCount;
	}
	
	/**
	 * 获取会话基础信息
	 * 
	 * @param chatId
	 *            会话Id
	 */
	public ZalveToChatBaseChat queryChatBaseInfo(String chatId)
	{
		if (null == mDb || TextUtils.isEmpty(chatId))
		{
			return null;
		}
		
		Cursor cursor = null;
		Map<String, Integer> columnIndexs = null;
		ZalveToChatBaseChat chat = null;
		try
		{
			String selection = String.format("%s=?", "chat_id");
			// Only the first row is used. A missing row or an unknown type gives null, which
			// deleteChat and saveDraftContent both treat as no stored chat.
			cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat", null, selection,
					new String[] { chatId }, null, null, null);
			if (cursor != null && cursor.getCount() > 0)
			{
				// 只取第一个;
				cursor.moveToFirst();
				columnIndexs = getChatColumnIndexs(cursor);
				chat = buildChatObj(columnIndexs, cursor);
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryChatBaseInfo -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return chat;
	}
	
	/**
	 * 获取所有的会话<br/>
	 * 获取到的会话列表是会话预览的缩略版本，包含了草稿或最近的一条消息
	 * 
	 * @return 会话列表，没有数据时返回空列表
	 */
	public List<ZalveToChatBaseChat> queryAllChats()
	{
		if (null == mDb)
		{
			return new ArrayList<ZalveToChatBaseChat>();
		}
		
		// Reads each chat with its last message and its draft in one query, by column position.
		// Positions 0 to 8 come from the chat row, 9 to 22 from the message joined on last_msg_id,
		// and 23 and 24 are the draft content and extension.
		StringBuffer sql = new StringBuffer();
		// 查询 chat表
		sql.append("SELECT a.").append("chat_id").append(",a.").append("type").append(",a.")
				.append("name").append(",a.").append("remark").append(",a.")
				.append("total_users_count").append(",a.").append("unread_count")
				.append(",a.").append("is_top").append(",a.")
				.append("last_msg_createdtime").append(",a.").append("last_msg_id")
				.append(",b.").append("msg_serialnum").append(",b.").append("type").append(",b.")
				.append("content").append(",b.").append("status").append(",b.")
				.append("direction").append(",b.").append("sender").append(",b.")
				.append("extension").append(",b.").append("file_name").append(",b.")
				.append("msg_time").append(",b.").append("file_size").append(",b.")
				.append("file_path").append(",b.").append("duration").append(",b.")
				.append("thumb_path").append(",b.").append("at_user");
		// IFNULL turns a missing draft into an empty string, which the isEmpty check below treats
		// as no draft.
		sql.append(",IFNULL(c.").append("content").append(",'') draftcontent");
		sql.append(",IFNULL(c.").append("extension").append(",'') draftext");
		// LEFT OUTER JOINs keep chats with no matching message or draft, whose columns then come
		// back NULL.
		sql.append(" FROM ").append("zalveto_chat").append(" a").append(" LEFT OUTER JOIN ")
				.append("zalveto_chat_msgs").append(" b").append(" ON a.").append("chat_id").append("=b.")
				.append("chat_id").append(" AND a.").append("last_msg_id").append("=b.")
				.append("_id");
		sql.append(" LEFT OUTER JOIN ").append("zalveto_chat_drafts").append(" c").append(" ON a.")
				.append("chat_id").append("=c.").append("chat_id");
		
		// 间接关联
		sql.append(" WHERE a.").append("last_msg_createdtime").append(">0").append(" AND a.")
				.append("creater").append("!=''");
		// 排序：首先按照置顶时间降序排列，其次按照消息时间、最后消息的ID以及创建时间降序排列
		sql.append(" ORDER BY a.").append("set_top_time").append(" DESC").append(",b.")
				.append("msg_time").append(" DESC");
		// Only chats with last_msg_createdtime above 0 and a non-empty creater are listed;
		// updateChatLastMsgInfo and saveDraftContent set that time. Pinned chats come first by
		// set_top_time, then by the last message's msg_time.
		sql.append(",a.").append("last_msg_id").append(" DESC").append(",a.")
				.append("created_time").append(" DESC");
		sql.append(";");
		
		Cursor cursor = null;
		List<ZalveToChatBaseChat> chats = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, sql.toString(), null);
			
			// parse cursor
			if (cursor != null && cursor.getCount() > 0)
			{
				chats = new ArrayList<ZalveToChatBaseChat>(cursor.getCount());
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					// Rows whose type is neither SINGLE nor GROUP are skipped.
					String chatType = cursor.getString(1);
					ZalveToChatBaseChat meta = null;
					if ("SINGLE".equals(chatType))
					{
						meta = new SingleChat();
					}
					else if ("GROUP".equals(chatType))
					{
						meta = new GroupChat();
					}
					
					if (meta != null)
					{
						meta.mChatId = cursor.getString(0); // chatId
						meta.mChatName = cursor.getString(2); // chatname
						meta.mGroupDescription = cursor.getString(3); // chat描述/备注
						meta.mTotalUsersCount = cursor.getInt(4); // chat总人数
						meta.mUnReadMsgCnt = cursor.getInt(5); // chat未读消息数目
						meta.mLastMsgCreatedTime = cursor.getLong(7); // chat最后一条消息的创建时间
						meta.mIsTop = cursor.getInt(6);
						
						// A non-empty draft replaces the last message. The preview is a
						// TextMessage marked mIsDraft, sent by the current user with status
						// SEND_SENDING, and mLastMsgId is not set in that case.
						String draft = cursor.getString(23);
						String draftExtension = cursor.getString(24);
						// 说明【草稿】有值
						if (!TextUtils.isEmpty(draft))
						{
							TextMessage msg = new TextMessage();
							msg.mContent = draft;
							msg.mExtension = draftExtension;
							msg.mSender = ZalveTo.getUserName();
							msg.mDirection = MSG_DIRECTION.SEND;
							msg.mStatus = MSG_STATUS.SEND_SENDING;
							msg.mIsDraft = true;
							
							meta.mLastMsgObj = msg;
						}
						else
						{
							meta.mLastMsgId = cursor.getLong(8); // chat最后一条消息的id
							// last_msg_id 0 means the chat has no undeleted message, so
							// mLastMsgObj stays null.
							if (meta.mLastMsgId > 0)
							{
								String msgType = cursor.getString(10);
								ZalveToChatBaseMessage msg = null;
								if ("TEXT".equals(msgType))
								{
									msg = new TextMessage();
								}
								else if ("IMAGE".equals(msgType))
								{
									msg = new ImageMessage();
								}
								else if ("AUDIO".equals(msgType))
								{
									msg = new AudioMessage();
								}
								else if ("VIDEO".equals(msgType))
								{
									msg = new VideoMessage();
								}
								else if ("FILE".equals(msgType))
								{
									msg = new FileMessage();
								}
								else if ("CUSTOM".equals(msgType))
								{
									msg = new CustomMessage();
								}
								else if ("LOCAL_TEXT".equals(msgType))
								{
									msg = new LocalMessage();
								}
								else if ("TIP".equals(msgType))
								{
									msg = new TipMessage();
								}
								
								if (msg != null)
								{// 需要进行防空处理
									msg.mId = meta.mLastMsgId;
									msg.mChatId = cursor.getString(0); // chatId
									msg.mMsgSerialNum = cursor.getString(9); // 消息的序列号
									msg.mContent = cursor.getString(11);
									// A NULL status or direction (no joined message row) is mapped
									// to empty text and skipped before valueOf.
									String tempString = cursor.getString(12) == null ? "" : cursor.getString(12);
									if (!TextUtils.isEmpty(tempString))
									{
										msg.mStatus = MSG_STATUS.valueOf(tempString);
									}
									
									tempString = cursor.getString(13) == null ? "" : cursor.getString(13);
									if (!TextUtils.isEmpty(tempString))
									{
										msg.mDirection = MSG_DIRECTION.valueOf(tempString);
									}
									msg.mSender = cursor.getString(14);
									msg.mExtension = cursor.getString(15);
									msg.mFileName = cursor.getString(16);
									msg.mFileSize = cursor.getLong(18);
									msg.mFilePath = cursor.getString(19);
									msg.mDuration = cursor.getInt(20);
									msg.mThumbPath = cursor.getString(21);
									msg.mMsgTime = cursor.getLong(17);
									if (msg instanceof TextMessage)
									{
										((TextMessage) msg).setAtUser(cursor.getString(22));
									}
									
									// 将消息注入conv
									meta.mLastMsgObj = msg;
								}
							}
						}
						
						chats.add(meta);
					}
					// 移动到下一个
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryAllChats -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		if (chats == null)
		{
			chats = new ArrayList<ZalveToChatBaseChat>();
		}
		return chats;
	}
	
	/**
	 * 根据关键字搜索会话消息<br/>
	 * 
	 * @param keyWord
	 *            关键字
	 * @return List<HashMap<ZalveToChatBaseChat, List<ZalveToChatBaseMessage>>> 返回集合的检索结构
	 */
	public List<HashMap<ZalveToChatBaseChat, List<ZalveToChatBaseMessage>>> queryMessageKeyWord(String keyWord)
	{
		if (null == mDb || TextUtils.isEmpty(keyWord))
		{
			return new ArrayList<HashMap<ZalveToChatBaseChat, List<ZalveToChatBaseMessage>>>();
		}
		
		// 搜索结果
		StringBuffer sql = new StringBuffer();
		// The keyword is wrapped in % for a substring LIKE match, so % or _ inside it also act as
		// wildcards. Results come newest first.
		sql.append("SELECT * FROM ").append("zalveto_chat_msgs").append(" WHERE ").append("content")
				.append(" like ? AND ").append("_delete")
				.append("=0").append(" ORDER BY ").append("msg_time").append(" DESC, ")
				.append("syn_sl").append(" DESC, ").append("_id").append(" DESC");
		
		List<HashMap<ZalveToChatBaseChat, List<ZalveToChatBaseMessage>>> totalResult = new ArrayList<HashMap<ZalveToChatBaseChat, List<ZalveToChatBaseMessage>>>();
		// Each map holds one chat and its matching messages, and a new map starts whenever
		// consecutive rows belong to different chats. For example, matches from chats A, A, B, A
		// in time order give [{A: [m1, m2]}, {B: [m3]}, {A: [m4]}], so one chat can appear in
		// several maps.
		HashMap<ZalveToChatBaseChat, List<ZalveToChatBaseMessage>> resMap = new HashMap<ZalveToChatBaseChat, List<ZalveToChatBaseMessage>>();
		
		Cursor cursor = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, sql.toString(), new String[] { "%" + keyWord + "%" });
			
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int count = 0;
				Map<String, Integer> columnIndexs = null;
				
				while (!cursor.isAfterLast())
				{
					if (count == 0)
					{
						count++;
						columnIndexs = getMsgColumnIndexs(cursor);
					}
					ZalveToChatBaseMessage temp = buildMsgObj(columnIndexs, cursor);
					if (temp != null)
					{
						// 当前的这条消息搜索到了
						ZalveToChatBaseChat chat = queryChatBaseInfo(temp.getChatId());
						// 检测resMap中是否有这条chat
						if (resMap.size() != 0)
						{
							// 遍历是否有这个chat
							boolean hasIt = false;
							for (ZalveToChatBaseChat tempChat : resMap.keySet())
							{
								// Chats are compared by id, not by reference, because each lookup
								// builds a new object.
								if (tempChat.getChatId().equals(chat.getChatId()))
								{
									hasIt = true;
									// 直接将消息添加进去就可以了
									resMap.get(tempChat).add(temp);
								}
							}
							
							// 说明这条消息对应的chat 不在 resMap中
							if (!hasIt)
							{
								// 将当前的map信息直接添加到集合中。
								if (resMap.size() != 0)
								{
									totalResult.add(resMap);
								}
								// 重新灌入数据
								resMap = new HashMap<ZalveToChatBaseChat, List<ZalveToChatBaseMessage>>();
								resMap.put(chat, new ArrayList<ZalveToChatBaseMessage>());
								resMap.get(chat).add(temp);
							}
						}
						else
						{// 集合中没有数据
							if (resMap.size() != 0)
							{// 将数据加入到集合中
								totalResult.add(resMap);
							}
							// 重新灌入数据
							resMap = new HashMap<ZalveToChatBaseChat, List<ZalveToChatBaseMessage>>();
							resMap.put(chat, new ArrayList<ZalveToChatBaseMessage>());
							resMap.get(chat).add(temp);
							
						}
					}
					
					// 移动到下一个
					cursor.moveToNext();
				}
				
				// 将数据添加进去
				if (resMap.size() != 0)
				{
					// The last run is only added after the loop.
					totalResult.add(resMap);
				}
				
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryMessageKeyWord -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return totalResult;
	}
	
	/**
	 * 批量获取对应会话内对应数量的消息信息;<br/>
	 * 获取的消息列表是按照消息Id正序排列
	 * 
	 * @param chatId
	 *            会话Id
	 * @param count
	 *            拉取数目
	 * @return
	 */
	public List<ZalveToChatBaseMessage> queryMsgsInChat(String chatId, int count)
	{
		if (null == mDb || TextUtils.isEmpty(chatId) || count <= 0)
		{
			return new ArrayList<ZalveToChatBaseMessage>();
		}
		
		StringBuffer strSql = new StringBuffer();
		// Takes the newest count undeleted messages; sortMsgDatas then puts them in ascending _id
		// order.
		strSql.append("SELECT * FROM ").append("zalveto_chat_msgs").append(" WHERE ").append("chat_id")
				.append("=? AND ").append("_delete").append("=0 ");
		strSql.append(" ORDER BY ").append("msg_time").append(" DESC, ").append("syn_sl")
				.append(" DESC, ").append("_id").append(" DESC");
		strSql.append(" LIMIT ?;");
		
		String[] params = new String[2];
		int index = 0;
		params[index++] = chatId;
		params[index++] = String.valueOf(count);
		
		Cursor cursor = null;
		List<ZalveToChatBaseMessage> metas = null;
		Map<String, Integer> columnIndexs = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, strSql.toString(), params);
			if (cursor != null && cursor.getCount() > 0)
			{
				metas = new ArrayList<ZalveToChatBaseMessage>(cursor.getCount());
				
				int tempCount = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					if (tempCount == 0)
					{
						tempCount++;
						columnIndexs = getMsgColumnIndexs(cursor);
					}
					ZalveToChatBaseMessage temp = buildMsgObj(columnIndexs, cursor);
					if (temp != null)
					{
						metas.add(temp);
					}
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryMsgsInChat -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		if (metas == null)
		{
			metas = new ArrayList<ZalveToChatBaseMessage>();
		}
		else
		{
			// 需要将数据正序排列
			if (metas.size() > 0)
			{
				sortMsgDatas(metas);
			}
		}
		
		return metas;
	}
	
	/**
	 * 获取指定消息（含）之后的所有消息;<br/>
	 * 获取的消息列表是按照消息时间正序排列
	 * 
	 * @param chatId
	 *            会话Id
	 * @param msgId
	 *            指定消息的Id
	 * @return
	 */
	public List<ZalveToChatBaseMessage> queryMsgsInChat(String chatId, long msgId)
	{
		if (null == mDb || TextUtils.isEmpty(chatId) || msgId <= 0)
		{
			return new ArrayList<ZalveToChatBaseMessage>();
		}
		// 获取msgId指定的消息
		ZalveToChatBaseMessage meta = queryChatMsg(msgId);
		if (meta == null)
		{
			return new ArrayList<ZalveToChatBaseMessage>();
		}
		
		StringBuffer strSql = new StringBuffer();
		// Selects msg_time at or after the anchor's, oldest first. This includes the anchor if it
		// is undeleted, and every message with the same time, even those ordered before it.
		strSql.append("SELECT * FROM ").append("zalveto_chat_msgs").append(" WHERE ").append("chat_id")
				.append("=? AND ").append("_delete").append("=0 ").append(" AND ").append("msg_time")
				.append(">=? ").append(" ORDER BY ").append("msg_time").append(" ASC, ").append("syn_sl")
				.append(" ASC, ").append("_id").append(" ASC").append(";");
		
		String[] params = new String[2];
		int index = 0;
		params[index++] = chatId;
		params[index++] = String.valueOf(meta.getMsgTime());
		
		Cursor cursor = null;
		List<ZalveToChatBaseMessage> metas = null;
		Map<String, Integer> columnIndexs = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, strSql.toString(), params);
			if (cursor != null && cursor.getCount() > 0)
			{
				metas = new ArrayList<ZalveToChatBaseMessage>(cursor.getCount());
				
				int tempCount = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					if (tempCount == 0)
					{
						tempCount++;
						columnIndexs = getMsgColumnIndexs(cursor);
					}
					ZalveToChatBaseMessage temp = buildMsgObj(columnIndexs, cursor);
					if (temp != null)
					{
						metas.add(temp);
					}
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryMsgsInChat -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		if (metas == null)
		{
			metas = new ArrayList<ZalveToChatBaseMessage>();
		}
		
		return metas;
	}
	
	/**
	 * 批量获取msgSn指定消息前后的本地消息；
	 * <li>1）获取msgSn指定的消息时间之前（含）的最多count/2+1条消息</li>
	 * <li>2）获取msgSn指定的消息时间之后的最多count-count/2条消息</li>
	 * 
	 * @param chatId
	 *            会话Id
	 * @param msgSn
	 *            待获取的消息的SN
	 * @param count
	 *            拉取的消息个数
	 * 
	 * @return
	 */
	public List<ZalveToChatBaseMessage> queryLocalChatMsgs(String chatId, String msgSn, long count)
	{
		// 检测
		if (null == mDb || TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgSn) || 0 == count)
		{
			return new ArrayList<ZalveToChatBaseMessage>();
		}
		// 获取msgSn指定的消息;
		ZalveToChatBaseMessage baseMsg = queryChatMsg(msgSn);
		if (baseMsg == null)
		{
			return new ArrayList<ZalveToChatBaseMessage>();
		}
		
		// 获取msgSn之前的消息
		String sqlBefore = new StringBuffer().append("SELECT * FROM ").append("zalveto_chat_msgs").append(" WHERE ")
				.append("msg_time").append(" <= ").append(baseMsg.getMsgTime()).append(" AND ")
				.append("chat_id").append(" = ? AND ")
				.append("_delete").append(" = 0").append(" ORDER BY ").append("msg_time")
				.append(" DESC, ").append("syn_sl").append(" DESC, ").append("_id")
				.append(" DESC").append(" ").append(" LIMIT ").append(count / 2 + 1)
				.toString();
		
		// 获取msgSn之后的消息
		String sqlAfter = new StringBuffer().append("SELECT * FROM ").append("zalveto_chat_msgs").append(" WHERE ")
				.append("msg_time").append(" > ").append(baseMsg.getMsgTime()).append(" AND ")
				.append("chat_id").append(" = ? AND ")
				.append("_delete").append(" = 0").append(" ORDER BY ").append("msg_time")
				.append(" ASC, ").append("syn_sl").append(" ASC, ").append("_id")
				.append(" ASC").append(" ").append("LIMIT ").append(count - (count / 2))
				.toString();
		
		// The window splits count around the anchor's time: up to count/2+1 messages at or before
		// it and up to count-count/2 after it. For example, count 10 gives limits 6 and 5, and
		// count 7 gives 4 and 4, so up to count+1 messages return. The time and limits are
		// concatenated into the SQL; only chat_id is bound.
		List<ZalveToChatBaseMessage> metas = new ArrayList<ZalveToChatBaseMessage>();
		// 进行消息查询
		Cursor cursor = null;
		Map<String, Integer> columnIndexs = null;
		
		try
		{
			// 先获取msgSn之前的消息，倒序插入列表
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, sqlBefore, new String[] { chatId });
			if (cursor != null && cursor.getCount() > 0)
			{
				int index = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					if (index == 0)
					{
						index++;
						columnIndexs = getMsgColumnIndexs(cursor);
					}
					ZalveToChatBaseMessage temp = buildMsgObj(columnIndexs, cursor);
					if (temp != null)
					{
						// The before-query runs newest first, and inserting each row at index 0
						// reverses it to oldest first. The after-rows are then appended in
						// ascending order.
						metas.add(0, temp);
					}
					cursor.moveToNext();
				}
			}
			
			// The first cursor is closed here before the variable is reused; finally closes only
			// the second.
			if (cursor != null)
			{
				cursor.close();
			}
			
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, sqlAfter, new String[] { chatId });
			if (cursor != null && cursor.getCount() > 0)
			{
				int index = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					if (index == 0)
					{
						index++;
						columnIndexs = getMsgColumnIndexs(cursor);
					}
					ZalveToChatBaseMessage temp = buildMsgObj(columnIndexs, cursor);
					if (temp != null)
					{
						metas.add(temp);
					}
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryLocalChatMsgs -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return metas;
	}
	
	/**
	 * 获取指定的消息之后的消息；最多个数为count<br/>
	 * 获取到的消息列表按照消息Id正序排列
	 * 
	 * @param chatId
	 *            会话Id
	 * @param msgId
	 *            指定消息Id
	 * @param count
	 *            要获取的消息的数目；
	 * @return
	 */
	public List<ZalveToChatBaseMessage> queryNewChatMsgs(String chatId, long msgId, int count)
	{
		if (null == mDb || TextUtils.isEmpty(chatId) || msgId <= 0 || count <= 0)
		{
			return new ArrayList<ZalveToChatBaseMessage>();
		}
		// 获取msgId指定的消息
		ZalveToChatBaseMessage meta = queryChatMsg(msgId);
		if (meta == null)
		{
			
			ZalveToLog.w(TAG, "queryNewChatMsgs  id = " + msgId + " not find message.");
			return new ArrayList<ZalveToChatBaseMessage>();
		}
		
		// Selects messages with msg_time strictly after the anchor's, oldest first, up to count;
		// sortMsgDatas then reorders them by _id. Messages with the anchor's own time are
		// excluded.
		StringBuffer strSql = new StringBuffer();
		strSql.append("SELECT * FROM ").append("zalveto_chat_msgs").append(" WHERE ")
				.append("chat_id").append("=?").append(" AND ").append("_delete")
				.append("=0 ").append(" AND ").append("msg_time").append("> ? ").append(" ORDER BY ")
				.append("msg_time").append(" ASC, ").append("syn_sl").append(" ASC, ")
				.append("_id").append(" ASC").append(" LIMIT ?;");
		
		String[] params = new String[3];
		int index = 0;
		params[index++] = chatId;
		params[index++] = String.valueOf(meta.getMsgTime());
		params[index++] = String.valueOf(count);
		
		Cursor cursor = null;
		List<ZalveToChatBaseMessage> metas = null;
		Map<String, Integer> columnIndexs = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, strSql.toString(), params);
			if (cursor != null && cursor.getCount() > 0)
			{
				metas = new ArrayList<ZalveToChatBaseMessage>(cursor.getCount());
				
				int tempCount = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					if (tempCount == 0)
					{
						tempCount++;
						columnIndexs = getMsgColumnIndexs(cursor);
					}
					ZalveToChatBaseMessage temp = buildMsgObj(columnIndexs, cursor);
					if (temp != null)
					{
						metas.add(temp);
					}
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryHistoryMsgsInChat -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		if (metas != null && metas.size() > 0)
		{
			sortMsgDatas(metas);
		}
		
		if (metas == null)
		{
			metas = new ArrayList<ZalveToChatBaseMessage>();
		}
		
		return metas;
	}
	
	/**
	 * 批量获取指定个数的历史消息<br/>
	 * 指定的历史消息的指定是指msgId所指定的消息的之前几条消息；
	 * 
	 * @param chatId
	 *            会话Id
	 * @param msgId
	 *            获取指定消息Id的历史消息（即过去的消息）
	 * @param count
	 *            要获取的历史消息的数目；
	 * @return
	 */
	public List<ZalveToChatBaseMessage> queryHistoryMsgsInChat(String chatId, long msgId, int count)
	{
		if (null == mDb || TextUtils.isEmpty(chatId) || msgId <= 0 || count <= 0)
		{
			return new ArrayList<ZalveToChatBaseMessage>();
		}
		// 获取msgId指定的消息
		ZalveToChatBaseMessage meta = queryChatMsg(msgId);
		if (meta == null)
		{
			return new ArrayList<ZalveToChatBaseMessage>();
		}
		
		// Selects msg_time strictly before the anchor's, newest first, with LIMIT, so the count
		// messages closest to the anchor are picked and then sorted by _id. For example, anchor
		// time 100, older times 99, 98 and 97, and count 2 return the messages at 99 and 98.
		StringBuffer strSql = new StringBuffer();
		strSql.append("SELECT * FROM ").append("zalveto_chat_msgs").append(" WHERE ")
				.append("chat_id").append("=? AND ").append("_delete").append("=0 ")
				.append(" AND ").append("msg_time").append("<?").append(" ORDER BY ")
				.append("msg_time").append(" DESC, ").append("syn_sl").append(" DESC, ")
				.append("_id").append(" DESC").append(" LIMIT ?;");
		
		String[] params = new String[3];
		int index = 0;
		params[index++] = chatId;
		params[index++] = String.valueOf(meta.getMsgTime());
		params[index++] = String.valueOf(count);
		
		Cursor cursor = null;
		List<ZalveToChatBaseMessage> metas = null;
		Map<String, Integer> columnIndexs = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, strSql.toString(), params);
			if (cursor != null && cursor.getCount() > 0)
			{
				metas = new ArrayList<ZalveToChatBaseMessage>(cursor.getCount());
				
				int tempCount = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					if (tempCount == 0)
					{
						tempCount++;
						columnIndexs = getMsgColumnIndexs(cursor);
					}
					ZalveToChatBaseMessage temp = buildMsgObj(columnIndexs, cursor);
					if (temp != null)
					{
						metas.add(temp);
					}
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryHistoryMsgsInChat -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		if (metas != null && metas.size() > 0)
		{
			sortMsgDatas(metas);
		}
		
		if (metas == null)
		{
			metas = new ArrayList<ZalveToChatBaseMessage>();
		}
		
		return metas;
	}
	
	/**
	 * 查询聊天中，最新的一条未删除消息;
	 * 
	 * @param chatId
	 *            会话Id
	 * @return
	 */
	public ZalveToChatBaseMessage queryLastMsgInfoInGroup(String chatId)
	{
		if (null == mDb || TextUtils.isEmpty(chatId))
		{
			return null;
		}
		
		// Uses the same order as updateChatLastMsgInfo, so it returns the message that method
		// would choose as last. The chat type is not checked.
		StringBuffer strSql = new StringBuffer();
		strSql.append("SELECT * FROM ").append("zalveto_chat_msgs").append(" WHERE ")
				.append("chat_id").append("=?").append(" AND ").append("_delete")
				.append("=0 ").append(" ORDER BY ").append("msg_time").append(" DESC, ")
				.append("syn_sl").append(" DESC, ").append("_id")
				.append(" DESC").append(" LIMIT 1;");
		
		String[] params = new String[] { chatId };
		
		Cursor cursor = null;
		ZalveToChatBaseMessage meta = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, strSql.toString(), params);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				meta = buildMsgObj(getMsgColumnIndexs(cursor), cursor);
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryLastMsgInfoInChat -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return meta;
	}
	
	/**
	 * 根据聊天界面和消息，确定文件资源路径<br/>
	 * 
	 * @param chatId
	 *            聊天界面对应的Id
	 * @param msgSns
	 *            指定的消息序列号列表
	 * @return
	 */
	public List<String> queryResFiles(String chatId, List<String> msgSns)
	{
		if (null == mDb || null == msgSns || 0 == msgSns.size())
		{
			return new ArrayList<String>();
		}
		// 拷贝一份
		List<String> tempList = new ArrayList<String>();
		tempList.addAll(msgSns);
		// 再次判空
		if (0 == tempList.size())
		{
			return new ArrayList<String>();
		}
		
		// 设置参数
		String[] params = new String[tempList.size() + 1];
		int index = 0;
		params[index++] = chatId;
		
		// sql语句
		StringBuffer query = new StringBuffer();
		// Each matching undeleted row contributes its thumbnail and then its file path, skipping
		// empty ones, so the list holds up to two entries per row.
		query.append("SELECT ").append("thumb_path").append(",").append("file_path")
				.append(" FROM ").append("zalveto_chat_msgs").append(" WHERE ").append("chat_id")
				.append("=?").append("AND ").append("_delete").append("=0 ");
		query.append(" AND (").append("thumb_path").append("!=''").append(" OR ")
				.append("file_path").append("!=''").append(")");
		query.append(" AND ").append("msg_serialnum");
		query.append(" IN(");
		// 拼接各个消息的Id
		for (String serialNum : tempList)
		{
			query.append("?,");
			params[index++] = serialNum;
		}
		// 去掉最后一个逗号
		query.deleteCharAt(query.length() - 1);
		query.append(");");
		// 执行查询
		Cursor cursor = null;
		List<String> relData = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDb, query.toString(), params);
			if (cursor != null && cursor.getCount() > 0)
			{
				relData = new ArrayList<String>(cursor.getCount() * 2);
				
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					// 缩略图
					String smallImage = cursor.getString(0);
					// 原图
					String orgImage = cursor.getString(1);
					
					if (!TextUtils.isEmpty(smallImage))
					{
						relData.add(smallImage);
					}
					if (!TextUtils.isEmpty(orgImage))
					{
						relData.add(orgImage);
					}
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryResFiles -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		if (relData == null)
		{
			relData = new ArrayList<String>();
		}
		
		return relData;
	}
	
	/**
	 * 重置SL
	 * 
	 * @return
	 */
	public int resetChatSl()
	{
		// The condition has no chatid, so key_chat_sl is reset to 0 for every chat; the result is
		// the number of rows changed.
		ContentValues cv = new ContentValues();
		cv.put("value", 0);
		return NBSSQLiteInstrumentation.update(mDb, "zalveto_chat_property", cv, "key=?", new String[] {
				"key_chat_sl" });
	}
	
	/**
	 * 保存会话草稿;content为空则删除草稿
	 * 
	 * @param chatId
	 *            会话Id,唯一索引
	 * @param content
	 *            当前会话的草稿信息
	 * @return >=0:插入成功; -1：插入失败; 0：参数非正常
	 */
	public long saveDraftContent(String chatId, String content)
	{
		if (null == mDb || TextUtils.isEmpty(chatId))
		{
			return 0;
		}
		
		// Any existing draft is deleted first, so this method leaves at most one draft per chat.
		// With empty content, the result is the number of rows deleted.
		long didSql = 0;
		try
		{
			didSql = NBSSQLiteInstrumentation.delete(mDb, "zalveto_chat_drafts",
					String.format("%s=?", "chat_id"), new String[] { chatId });
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "saveDraftContent -- execute db error, info=" + e.getMessage());
			didSql = 0;
		}
		
		// 内容为空，不保存草稿
		if (!TextUtils.isEmpty(content))
		{
			// A draft needs a listable chat. A missing chat is created as SINGLE with the current
			// user as creater. A chat whose last_msg_createdtime is 0 or below gets the current
			// time, which makes queryAllChats show it.
			ZalveToChatBaseChat meta = queryChatBaseInfo(chatId);
			if (meta == null)
			{
				ContentValues chatCv = new ContentValues();
				chatCv.put("chat_id", chatId);
				chatCv.put("creater", ZalveTo.getUserName());
				chatCv.put("type", "SINGLE");
				chatCv.put("created_time", System.currentTimeMillis());
				chatCv.put("total_users_count", 2);
				chatCv.put("last_msg_createdtime", System.currentTimeMillis());
				
				NBSSQLiteInstrumentation.insert(mDb, "zalveto_chat", null, chatCv);
			}
			else if (meta.mLastMsgCreatedTime <= 0)
			{
				ContentValues chatCv = new ContentValues();
				chatCv.put("last_msg_createdtime", System.currentTimeMillis());
				NBSSQLiteInstrumentation.update(mDb, "zalveto_chat", chatCv,
						String.format("%s=?", "chat_id"), new String[] { chatId });
			}
			
			ContentValues cv = new ContentValues();
			cv.put("chat_id", chatId);
			cv.put("content", content);
			cv.put("created_time", System.currentTimeMillis());
			
			try
			{
				// The result becomes the draft's row id, or -1 when this insert throws.
				didSql = NBSSQLiteInstrumentation.insert(mDb, "zalveto_chat_drafts", null, cv);
			}
			catch (Exception e)
			{
				ZalveToLog.w(TAG, "saveDraftContent -- execute db error, info=" + e.getMessage());
				didSql = -1;
			}
		}
		
		return didSql;
	}
	
	/**
	 * 同步群的成员到本地Chat数据库,先删除原有成员再插入
	 * 
	 * @param chatId
	 *            会话Id
	 * @param eids
	 *            用户账号
	 * @return >0：新增成功的成员个数; 0：参数非正常
	 */
	public synchronized long syncGroupUsers(String chatId, List<String> eids)
	{
		// 检测
		if (null == mDb || TextUtils.isEmpty(chatId) || null == eids || 0 == eids.size())
		{
			// An empty list returns before the table is touched, so this method cannot clear a
			// group's members.
			return 0;
		}
		
		// 拷贝一份
		List<String> tempList = new ArrayList<String>();
		tempList.addAll(eids);
		
		// 再次判空
		if (0 == tempList.size())
		{
			return 0;
		}
		
		// 开启事务
		this.mDb.beginTransaction();
		
		// 删除原始的群成员数据
		try
		{
			NBSSQLiteInstrumentation.delete(mDb, "zalveto_chat_users",
					String.format("%s=?", "chat_id"), new String[] { chatId });
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "syncGroupUsers -- deleter all users error, info=" + e.getMessage());
		}
		
		long totalCount = 0;
		for (String eid : tempList)
		{
			try
			{
				ContentValues cv = new ContentValues();
				cv.put("chat_id", chatId);
				cv.put("user_account", eid);
				
				totalCount += NBSSQLiteInstrumentation.insert(mDb, "zalveto_chat_users", null, cv) > 0 ? 1 : 0;
			}
			catch (Exception e)
			{
				ZalveToLog.w(TAG, "syncGroupUsers -- insert user error, info=" + e.getMessage());
			}
		}
		
		this.mDb.setTransactionSuccessful();
		this.mDb.endTransaction();
		
		return totalCount;
	}
	
	/**
	 * 更新会话信息<br/>
	 * 
	 * @param chat
	 *            chat基本信息
	 * @return
	 */
	public long updateChatInfo(ZalveToChatBaseChat chat)
	{
		// 检测
		if (null == mDb || null == chat)
		{
			return 0;
		}
		
		ContentValues values = null;
		long relValue = -1;
		try
		{
			// Writes only the fields convertToCV keeps, matched by chat_id. Returns the number of
			// updated rows, or -1 on an exception.
			values = convertToCV(chat);
			relValue = NBSSQLiteInstrumentation.update(mDb, "zalveto_chat", values,
					String.format("%s=?", "chat_id"), new String[] { chat.mChatId });
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "updateChatInfo -- execute db error, info=" + e.getMessage());
		}
		
		return relValue;
	}
	
	/**
	 * 刷新与会话有关的消息信息；<br/>
	 * 比如：最新的一条消息Id及该消息的创建时间；
	 * 
	 * @param chatId
	 *            确定的会话Id
	 * 
	 * @return 1：更新成功; -1：更新失败; 0：参数非正常
	 */
	public long updateChatLastMsgInfo(String chatId)
	{
		// 初步检测
		if (null == mDb || TextUtils.isEmpty(chatId))
		{
			return 0;
		}
		
		// start reset
		StringBuilder query = new StringBuilder();
		// Both subqueries pick the newest undeleted message in msg_time, syn_sl, _id order, and
		// IFNULL falls back to 0 when there is none. last_msg_createdtime copies that message's
		// created_time, not its msg_time. The chat id is bound three times, once for each
		// placeholder in order.
		query.append("UPDATE ").append("zalveto_chat").append(" SET ");
		query.append("last_msg_id").append("=IFNULL((SELECT ");
		query.append("_id").append(" FROM ").append("zalveto_chat_msgs");
		// These subqueries filter on _delete, so a message flagged deleted is never chosen as the
		// last one.
		query.append(" WHERE ").append("chat_id").append("=?").append(" AND ").append("_delete").append("=0");
		query.append(" ORDER BY ").append("msg_time").append(" DESC, ");
		query.append("syn_sl").append(" DESC, ");
		query.append("_id").append(" DESC").append(" LIMIT 0,1), 0)");
		
		query.append(", ");
		query.append("last_msg_createdtime").append("=IFNULL((SELECT");
		query.append(" ").append("created_time").append(" FROM ").append("zalveto_chat_msgs");
		query.append(" WHERE ").append("chat_id").append("=?").append(" AND ").append("_delete").append("=0");
		query.append(" ORDER BY ").append("msg_time").append(" DESC, ");
		query.append("syn_sl").append(" DESC, ");
		query.append("_id").append(" DESC").append(" LIMIT 0,1), 0)");
		query.append(" WHERE ").append("chat_id").append("=?");
		query.append(";");
		
		long updateState = -1;
		try
		{
			NBSSQLiteInstrumentation.execSQL(mDb, query.toString(), new String[] { chatId, chatId, chatId });
			updateState = 1;
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "updateChatLastMsgInfo -- execute db error, info=" + e.getMessage());
		}
		
		return updateState;
	}
	
	/**
	 * 根据消息序列号更新消息信息<br/>
	 * 
	 * @param meta
	 *            消息实例对象
	 */
	public long updateChatMsg(ZalveToChatBaseMessage meta)
	{
		if (null == mDb || null == meta)
		{
			return 0;
		}
		
		// 更新消息,只需要更新对应serialNum的消息就可以了
		String where = String.format("%s=?", "msg_serialnum");
		String[] args = { meta.getMsgSerialNum() };
		
		long relValue = -1;
		try
		{
			ContentValues cv = convertToCV(meta);
			relValue = NBSSQLiteInstrumentation.update(mDb, "zalveto_chat_msgs", cv, where, args);
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "updateChatMsg -- execute db error, info=" + e.getMessage());
		}
		
		return relValue;
	}
	
	/**
	 * 更新同步时间戳，不存在时插入
	 * 
	 * @param chatId
	 *            会话Id
	 * @param newSl
	 *            新的同步时间戳
	 * 
	 * @return
	 */
	public long updateChatSl(String chatId, long newSl)
	{
		ContentValues cv = new ContentValues();
		cv.put("chatid", chatId);
		cv.put("key", "key_chat_sl");
		cv.put("value", String.valueOf(newSl));
		
		// Upsert: this chat's key_chat_sl row is updated, and inserted when no row changed. The
		// value is stored as text, which getChatSl parses back. The result is the updated row
		// count or the new row id.
		long ret = NBSSQLiteInstrumentation.update(mDb, "zalveto_chat_property", cv,
				"chatid=? AND key = ?", new String[] { chatId, "key_chat_sl" });
		if (ret < 1)
		{
			ret = NBSSQLiteInstrumentation.insert(mDb, "zalveto_chat_property", null, cv);
		}
		
		return ret;
	}
	
	/**
	 * 直接修改消息里面的文件路径、消息状态
	 * 
	 * @param messageId
	 * @param isThumb
	 * @param msgStatus
	 * @param value
	 */
	public long updateDownMsgContent(String messageId, boolean isThumb, MSG_STATUS msgStatus, String value)
	{
		// Needs a status or a value. An empty value string writes no path, and isThumb chooses
		// between thumb_path and file_path.
		if (null == mDb || TextUtils.isEmpty(messageId) || (msgStatus == null && value == null))
		{
			return 0;
		}
		
		// 更新消息,只需要更新对应serialNum的消息就可以了
		String where = String.format("%s=?", "msg_serialnum");
		String[] args = { messageId };
		
		long relValue = -1;
		try
		{
			ContentValues cv = new ContentValues();
			
			if (msgStatus != null)
			{
				cv.put("status", msgStatus.name());
			}
			
			if (!TextUtils.isEmpty(value))
			{// 若为缩略图
				if (isThumb)
				{
					cv.put("thumb_path", value);
				}
				else
				{// 若为原文件
					cv.put("file_path", value);
				}
			}
			
			relValue = NBSSQLiteInstrumentation.update(mDb, "zalveto_chat_msgs", cv, where, args);
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "updateDownMsgContent -- execute db error, info=" + e.getMessage());
		}
		
		return relValue;
	}
	
	/**
	 * 修改某个群的群主
	 * 
	 * @param groupId
	 *            要修改的群的Id
	 * @param newOwner
	 *            群主的id
	 * @return
	 */
	public long updateGroupCreater(String groupId, String newOwner)
	{
		// Goes through updateChatInfo(String, ContentValues), so a null or empty group id returns
		// 0. A non-empty creater also lets a group row appear in queryAllChats and
		// queryAllUnReadCount.
		ContentValues cv = new ContentValues();
		cv.put("creater", newOwner);
		return updateChatInfo(groupId, cv);
	}
	
	/**
	 * 更新群聊人数
	 * 
	 * @param groupId
	 *            群Id
	 * @param totalCount
	 * @return
	 */
	public long updateGroupUserCount(String groupId, int totalCount)
	{
		// Takes the same path as updateGroupCreater, writing only total_users_count.
		ContentValues cv = new ContentValues();
		cv.put("total_users_count", totalCount);
		return updateChatInfo(groupId, cv);
	}
	
	/**
	 * 将会话的未读消息数目清零<br/>
	 * 
	 * @param chatId
	 *            会话Id
	 * @return >0:设置成功; 0：参数非正常; <0:设置失败
	 */
	public long updateMsgsReadedInChat(String chatId)
	{
		// 检测
		if (null == mDb || TextUtils.isEmpty(chatId))
		{
			return 0;
		}
		
		// Sets unread_count to 0 without touching any message, the same as
		// updateUnReadCountInChat(chatId, 0). Returns 1 whenever execSQL does not throw, even if
		// no chat row matched.
		StringBuffer query = new StringBuffer();
		query.append("UPDATE ").append("zalveto_chat").append(" SET ");
		query.append("unread_count").append("=");
		query.append(0);
		query.append(" WHERE ").append("chat_id").append("=?");
		query.append(";");
		
		long relValue = -1;
		try
		{
			NBSSQLiteInstrumentation.execSQL(mDb, query.toString(), new String[] { chatId });
			relValue = 1;
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "updateMsgsReadedInChat -- execute db error, info=" + e.getMessage());
		}
		
		return relValue;
		
	}
	
	/**
	 * 直接设置会话的未读消息数目
	 * 
	 * @param chatId
	 * @param unReadCount
	 */
	public long updateUnReadCountInChat(String chatId, int unReadCount)
	{
		// 检测
		if (null == mDb || TextUtils.isEmpty(chatId))
		{
			return 0;
		}
		
		// The count is concatenated into the SQL as an int literal, and only chat_id is bound.
		StringBuilder query = new StringBuilder();
		query.append("UPDATE ").append("zalveto_chat").append(" SET ");
		query.append("unread_count").append("=");
		query.append(unReadCount);
		query.append(" WHERE ").append("chat_id").append("=?");
		query.append(";");
		
		long relValue = -1;
		try
		{
			NBSSQLiteInstrumentation.execSQL(mDb, query.toString(), new String[] { chatId });
			relValue = 1;
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "updateUnReadCountInChat -- execute db error, info=" + e.getMessage());
		}
		
		return relValue;
	}
	
	/**
	 * 更新会话信息<br/>
	 * 
	 * @param chatId
	 *            会话Id
	 * @param cv
	 *            会话更新的内容
	 * @return
	 */
	public long updateChatInfo(String chatId, ContentValues cv)
	{
		// 检测
		if (null == mDb || TextUtils.isEmpty(chatId) || cv == null)
		{
			return 0;
		}
		
		long relValue = -1;
		try
		{
			// Used by deleteAllMsgsInChat, deleteChatMsg and the group setters. Returns the number
			// of updated rows, or -1 on an exception.
			relValue = NBSSQLiteInstrumentation.update(mDb, "zalveto_chat", cv,
					String.format("%s=?", "chat_id"), new String[] { chatId });
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "updateChatInfo -- execute db error, info=" + e.getMessage());
		}
		
		return relValue;
	}
	
	/**
	 * 更新某一条消息的信息<br/>
	 * 
	 * @param msgId
	 *            序列号
	 * @param cv
	 *            消息更新的内容
	 * @return
	 */
	public long updateChatMsg(String msgId, ContentValues cv)
	{
		// 检测
		if (null == mDb || TextUtils.isEmpty(msgId) || cv == null)
		{
			return 0;
		}
		
		long relValue = -1;
		try
		{
			// Works like the chat-table overload, but keyed by msg_serialnum in the message table.
			relValue = NBSSQLiteInstrumentation.update(mDb, "zalveto_chat_msgs", cv,
					String.format("%s=?", "msg_serialnum"), new String[] { msgId });
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "updateChatMsg -- execute db error, info=" + e.getMessage());
		}
		
		return relValue;
	}
	
	/**
	 * 获取单条消息
	 * 
	 * @param messageId
	 *            需要的消息的序列号
	 * 
	 * @return
	 */
	public ZalveToChatBaseMessage queryChatMsg(String messageId)
	{
		if (null == mDb || TextUtils.isEmpty(messageId))
		{
			return null;
		}
		
		Cursor cursor = null;
		ZalveToChatBaseMessage meta = null;
		
		try
		{
			// Matches the serial number across all chats and ignores _delete; only the first row
			// is built. queryLocalChatMsgs uses this to find its anchor.
			cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat_msgs", null,
					String.format("%s=?", "msg_serialnum"), new String[] { messageId }, null, null, null);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				meta = buildMsgObj(getMsgColumnIndexs(cursor), cursor);
			}
		}
		catch (Exception e)
		{
			ZalveToLog.w(TAG, "queryChatMsg -- execute db error, info=" + e.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return meta;
	}
	
	/**
	 * 查询消息的资源文件路径（缩略图及文件）<br/>
	 * chatId为"-1"时查询所有消息
	 * 
	 * @return
	 */
	public List<String> queryResFiles(String chatId)
	{
		if (null == mDb || chatId == null)
		{
			return new ArrayList<String>();
		}
		
		// 返回值为 thumb_path,file_path 的信息
		String[] selectCols = new String[] { "thumb_path", "file_path" };
		
		String selection = null;
		String[] args = null;
		
		// 指定chatId返回对应的数据
		if (!chatId.equals("-1"))
		{
			selection = String.format("%s=? AND (%s!='' OR %s!='')", "chat_id", "thumb_path",
					"file_path");
			args = new String[] { chatId };
		}
		
		Cursor cursor = null;
		List<String> relData = null;
		try
		{
			cursor = NBSSQLiteInstrumentation.query(mDb, "zalveto_chat_msgs", selectCols, selection, args, null,
					null, null);
			
			if (cursor != null && cursor.getCount() > 0)
			{
				relData = new ArrayList<String>(cursor.getCount());
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					String smallImage = cursor.getString(0);
					String orgImage = cursor.getString(1);
					
					if (!TextUtils.isEmpty(smallImage))
					{
						relData.add(smallImage);
					}
					if (!TextUtils.isEmpty(orgImage))
					{
						relData.add(orgImage);
					}
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e)
		{
			// 查询出错时返回已获取的数据
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		if (relData == null)
		{
			relData = new ArrayList<String>();
		}
		return relData;
	}
}

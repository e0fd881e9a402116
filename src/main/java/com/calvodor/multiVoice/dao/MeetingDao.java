package com.calvodor.multiVoice.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvodor.multiVoice.ZalveToMeetingUserBean;
import com.calvodor.multiVoice.impl.ZalveToMeetingUserBeanImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Members of the current meeting and their states, one row per account. Audio state 2 means the
 * member's microphone is open, so those members make up the talking list.
 */
public class MeetingDao {

	public static final String DB_NAME = "rk_meeting.db";
	public static final int DB_VERSION = 1;
	public static final String TABLE = "meeting_users";

	public static final String ACCOUNT = "account";
	public static final String MEMBER_STATE = "member_state";
	public static final String ROLE = "role";
	public static final String AUDIO_STATE = "audio_state";
	public static final String VIDEO_STATE = "video_state";
	public static final String SHARE_STATE = "share_state";

	public static final int AUDIO_STATE_TALKING = 2;

	public SQLiteOpenHelper helper;

	public MeetingDao(Context context) {
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + ACCOUNT + " TEXT PRIMARY KEY, "
						+ MEMBER_STATE + " INTEGER, " + ROLE + " INTEGER, " + AUDIO_STATE + " INTEGER, "
						+ VIDEO_STATE + " INTEGER, " + SHARE_STATE + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE);
				onCreate(db);
			}
		};
	}

	public synchronized void clearAllDatas() {
		helper.getWritableDatabase().delete(TABLE, null, null);
	}

	public synchronized void addUser(ZalveToMeetingUserBean bean) {
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(bean), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void delUser(String account) {
		helper.getWritableDatabase().delete(TABLE, ACCOUNT + "=?", new String[]{account});
	}

	public synchronized void updateUser(String account, ContentValues values) {
		helper.getWritableDatabase().update(TABLE, values, ACCOUNT + "=?", new String[]{account});
	}

	/**
	 * Replaces all rows with the given members, in one transaction.
	 */
	public synchronized void syncAllUserInfos(List<ZalveToMeetingUserBean> beans) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			for (ZalveToMeetingUserBean bean : beans) {
				db.insertWithOnConflict(TABLE, null, toValues(bean), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * All members keyed by account, in the order they were stored.
	 */
	public synchronized Map<String, ZalveToMeetingUserBean> queryAllUserBeans() {
		Map<String, ZalveToMeetingUserBean> result = new LinkedHashMap<String, ZalveToMeetingUserBean>();
		for (ZalveToMeetingUserBean bean : query(null, null)) {
			result.put(bean.account, bean);
		}
		return result;
	}

	public synchronized List<ZalveToMeetingUserBean> queryTalkingUsers() {
		return query(AUDIO_STATE + "=?", new String[]{String.valueOf(AUDIO_STATE_TALKING)});
	}

	private List<ZalveToMeetingUserBean> query(String selection, String[] args) {
		List<ZalveToMeetingUserBean> list = new ArrayList<ZalveToMeetingUserBean>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				ZalveToMeetingUserBeanImpl bean = new ZalveToMeetingUserBeanImpl();
				bean.account = cursor.getString(cursor.getColumnIndex(ACCOUNT));
				bean.memberState = cursor.getInt(cursor.getColumnIndex(MEMBER_STATE));
				bean.role = cursor.getInt(cursor.getColumnIndex(ROLE));
				bean.audioState = cursor.getInt(cursor.getColumnIndex(AUDIO_STATE));
				bean.videoState = cursor.getInt(cursor.getColumnIndex(VIDEO_STATE));
				bean.shareState = cursor.getInt(cursor.getColumnIndex(SHARE_STATE));
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static ContentValues toValues(ZalveToMeetingUserBean bean) {
		ContentValues values = new ContentValues();
		values.put(ACCOUNT, bean.account);
		values.put(MEMBER_STATE, bean.memberState);
		values.put(ROLE, bean.role);
		values.put(AUDIO_STATE, bean.audioState);
		values.put(VIDEO_STATE, bean.videoState);
		values.put(SHARE_STATE, bean.shareState);
		return values;
	}
}

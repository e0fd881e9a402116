/*
 * Serves one chat screen. It gathers the uids of users to look up, asks the hosting
 * ChattingActivity about them in batches after a delay, and tracks each uid's state and retry
 * count. It also turns @-mentions in message text into AtToInfo entries matched against the
 * group's members. queueUser records a uid and posts a delayed refresh message. The handler then
 * runs flushPendingUsers, which sends one query for the batch, and the query callback marks the
 * batch complete or failed. setGroupMembers must run before findMemberContact can return anything.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;

import app.cache.store.Logger2;
import app.contacts.ContactCache;
import app.contacts.ContactSelectCallback;
import app.contacts.dao.ContactPersonInfoDao;
import app.datalist.BaseManager;
import app.util2.RegexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupUserManager extends BaseManager {
	static final String TAG = "GroupUserManager";
	private static final int MSG_REFRESH		= 1;
	private static final int MAX_RETRY_COUNT	= 3;
	private static final long RETRY_DELAY_MS 	= 5000;
	
	private ChattingActivity						chattingActivity;
	private ContactPersonInfoDao					contactDb;
	private List<String> 							memberUids;
	private Map<String, PendingUser>				pendingUsers = new HashMap<>();
	/**
	 * Text following the mentions, rebuilt by each parseAtList call.
	 */
	private String									remainingText;
	public Handler									handler;

	public GroupUserManager(Context c) {
		super(c);

		if(c instanceof ChattingActivity) {
			chattingActivity = (ChattingActivity)c;
		}

		contactDb = ContactPersonInfoDao.getInstance(c);

		// A Handler built with no Looper binds to the constructing thread's looper, so flushes run
		// on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case MSG_REFRESH:
						flushPendingUsers();
						break;
				}
			}
		};
	}

	/**
	 * A new uid starts in INIT. A failed uid under the limit goes back to INIT. Any other state is
	 * ignored. For example, a uid that failed three times has 3 attempts and is never requeued.
	 * Each accepted call posts its own delayed refresh.
	 */
	public void queueUser(String id) {
		PendingUser u = pendingUsers.get(id);
		if(u == null) {
			u = new PendingUser();
			u.setUid(id);
			u.setState(PendingUser.STATE_INIT);
			pendingUsers.put(id, u);
		} else {
			if(u.getState() == PendingUser.STATE_FAILURE) {		// 重试机制
				if(u.getAttempts() >= MAX_RETRY_COUNT) {
					return;
				}
				u.setState(PendingUser.STATE_INIT);
			} else {
				return;
			}
		}
		handler.sendEmptyMessageDelayed(MSG_REFRESH, RETRY_DELAY_MS);
	}

	/**
	 * Whether the group is known with an id, so its members can be fetched.
	 */
	public static boolean isGroupValid(EMGroup group) {
		return group != null && !TextUtils.isEmpty(group.getGroupId());
	}

	public void setGroupMembers(EMGroup group) {
		// Members, admins and the owner together make up the uids that mentions may resolve to.
		memberUids = new ArrayList<>(group.getMembers());
		memberUids.addAll(group.getAdminList());
		memberUids.add(group.getOwner());
	}

	public void flushPendingUsers() {
		// Without a chat activity nothing is sent, and users stay in INIT.
		if(chattingActivity == null) return;
		final Set<String> uids = new HashSet<>();
		for (PendingUser u:pendingUsers.values()) {
			// Moving users to PROCESSING keeps a later flush from querying them again while this
			// query is pending.
			if(u.getState() == PendingUser.STATE_INIT && u.getAttempts() < MAX_RETRY_COUNT) {
				uids.add(u.getUid());
				u.setState(PendingUser.STATE_PROCESSING);
			}
		}
		if (!uids.isEmpty()) {
			// onConfirm counts a failed attempt for every uid in the batch. onPersonChecked marks
			// every uid in the batch complete. The null checks cover entries removed by
			// clearPendingUsers while the query was pending.
			chattingActivity.queryContactsByIds(uids, new ContactSelectCallback() {
				@Override
				public void onConfirm() {
					for (String id:uids) {
						PendingUser user = pendingUsers.get(id);
						if(user == null) continue;
						user.setState(PendingUser.STATE_FAILURE);
						user.setAttempts(user.getAttempts()+1);
					}
				}
				
				@Override
				public void onPersonChecked(ContactPersonInfo person) {
					chattingActivity.adapter.notifyDataSetChanged();
					for (String id : uids) {
						PendingUser user = pendingUsers.get(id);
						if(user == null) continue;
						user.setState(PendingUser.STATE_COMPLETE);
					}
				}
			});
		}
	}

	public List<AtToInfo> parseAtList(String aite) {
		// SparseIntArray keys come back in ascending order, so mentions are handled from left to
		// right.
		SparseIntArray posArray = RegexUtils.findMentionRanges(aite);	// 根据@标记判断startIndex和endIndex
		if(posArray == null || posArray.size() == 0) return null;

		List<AtToInfo> atToInfoList = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		int nextStartIndex;
		for (int i = 0; i < posArray.size(); i++) {
			int startIndex = posArray.keyAt(i);
			int endIndex = posArray.get(startIndex);
			// Strips whitespace, plus signs and ASCII or full-width commas from the mention, e.g.
			// "@Tom ," gives "Tom".
			String name = aite.substring(startIndex + 1, endIndex).replaceAll("[\\s+,，]", "");
			// Only in a self conversation, an all-members name adds a single "all" entry and stops
			// parsing the rest.
			if(chattingActivity != null && chattingActivity.isSelfConversation() && ("所有人".equals(name)||"全体成员".equals(name) || "all".equals(name))) {
				atToInfoList.add(new AtToInfo("all","所有人","all"));
				break;
			}

			try {
				// Collects the text after each mention up to the next one. Text before the first
				// mention is not kept.
				if (i < posArray.size() - 1) {
					nextStartIndex = posArray.keyAt(i + 1);
					sb.append(aite.substring(endIndex + 1, nextStartIndex));
				} else {
					sb.append(aite.substring(endIndex + 1));
				}
			} catch (Exception e) {
				Logger2.getLogger().e("getAtToInfoList error = " + e.toString());
			}

			ContactPersonInfo memberContact = findMemberContact(name);
			if (null != memberContact) {
				AtToInfo atToInfo = new AtToInfo(memberContact.getUid(), memberContact.getName(),
						memberContact.getPuid());
				atToInfoList.add(atToInfo);
			} else {
				Logger2.getLogger().isConfigured().i(TAG,"getAtToInfoList no name = "+name);
			}
		}

		remainingText = sb.toString();
		return atToInfoList;
	}

	/**
	 * 根据名字查找出群成员的信息
	 *
	 * @param name 群成员的名称
	 * @return 返回群成员信息
	 */
	public ContactPersonInfo findMemberContact(String name) {
		// Database matches are appended to the cache matches only when both lists exist, so a null
		// cache result returns null. The outer loop runs over member uids, so the first member uid
		// with any matching contact wins.
		if (TextUtils.isEmpty(name)) return null;
		List<ContactPersonInfo> contacts = contactDb.listByName(name);
		List<ContactPersonInfo> contacts2 = ContactCache.getInstance().getAllByName(name);
		if(contacts2 != null && contacts != null) contacts2.addAll(contacts);
		if(contacts2 == null || contacts2.isEmpty() || memberUids == null) return null;
		for (String uid : memberUids) {					// 群成员
			for (ContactPersonInfo contact : contacts2) {	// 数据库通讯录查询
				if (uid.equals(contact.getUid())) {
					return contact;
				}
			}
		}
		return null;
	}

	/**
	 * Dropping the queued refresh messages keeps a later flush from running, and pending callbacks
	 * then find no entries.
	 */
	public void clearPendingUsers() {
		pendingUsers.clear();
		handler.removeMessages(MSG_REFRESH);
	}

	class PendingUser {
		static final int STATE_INIT			= 0;
		static final int STATE_PROCESSING	= 1;
		static final int STATE_COMPLETE		= 2;
		static final int STATE_FAILURE		= 3;

		String uid;
		int state;
		int attempts;

		public String getUid() {
			return uid;
		}
		public void setAttempts(int a) {
			this.attempts = a;
		}
		public int getAttempts() {
			return attempts;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public int getState() {
			return state;
		}
		public void setState(int state) {
			this.state = state;
		}
	}
}

/*
 * Keeps one process-wide list of groups, each holding an ordered list of member strings, and
 * stores the list as JSON in preferences under a single key. Building the store starts a
 * background thread that reads and parses that JSON and appends it to the static list while
 * holding the instance lock. The synchronized methods take the same lock. Each change to a group
 * or its members rewrites the whole list to preferences. Lookups scan the list by group id, and a
 * group's last member is the last element of its list.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.datalist.BaseManager;
import app.image3.PreferenceUtils;
import app.imaging.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AtMeChatGroupStore extends BaseManager {
	private static final String STORAGE_KEY = "AtMeChatGroups";
	private static volatile AtMeChatGroupStore instance;
	/**
	 * Shared by all instances and returned as is by getGroups, not as a copy.
	 */
	private static List<CachedGroup> groups = new ArrayList<>();

	public static List getGroups() {
		return groups;
	}

	public AtMeChatGroupStore(Context c) {
		super(c);
		loadGroups();
	}

	private void loadGroups() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = PreferenceUtils.getString(context, STORAGE_KEY, "");
				if(!TextUtils.isEmpty(json)) {
					Type type = new TypeToken<ArrayList<CachedGroup>>() {}.getType();
					List<CachedGroup> groups = GsonProvider.getGson().fromJson(json, type);
					if(groups != null) {
						// Locks the same object as the synchronized methods, so loading cannot
						// interleave with their scans.
						synchronized (AtMeChatGroupStore.this) {
							// Appends, so groups added before loading ends stay ahead of the
							// stored ones.
							getGroups().addAll(groups);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Double-checked locking over the volatile field. The application context is kept so the store
	 * does not hold on to the caller's activity.
	 */
	public static AtMeChatGroupStore getInstance(Context c) {
		if (instance == null) {
			synchronized (AtMeChatGroupStore.class) {
				if (instance == null) {
					instance = new AtMeChatGroupStore(c.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public synchronized List<String> getGroupMembers(String id) {
		if (TextUtils.isEmpty(id)) return null;

		for(CachedGroup g : groups) {
			if (g == null)		continue;
			if (id.equals(g.getId())) {
				return g.getMembers();
			}
		}
		return null;
	}

	/**
	 * Returns the most recently added member, e.g. members [a, b] give b, or null for an empty id,
	 * an unknown group or no members.
	 */
	public String getLastMember(String id) {
		List<String> members = getGroupMembers(id);
		if(members != null && !members.isEmpty()) {
			return members.get(members.size() - 1);
		}
		return null;
	}

	public synchronized void addGroupMember(String id, String member) {
		if (TextUtils.isEmpty(id)) {
			return;
		}

		// addMember does not check for duplicates, so the same member can be listed twice.
		for(CachedGroup g : groups) {
			if(g == null)	continue;
			if(id.equals(g.getId())) {
				g.addMember(member);
				saveGroups();
				return;
			}
		}

		// The first member added for an unknown id creates its group.
		CachedGroup g = new CachedGroup();
		g.setId(id);
		g.addMember(member);
		groups.add(g);

		saveGroups();
	}

	/**
	 * 移除群组
	 */
	public synchronized void removeGroup(String id) {
		if(TextUtils.isEmpty(id)) return;
		for(CachedGroup g : groups) {
			if(g == null)	continue;
			if(id.equals(g.getId())) {
				// Returns right after removing, so the for-each never advances over the changed
				// list.
				groups.remove(g);
				saveGroups();
				return;
			}
		}
	}

	/**
	 * 移除群成员
	 */
	public boolean removeGroupMember(String gid, String mid) {
		// Removes only the first matching entry and returns true only if one was removed.
		if(TextUtils.isEmpty(gid) || TextUtils.isEmpty(mid)) return false;
		List<String> members = getGroupMembers(gid);
		if(members != null && !members.isEmpty()) {
			for (int i = 0; i < members.size(); i++) {
				if (mid.equals(members.get(i))) {
					members.remove(i);
					saveGroups();
					return true;
				}
			}
		}
		return false;
	}

	public void saveGroups() {
		String json = GsonProvider.getGson().toJson(groups);
		PreferenceUtils.putString(context, STORAGE_KEY, json);
	}

	class CachedGroup {
		String 			id;
		String 			legacyMember;
		List<String>	members;

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void addMember(String member) {
			if(members == null) members = new ArrayList<>();
			members.add(member);
		}
		public List<String> getMembers() {
			if(members == null) members = new ArrayList<>();
			// Moves a single stored legacyMember into an empty list and clears it, e.g. stored
			// legacyMember u1 with no members gives [u1]. The change is persisted on the next
			// save.
			if(members.isEmpty() && !TextUtils.isEmpty(legacyMember)) {
				members.add(legacyMember);
				legacyMember = null;
			}
			return members;
		}
		public void setMembers(List<String> members) {
			this.members = members;
		}
	}
}

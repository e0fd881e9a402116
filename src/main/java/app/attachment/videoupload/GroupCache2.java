/*
 * Keeps named groups of member strings in one static list that every instance shares. The list is
 * loaded once from a JSON string in preferences and rewritten whole after each change. The
 * constructor loads only while the static list is still null, so later instances reuse the first
 * load. Each lookup scans for the first non-null entry whose name equals the given one exactly.
 * getGroupMembers hands out the entry's live list, and removeGroupMember edits the cache through
 * it before calling saveGroups.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.datalist.BaseManager;
import app.image3.PreferenceUtils;
import app.imaging.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

// 群组成员缓存，保存在SharedPreferences中
@NBSInstrumented
public class GroupCache2 extends BaseManager {
    /**
     * Gson reads and writes these two fields under their own names, so renaming either one changes
     * the JSON keys stored under PUBLIC_GROUPS_KEY.
     */
    public class GroupEntry { // 注意 name和member大小写敏感
        public String name;
        public List<String> members;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Creates the list on first use; duplicates and null are appended as given, so a member
         * added twice appears twice.
         */
        public void addMember(String member) {
            if (this.members == null) {
                this.members = new ArrayList<>();
            }
            this.members.add(member);
        }

        /**
         * Never returns null, and the list returned is the stored one, so edits made by the caller
         * are written out by the next saveGroups.
         */
        public List<String> getMembers() {
            if (this.members == null) {
                this.members = new ArrayList<>();
            }
            return this.members;
        }
    }

    /**
     * Null means not yet loaded; once loadGroups sets it, nothing here sets it back to null.
     */
    public static List<GroupEntry> groupCache = null;

    public static final String PUBLIC_GROUPS_KEY = "SP_KEY_GROUPS_PUBLIC";
    public static GroupCache2 instance;
    public static GroupCache2 getInstance(Context context) {
        if (instance == null) {
            // Holds the application context so the singleton does not keep an activity alive.
            instance = new GroupCache2(context.getApplicationContext());
        }

        return instance;
    }
    public GroupCache2(Context context) {
        super(context);
        // The methods below iterate groupCache without a null check, so the list has to be loaded
        // here before any of them run.
        loadGroups();
    }
    private void loadGroups() {
        if (groupCache == null) {
            groupCache = new ArrayList<>();

            // With the empty default, a missing key leaves the cache as an empty list.
            String groupJson = PreferenceUtils.getString(context, PUBLIC_GROUPS_KEY, "");
            if (!TextUtils.isEmpty(groupJson)) {
                // The anonymous TypeToken subclass keeps the element type, so Gson builds
                // GroupEntry objects instead of generic maps.
                Type tokenType = new TypeToken<ArrayList<GroupEntry>>() {
                }.getType();
                Gson gson = GsonProvider.getGson();
                List<GroupEntry> whichList = (List<GroupEntry>) (!(gson instanceof Gson) ? gson.fromJson(groupJson, tokenType)
                        : NBSGsonInstrumentation.fromJson(gson, groupJson, tokenType));
                // A null parse result, as for a stored JSON null, leaves the cache empty.
                if (whichList != null) {
                    groupCache.addAll(whichList);
                }
            }
        }
    }


    /**
     * 取群组的最后一个成员
     */
    public String getLastGroupMember(String groupName) {
        // Returns the most recently appended member: members [a, b] give b, and a missing group or
        // an empty list gives null.
        List<String> members = getGroupMembers(groupName);
        if ((members != null) && !members.isEmpty()) {
            return members.get(members.size() - 1);
        }
        return null;
    }

    public synchronized void removeGroup(String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            return;
        }

        boolean groupExists = false;
        // Only the first entry with this name is removed. The break right after remove stops the
        // loop before the iterator is used again, which avoids a ConcurrentModificationException.
        for (GroupEntry entry : groupCache) {
            if( entry == null) {
                continue;
            }
            if (groupName.equals(entry.getName())) {
                groupExists = true;
                groupCache.remove(entry);
                break;
            }
        }

        // Preferences are rewritten only when an entry was actually removed.
        if (groupExists) {
            saveGroups();
        }
    }

    /**
     * Returns null for an empty name or an unknown group, otherwise the group's live member list.
     */
    public List<String> getGroupMembers(String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            return null;
        }

        List<String> groupMembers = null;
        for (GroupEntry entry : groupCache) {
            if( entry == null) continue;
            if (groupName.equals(entry.getName())) {
                groupMembers = entry.getMembers();
                break;
            }
        }
        return groupMembers;
    }


    public boolean removeGroupMember(String groupName, String member) {
        boolean isRemoved = false;
        if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(member)) {
            List<String> members = getGroupMembers(groupName);
            if (members != null && !members.isEmpty()) {
                // Removes only the first equal member: [a, b, a] minus a leaves [b, a]. The group
                // stays even when its list becomes empty.
                for (int i = 0; i < members.size(); i++) {
                    if (member.equals(members.get(i))) {
                        members.remove(i);
                        isRemoved = true;
                        break;
                    }
                }
                if (isRemoved) {
                    saveGroups();
                }
            }
        }
        return isRemoved;
    }

    public synchronized void addGroupMember(String groupName, String member) {
        if (TextUtils.isEmpty(groupName)) {
            return;
        }
        // Adds to the first group with this name, or creates that group when none exists;
        // saveGroups runs on every call that passes the name check.
        boolean groupExistsFlag = false;
        for (GroupEntry entry : groupCache) {
            if( entry == null) {
                continue;
            }

            if (groupName.equals(entry.getName())) {
                entry.addMember(member);
                groupExistsFlag = true;
                break;
            }
        }

        if (!groupExistsFlag) {
            GroupEntry entry = new GroupEntry();
            entry.setName(groupName);
            entry.addMember(member);
            groupCache.add(entry);
        }

        saveGroups();
    }


    /**
     * Writes the whole list as one JSON string under PUBLIC_GROUPS_KEY, replacing the previous
     * value.
     */
    public void saveGroups() {
        Gson gson = GsonProvider.getGson();
        String grounpJson = !(gson instanceof Gson) ? gson.toJson(groupCache)
                : NBSGsonInstrumentation.toJson(gson, groupCache);
        PreferenceUtils.putString(context, PUBLIC_GROUPS_KEY, grounpJson);
    }

}

package chat.model;

import com.hyphenate.chat.EMGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An IM group as the app uses it: wraps the group of the chat SDK, or stands for a group id whose
 * group is not loaded yet (then getGroup() is null and the lists are empty).
 */
public class GroupWrapper extends EMGroup {

    public EMGroup group;

    public GroupWrapper(EMGroup group) {
        super(group != null ? group.getGroupId() : null);
        this.group = group instanceof GroupWrapper ? ((GroupWrapper) group).getGroup() : group;
    }

    public GroupWrapper(String groupId) {
        super(groupId);
    }

    public EMGroup getGroup() {
        return group;
    }

    /**
     * The IM group id a chat is opened with; empty while the group is not loaded.
     */
    public String getChatId() {
        return group != null ? group.getGroupId() : "";
    }

    public String getImGroupName() {
        return getChatId();
    }

    @Override
    public String getGroupName() {
        return group != null ? group.getGroupName() : null;
    }

    @Override
    public String getDescription() {
        return group != null ? group.getDescription() : null;
    }

    @Override
    public int getMaxUserCount() {
        return group != null ? group.getMaxUserCount() : super.getMaxUserCount();
    }

    /** The owner's id, "" while the group is not loaded. */
    @Override
    public String getOwner() {
        String owner = group != null ? group.getOwner() : null;
        return owner != null ? owner : "";
    }

    @Override
    public List<String> getMembers() {
        return group != null ? group.getMembers() : new ArrayList<String>();
    }

    @Override
    public int getMemberCount() {
        return group != null ? group.getMemberCount() : 0;
    }

    @Override
    public List<String> getAdminList() {
        return group != null ? group.getAdminList() : new ArrayList<String>();
    }

    @Override
    public List<String> getMuteList() {
        return group != null ? group.getMuteList() : new ArrayList<String>();
    }

    @Override
    public EMGroupPermissionType getGroupPermissionType() {
        return group != null ? group.getGroupPermissionType() : EMGroupPermissionType.none;
    }

    /**
     * The class activity kept in the description JSON; empty values when there is none or the
     * description is not JSON.
     */
    public GroupActiveInfo getActiveInfo() {
        GroupActiveInfo info = new GroupActiveInfo();
        String description = getDescription();
        if (description == null || description.isEmpty()) {
            return info;
        }
        try {
            JSONObject object = new JSONObject(description);
            info.setActiveId(object.optString("activeId", null));
            info.setStuFeedback(object.optInt("stuFeedback", 0) == 1);
            info.setStartTime(object.optLong("startTime", 0L));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}

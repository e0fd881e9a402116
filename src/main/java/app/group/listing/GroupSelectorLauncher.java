/*
 * Starts GroupSelectorActivity with differently configured extras, and holds the state that the
 * selector and its caller share. That state is a process-wide instance with the current selected
 * groups and the listeners that receive the results. Callers set a listener on getInstance() and
 * start the selector; results then flow back through that listener rather than through the intent.
 * Every start method except the resource variant uses startActivity, adding FLAG_ACTIVITY_NEW_TASK
 * when the context is not an Activity.
 */
package app.group.listing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupSelectorActivity;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectorLauncher {

    /**
     * Integer constants for select types and modes. MODE_SINGLE and MODE_MULTI are the values
     * written under "selectMode".
     */
    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_MULTI = 1;
    public static final int TYPE_TOPIC = 2;
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * Created eagerly, so getInstance only builds a new one if this field has been set to null.
     */
    public static GroupSelectorLauncher instance = new GroupSelectorLauncher();
    /**
     * Shared selection list. The setter copies into it instead of replacing it, so references
     * obtained from getSelectedGroups keep seeing the current contents.
     */
    public List<Group> selectedGroups = new ArrayList<>();
    public GroupSelectListener selectListener;
    public TopicFolderListener topicFolderListener;

    public static void startSingleGroupSelector(Context context) {
        startSingleGroupSelectorWithTitle(context, null);
    }

    /**
     * Integer.MAX_VALUE as the count takes the non-1 branch, so the activity gets selectMode 0
     * with that value as its limit.
     */
    public static void startGroupSelector(Context context) {
        startGroupSelectorWithMaxCount(context, null, Integer.MAX_VALUE);
    }

    /**
     * Writes MODE_MULTI, the value 1, as "selectMode", which is the same value the max-count
     * method sends for a count of 1.
     */
    public static void startSingleGroupSelectorWithTitle(Context context, String title) {
        Intent intent = new Intent(context, GroupSelectorActivity.class);
        Bundle b = new Bundle();
        b.putInt("selectMode", MODE_MULTI);
        if (title != null) {
            b.putString("title", title);
        }
        intent.putExtras(b);
        // A non-Activity context has no task to launch into, so the new-task flag is required
        // there.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startGroupSelectorWithTitle(Context context, String title, int selectMode) {
        Intent intent = new Intent(context, GroupSelectorActivity.class);
        Bundle b = new Bundle();
        if (title != null) {
            b.putString("title", title);
        }
        b.putInt("selectMode", selectMode);
        intent.putExtras(b);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A count of exactly 1 sends selectMode 1 with no limit. Any other count sends selectMode 0
     * plus "maxSelectCount". For example, 5 sends mode 0 and max 5. The title goes directly on the
     * intent, not in the Bundle.
     */
    public static void startGroupSelectorWithMaxCount(Context context, String title, int maxCount) {
        Intent intent = new Intent(context, GroupSelectorActivity.class);
        if (title != null) {
            intent.putExtra("title", title);
        }
        Bundle b = new Bundle();
        if (maxCount == 1) {
            b.putInt("selectMode", MODE_MULTI);
        } else {
            b.putInt("selectMode", MODE_SINGLE);
            b.putInt("maxSelectCount", maxCount);
        }
        b.putBoolean("group_choiceModel", true);
        intent.putExtras(b);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Started for a result and carries the resource and caller-defined "from" value, with
     * selectMode 1.
     */
    public static void startGroupSelectorForResource(Activity activity, int requestCode, int from, Resource resource) {
        Intent intent = new Intent(activity, GroupSelectorActivity.class);
        Bundle b = new Bundle();
        b.putInt("from", from);
        b.putInt("selectMode", MODE_MULTI);
        b.putParcelable("resource", resource);
        intent.putExtras(b);
        if (!Activity.class.isInstance(activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static synchronized GroupSelectorLauncher getInstance() {
        if (instance == null) {
            synchronized (GroupSelectorLauncher.class) {
                if (instance == null) {
                    instance = new GroupSelectorLauncher();
                }
            }
        }
        return instance;
    }

    public GroupSelectListener getSelectListener() {
        return selectListener;
    }

    public TopicFolderListener getTopicFolderListener() {
        return topicFolderListener;
    }

    public List<Group> getSelectedGroups() {
        return selectedGroups;
    }

    /**
     * Clears first, then adds all items. Passing this object's own list would therefore empty it.
     */
    public void setSelectedGroups(List<Group> selectedGroups) {
        this.selectedGroups.clear();
        this.selectedGroups.addAll(selectedGroups);
    }

    public void clearSelectedGroups() {
        this.selectedGroups.clear();
    }

    public void setSelectListener(GroupSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setTopicFolderListener(TopicFolderListener topicFolderListener) {
        this.topicFolderListener = topicFolderListener;
    }

    /**
     * Only the group listener is cleared here. The topic folder listener stays until it is
     * replaced.
     */
    public void clearSelectListener() {
        this.selectListener = null;
    }

    /**
     * Receives either a plain group selection or a topic selection split into courses, topics,
     * topic folders and other groups.
     */
    public interface GroupSelectListener {
        void onGroupsSelected(List<Group> groups);
        void onTopicsSelected(List<Group> courses, List<Topic> topics, List<TopicFolder> folders, List<Group> others);
    }

    public interface TopicFolderListener {
        void onFolderSelected(Group group, TopicFolder folder);
    }
}

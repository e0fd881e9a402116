package app.core.window.api;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

/**
 * Receives what was picked in the group selector: whole groups, or topics and folders.
 */
public interface GroupCallback {
    void onGroupsSelected(List<Group> groups);
    void onTopicsSelected(List<Group> groups, List<Topic> topics, List<TopicFolder> folders, List<Group> topicGroups);
}

/*
 * Empty callback base for group events: every method has no body, so a subclass overrides only the
 * events it handles and inherits no-ops for the rest.
 */
package app.attachment.convert;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NotifyFrom;

import java.util.List;

public class GroupListener {
    public void onRefresh() {

    }

    public void onGroupChanged(Group group) {
    }

    public void onGroupsLoaded(List<Group> groups) {
    }

    public void onGroupNotified(Group group, NotifyFrom notify) {
    }

    public void onGroupStatusChanged(Group group, boolean isNewPartake) {
    }

    public void onGroupRemoved(Group group) {
    }
}

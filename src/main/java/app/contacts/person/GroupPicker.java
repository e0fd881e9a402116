package app.contacts.person;

import com.elnoren.mobile.group.Group;

/**
 * Picking groups as receivers.
 */
public class GroupPicker {

    /**
     * Told when the user picks or unpicks a group.
     */
    public interface OnSelectListener {
        void onSelectGroup(Group group);
    }
}

package chat.conversation.ui;

/**
 * Actions on the members of a group chat that the group detail screen carries out.
 */
public class GroupActionCallbacks {

    public interface Listener {

        /** Asks the person with uid to become a friend. */
        void onValidateFriend(String uid);

        /** Turns the editing of the member list on or off. */
        void toggleEditMode();

        /** Opens the contact picker to add members. */
        void addMembers();

        /** Removes the member with uid from the group. */
        void removeUser(String uid, int mode, int type);
    }
}

package chat.conversation.ui;

import android.app.Activity;

/**
 * The members of a group who have not read a message (full screen, or as the results of the
 * non-reader search); always the non-reader list, whatever "read" says.
 */
public class GroupUnreadMembersFragment extends GroupMsgReadersFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        read = false;
    }
}

package group.topic.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.group.Group;
import com.gartetor.to.TData;

import app.attachment.convert.JoinGroupDialog;

/**
 * The apply step of joining a group that checks its members: the dialog in which the user writes
 * why he asks to join. Its outcome goes to a ChooserListener.
 */
public class ChooserAction {

    /**
     * Shows the apply dialog for the group over the activity (the app's screens are all
     * FragmentActivities). The listener may be null.
     */
    public static void show(Activity activity, Group group, final ChooserListener listener) {
        Bundle args = new Bundle();
        args.putParcelable(JoinGroupDialog.ARG_GROUP, group);
        JoinGroupDialog dialog = JoinGroupDialog.newInstance(args);
        dialog.setListener(new JoinGroupDialog.JoinListener() {
            @Override
            public void onRequestStart() {
                if (listener != null) {
                    listener.onRequestStart();
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onEmpty();
                }
            }

            @Override
            public void onResult(TData<String> data) {
                if (listener != null) {
                    listener.onDataLoaded(data);
                }
            }

            @Override
            public void onJoinError(String errorMsg) {
                if (listener != null) {
                    listener.onMessage(errorMsg);
                }
            }

            @Override
            public void onJoinSuccess(Group group, String message) {
                if (listener != null) {
                    listener.onGroupAction(group, message);
                }
            }
        });
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), ChooserAction.class.getName());
    }

    public interface ChooserListener {
        /** The apply request is being sent. */
        void onRequestStart();

        /** The server's answer to the apply request, whatever it is; comes last. */
        void onDataLoaded(TData<String> data);

        /** The apply request failed, with the server's message (may be empty). */
        void onMessage(String message);

        /** The application was sent, with the server's message (may be empty). */
        void onGroupAction(Group group, String message);

        /** The dialog was closed without applying. */
        void onEmpty();
    }
}

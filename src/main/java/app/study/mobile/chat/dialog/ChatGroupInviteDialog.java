package app.study.mobile.chat.dialog;

import android.content.Context;

import app.chat.popup.InviteCodeDialog;

/**
 * Invite dialog of a plain group chat (not a course group): the group's QR code and invite code,
 * shared as a group card.
 */
public class ChatGroupInviteDialog extends InviteCodeDialog {

    public ChatGroupInviteDialog(Context context) {
        super(context);
    }
}

/*
 * Launches profile-related screens from a fragment by building intents with the extras each target
 * reads and starting them through that fragment. Screens about the user read the current account
 * from AccountManager at call time. Calls go through a confirmation dialog whose OK button reaches
 * the dial path, which starts the system dialer only when an app can handle it. Only the dial
 * paths guard against empty input.
 */
package app.mine.info;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.PariseListActivity;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.login.personalInfo.PersonDescriptionEditActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;

import app.base2.util.StringUtils2;
import app.datalist.ListRequestCodes;

public class ProfileNavigator {

    public ProfileNavigator() {
    }

    /**
     * Thin alias for startDialIntent, used by the confirmation dialog's OK button.
     */
    public static void dialPhone(Fragment fragment, String phone) {
        ProfileNavigator.startDialIntent(fragment, phone);
    }

    public static void openFollowers(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), MyFollowToFollowMeActivity.class);
        intent.putExtra("isCurrentUser", true);
        intent.putExtra("user", AccountManager.getInstance().getCurrentAccount());
        // Same activity and extras as openFollowing except displayChild, which is 0 here versus 1
        // there.
        intent.putExtra("displayChild", 0);
        fragment.startActivity(intent);
    }

    public static void openFollowing(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), MyFollowToFollowMeActivity.class);
        intent.putExtra("isCurrentUser", true);
        intent.putExtra("user", AccountManager.getInstance().getCurrentAccount());
        intent.putExtra("displayChild", 1);
        fragment.startActivity(intent);
    }

    public static void openAvatarViewer(Fragment fragment, String imagAvatarUrl) {
        Intent intent = new Intent(fragment.getContext(), UserAvatarViewerActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("args", bundle);
        // The URL is stored under "imageUrl" inside the bundle passed as the "args" extra, not as
        // a top-level extra.
        bundle.putString("imageUrl", imagAvatarUrl);
        fragment.startActivity(intent);
    }

    public static void openDescriptionEditor(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), PersonDescriptionEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", AccountManager.getInstance().getCurrentAccount());
        intent.putExtra("args", bundle);
        fragment.startActivity(intent);
    }

    public static void confirmDialPhone(Fragment fragment, String phone) {
        // A null fragment or an empty number shows nothing, so no dialog can offer to call an
        // empty number.
        if (fragment == null || StringUtils2.isEmpty(phone)) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(fragment.getContext());
        // The prompt string is a format template, and the number fills its placeholder.
        dialog.setMessage(String.format(fragment.getString(R.string.cx_permission_prompt_whether_to_call_phone), phone));
        dialog.setOkButton(R.string.cx_permission_prompt_call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProfileNavigator.dialPhone(fragment, phone);
            }
        })
                .setCancelButton(R.string.cx_permission_prompt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Not cancelable, so back presses and outside taps don't close the prompt.
        dialog.setCancelable(false);
        dialog.show();

    }

    public static void startDialIntent(Fragment fragment, String phone) {
        if (!StringUtils2.isEmpty(phone)) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity returns null when no app handles ACTION_DIAL, so the launch is
                // skipped instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(fragment.getContext().getPackageManager()) != null) {
                    fragment.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openPraiseList(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), PariseListActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * Opens the note editor for the given notebook with the new editor and draft saving turned on,
     * tagging the launch as coming from the profile.
     */
    public static void openCreateNote(Fragment fragment, NoteBook noteBook) {
        Intent intent = new Intent(fragment.getContext(), CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isSaveDraft", true);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromProfile);
        fragment.startActivity(intent);
    }
}

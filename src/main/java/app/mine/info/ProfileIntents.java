/*
 * Builds intents that open a user profile. It picks the current user's own info screen when the
 * given ids point to the signed-in account, and otherwise another user's screen that receives the
 * ids as extras.
 */
package app.mine.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.MyInfoActivity;
import com.elnoren.study.mine.PersonalInfoActivity;

import java.util.Objects;

public class ProfileIntents {

    public ProfileIntents() {
    }

    public static void openProfile(Activity activity, String puid) {
        if (activity == null) {
            return;
        }
        activity.startActivity(createProfileIntent(activity, puid));
    }

    public static Intent createProfileIntent(Context context, String puid) {
        return createProfileIntentForIds(context, puid, null);
    }

    public static Intent createProfileIntentForIds(Context context, String puid, String uid) {
        Intent intent;
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Matching either id is enough, and passing no ids at all means the current user. For
        // example, puid "a" with the account's puid "a" opens MyInfoActivity whatever uid is. The
        // account is only dereferenced when an id is given, so it must be non-null then.
        if ((puid == null && uid == null) ||
                (puid != null && Objects.equals(puid, account.getPuid())) ||
                (uid != null && Objects.equals(uid, account.getUid()))) {
            intent = new Intent(context, MyInfoActivity.class);
        } else {
            intent = new Intent(context, PersonalInfoActivity.class);
            // Both extras are written even when one is null, as with createProfileIntent, which
            // passes no uid.
            intent.putExtra("puid", puid);
            intent.putExtra("uid", uid);
        }
        return intent;
    }
}

/*
 * Checks that a non-guest account has a name. If the name is empty, it launches the
 * name-completion screen with the isForceInput flag in an "args" bundle and returns false.
 * Otherwise, including for guests, it returns true with no side effects.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.login.ui.CompleteUserNameActivity;
import com.elnoren.study.account.AccountManager;

import app.base2.util.StringUtils2;

public class UsernameCompletionHelper {

    public static boolean ensureUserNameCompleted(final Context context, boolean isForceInput) {
        if (!AccountManager.getInstance().isGuest() && StringUtils2.isEmpty(AccountManager.getInstance().getCurrentAccount().getName())) {
            Intent intent = new Intent(context, CompleteUserNameActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isForceInput", isForceInput);
            intent.putExtra("args", bundle);
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start the screen.
            if (Activity.class.isInstance(context)) {
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return false;
        }
        return true;
    }

}

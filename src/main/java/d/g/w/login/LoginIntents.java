/*
 * Builds intents that open the login activity, either with no extras or with login parameters
 * attached as an extra.
 */
package d.g.w.login;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.account.LoginParams;
import com.elnoren.mobile.study.account.LoginActivity;

public class LoginIntents {
    public static final String PARAMS_KEY = "params";

    public static Intent getLoginIntent(Context context) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        return loginIntent;
    }

    public static Intent getLoginIntent(Context context, LoginParams params) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        // A receiver must read the parameters back with PARAMS_KEY; the one-argument overload adds
        // no extra, so that lookup finds nothing there.
        loginIntent.putExtra(PARAMS_KEY, params);

        return loginIntent;
    }
}

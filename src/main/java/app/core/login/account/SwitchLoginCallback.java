package app.core.login.account;

import android.app.Application;

/**
 * Answer of the switch-account request; handled like a password login without a login name.
 */
public class SwitchLoginCallback extends AccountLoginCallback {

    public SwitchLoginCallback(Application application, PassportState passportState) {
        super(application, passportState);
    }
}

/*
 * Passes a certification status from the web client to AccountManager.updateAccount, then posts a
 * RefreshDataEvent with that status and the raw parameter on the default EventBus.
 */
package app.bridge.contacts;

import android.app.Activity;

import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;

import account.AccountMatcher;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_REFRESH_CERTIFY_STATUS")
public class RefreshCertifyStatusProtocol extends BaseProtocol{

    public RefreshCertifyStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String param) {
        // Stays 2 when the parameter is blank or not valid JSON; a valid object without
        // certifyStatus gives 0 instead.
        int certifyStatus = 2;
        if (!StringUtils3.isBlank(param)) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                certifyStatus = jsonObject.optInt("certifyStatus");
                // A separate effectively final copy is needed because certifyStatus is reassigned,
                // and the anonymous matcher can only capture effectively final locals.
                int status = certifyStatus;
                AccountManager.getInstance().updateAccount(new AccountMatcher() {
                    @Override
                    public boolean matches(Account account) {
                        account.setIsCertify(status);
                        return true;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Posted in every case, even when parsing failed.
        final RefreshDataEvent event = new RefreshDataEvent(certifyStatus, param);
        EventBus.getDefault().post(event);
    }
}

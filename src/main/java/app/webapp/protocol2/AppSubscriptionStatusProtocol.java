/*
 * Answers whether the current account is subscribed to an app, given either an app id or an app
 * url from the web page. checkSubscriptionStatus parses the request, isSubscribed checks the key
 * against each unit id held by the subscription store, and the parsed request is sent back with an
 * added status field. No reply is sent when the parameter is empty, is not valid JSON, or carries
 * neither key.
 */
package app.webapp.protocol2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import app.list.db.AppDao;
import app.main.mobile.subscription.store.AppSubscriptionStore;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取应用订阅状态
 */
@Protocol(name = "CLIENT_APP_SUBSCRIPTION_STATUS")
public class AppSubscriptionStatusProtocol extends BaseProtocol {
    public AppSubscriptionStatusProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Returns true at the first unit whose app table holds the value for the current account's uid
     * and fid. For units [A, B] where only B matches, A is checked first and B then returns true.
     * With no unit ids it returns false.
     */
    public boolean isSubscribed(String value, boolean isAppId) {
        boolean ret = false;
        AppSubscriptionStore store = AppSubscriptionStore.getInstance(activity);
        List<String> unitIds = store.getUnitIds();
        if (unitIds != null && !unitIds.isEmpty()) {
            for (String unitId : unitIds) {
                AppDao appDao = AppDao.getInstance(getContext(), unitId);
                if (isAppId) {
                    ret = appDao.hasAppId(value, AccountManager.getInstance().getCurrentAccount().getUid(),
                            AccountManager.getInstance().getCurrentAccount().getFid());
                } else {
                    ret = appDao.hasAppUrl(value, AccountManager.getInstance().getCurrentAccount().getUid(),
                            AccountManager.getInstance().getCurrentAccount().getFid());
                }
                if (ret) {
                    return true;
                }
            }
        }
        return ret;
    }

    @Override
    public void handleRequest(String paramStr) {
        checkSubscriptionStatus(paramStr);
    }

    /**
     * 订阅检查
     */
    public void checkSubscriptionStatus(String paramStr) {
        if (StringUtils3.isEmpty(paramStr)) return;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(paramStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String appid = jsonObject.optString("appid");
        boolean ret;
        // An app id takes precedence; the url is only consulted when appid is missing or empty.
        if (StringUtils3.isEmpty(appid)) {
            String appurl = jsonObject.optString("appurl");
            if (StringUtils3.isEmpty(appurl)) return;
            ret = isSubscribed(appurl, false);
        } else {
            ret = isSubscribed(appid, true);
        }
        try {
            // The reply is the request object itself plus status, which is 1 when subscribed and 0
            // otherwise.
            jsonObject.put("status", ret ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        sendResult(getCallbackId(), jsonObject.toString());
    }
}

/*
 * Loads an account's app list for a category and reconciles it with the local AppDao store.
 * loadAppsFor first fetches the bound-apps response over HTTP through loadCachedApps, then reads
 * the stored apps through fetchRemoteApps. With no usable network result it returns the stored
 * list; otherwise it runs syncAppList and returns the network list. The sync updates, deletes or
 * inserts store entries, checking AppStateDao first, and its outcome is kept in synced.
 */
package app.list;

import android.content.Context;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.api.ApiUrls;

import app.api.state.db.AppStateDao;

import app.list.db.AppDao;

import app.net.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListLoader {

    /**
     * Set only when a sync runs; a call that falls back to the stored list leaves the previous
     * value.
     */
    public boolean synced = false;

    public List<AppInfo> loadApps(Context context) {
        return loadAppsFor(context, "");
    }

    public List<AppInfo> loadAppsFor(Context context, String cataId) {
        List<AppInfo> currentAppList = new ArrayList<AppInfo>();
        int result = loadCachedApps(context, currentAppList, cataId);
        Account account = AccountManager.getInstance().getCurrentAccount();
        List<AppInfo> freshAppList = fetchRemoteApps(context, account.getFid(), account.getUid(), cataId);
        // Zero means either a failed request or a result field of 0. Any other value, not only 1,
        // leads to the sync, and when the result is not 1 the network list is empty.
        if (result == 0) {
            return freshAppList;
        }
        // The sync works on a copy, since it empties the list it is given.
        synced = syncAppList(context, new ArrayList<AppInfo>(currentAppList), freshAppList, cataId);
        return currentAppList;
    }

    public int loadCachedApps(Context context, List<AppInfo> appList, String cataId) {
        String cache = null;
        String accountAppsUrl = ApiUrls.boundAppsUrl(context, cataId);
        try {
            cache = HttpHelper.getText(accountAppsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cache != null ? parseAppListResponse(cache, appList) : 0;
    }

    public List<AppInfo> fetchRemoteApps(Context context, String fid, String uid, String cataId) {
        List<AppInfo> appList = null;
        AppDao store = AppDao.getInstance(context, cataId);
        appList = store.getApps(uid, fid);
        return appList;
    }

    public static int parseAppListResponse(String response, List<AppInfo> list) {
        if (response == null) {
            return 0;
        }
        int result = 0;
        try {
            JSONObject object = new JSONObject(response);
            result = object.optInt("result");
            if (result != 1) {
                return result;
            }
            JSONArray array = object.optJSONArray("msg");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject appObj = array.optJSONObject(i);
                    if (appObj == null) {
                        continue;
                    }
                    AppInfo appInfo = AppInfoParser.parseAppInfo(appObj);
                    if (appInfo == null) {
                        continue;
                    }
                    list.add(appInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean syncAppList(Context context, List<AppInfo> oldList, List<AppInfo> newList, String cataId) {
        AppInfo appInfo = null;
        boolean isChanged = false;
        String aid = null;
        boolean isToAdd = false;
        Account account = AccountManager.getInstance().getCurrentAccount();
        AppDao store = AppDao.getInstance(context, cataId);

        // Each stored app is matched by aid against the network list. A matched network entry is
        // removed, so that afterwards oldList holds only apps the store lacks.
        for (int i = 0; i < newList.size(); i++) {
            appInfo = newList.get(i);
            isToAdd = false;

            for (int j = 0; j < oldList.size(); j++) {
                AppInfo localAppInfo = oldList.get(j);
                aid = localAppInfo.getAid();
                if (!appInfo.getAid().equals(aid)) {
                    continue;
                }
                // On a difference, the network entry is written to the store with the current
                // account as owner and unit, but it keeps the order already stored for that app.
                if (!localAppInfo.equals(appInfo)) {
                    localAppInfo.setOwner(account.getUid());
                    localAppInfo.setUnitId(account.getFid());
                    localAppInfo.setOrder(store.getApp(appInfo.getAid(), account.getUid(), account.getFid()).getOrder());
                    store.updateApp(localAppInfo);
                    isChanged = true;
                }
                oldList.remove(j);
                isToAdd = true;
                break;
            }

            // A stored app missing from the network counts as a change for a signed-in user, or
            // for a guest only when the app has focus 1. It is deleted unless a state 1 record
            // exists for it.
            if (isToAdd == false && (!AccountManager.getInstance().isGuest() || appInfo.getFocus() == 1)) {
                isChanged = true;
                if (!setAppState(context, appInfo.getAid(), null, account.getUid(), 1, 0)) {
                    store.deleteApp(appInfo.getAid(), account.getUid(), account.getFid());
                }
            }
        }

        if (oldList.size() <= 0) {
            return isChanged;
        }

        // Each app that only the network has is inserted for the current account, unless a state 2
        // record exists for it or the store already holds it.
        for (AppInfo oldAppInfo : oldList) {
            if (!setAppState(context, oldAppInfo.getAid(), null, account.getUid(), 2, 0)) {
                oldAppInfo.setOwner(account.getUid());
                oldAppInfo.setUnitId(account.getFid());
                if (!store.containsApp(oldAppInfo.getAid(), oldAppInfo.getOwner(),
                        oldAppInfo.getUnitId())) {
                    store.insertApp(oldAppInfo);
                }
            }
        }

        // This empties the list passed in by loadAppsFor, and reaching this point always reports a
        // change.
        oldList.clear();
        return true;
    }

    /**
     * Only aid, uid and state take part in the lookup; the method writes nothing and returns
     * whether such a state record exists.
     */
    private boolean setAppState(Context context, String aid, String owner, String uid, int state, int des) {
        return AppStateDao.getInstance(context.getApplicationContext()).hasAppState(aid, uid, state);
    }

    public boolean getSynced() {
        return this.synced;
    }
}

/*
 * Turns app-list JSON into AppInfo objects. parseAppList walks an array and hands each object
 * element to parseAppInfo, which rejects entries without a non-negative cataid and otherwise
 * passes them to fillAppInfo. fillAppInfo copies the top-level fields onto the given AppInfo,
 * decodes the nested wfwUnitConfig with Gson and reads the otherConfig string as a second JSON
 * object. Parse failures are printed rather than thrown, so callers get empty or partly filled
 * results.
 */
package app.list;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.WfwUnitConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.util2.StringUtils3;

import app.base2.util.StringUtils2;

import app.json.GsonFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AppInfoParser {

    public static List<AppInfo> parseAppList(String json) {
        List<AppInfo> list = new ArrayList<>();
        try {
            // If the text is not a JSON array, the constructor throws, the error is printed and
            // the empty list is returned.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not objects come back null and are skipped, as are entries
                // that parseAppInfo rejects.
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    AppInfo appInfo = parseAppInfo(object);
                    if (appInfo != null) {
                        list.add(appInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static AppInfo parseAppInfo(JSONObject object) {
        // A missing cataid reads as -1, so only entries with a cataid of 0 or above produce an
        // AppInfo.
        int cataId = object.optInt("cataid", -1);
        if (cataId < 0) {
            return null;
        }
        AppInfo appInfo = new AppInfo();
        fillAppInfo(object, appInfo);
        return appInfo;
    }

    /**
     * Fills the given instance in place and returns it; for a missing or negative cataid it
     * returns the instance untouched.
     */
    public static AppInfo fillAppInfo(JSONObject object, AppInfo appInfo) {
        int cataId = object.optInt("cataid", -1);
        if (cataId < 0) {
            return appInfo;
        }
        // The number is stored as text, e.g. a cataid of 7 becomes "7".
        appInfo.setCataId(cataId + "");
        appInfo.setAid(object.optString(""));
        appInfo.setAppId(object.optString("appid"));
        appInfo.setName(object.optString("appname"));
        appInfo.setUrl(object.optString("appurl"));
        appInfo.setAvailable(object.optInt("available"));
        appInfo.setLogoUrl(object.optString("logopath"));
        appInfo.setNeedLogin(object.optInt("needLogin"));
        appInfo.setLoginId(object.optInt("loginId"));
        appInfo.setAccountKey(object.optString("accountKey"));
        appInfo.setUsable(object.optString("usable"));
        appInfo.setFocus(object.optInt("focus"));
        // An isWebapp of 0, or no isWebapp at all, maps to resource type 0; any other value maps
        // to 10.
        appInfo.setResourceType(object.optInt("isWebapp") == 0 ? 0 : 10);
        appInfo.setUseClientTool(object.optInt("useClientTool"));
        appInfo.setDescription(object.optString("description"));
        appInfo.setOtherConfig(object.optString("otherConfig"));
        // Only a non-empty wfwUnitConfig string is handed to Gson; otherwise the field keeps its
        // previous value.
        if (StringUtils2.isNotEmpty(object.optString("wfwUnitConfig"))) {
            appInfo.setWfwUnitConfig(GsonFactory.fromJson(object.optString("wfwUnitConfig"), WfwUnitConfig.class));
        }
        String otherConfigStr = object.optString("otherConfig");
        if (!StringUtils3.isBlank(otherConfigStr)) {
            // A malformed otherConfig is caught and printed, and fields set before the failure
            // stay set.
            try {
                JSONObject otherConfig = new JSONObject(otherConfigStr);
                appInfo.setMsg(otherConfig.optString(""));
                appInfo.setAuthor(otherConfig.optString("author"));
                appInfo.setUnit(otherConfig.optString("unit"));
                if (StringUtils3.isEqual(appInfo.getCataId(), "")) {
                    appInfo.setLevel(Integer.parseInt(String.valueOf(otherConfig.opt("level"))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        appInfo.setUsable(object.optString("usable"));
        appInfo.setOrder(object.optInt("order"));
        appInfo.setSubCount(object.optLong("subCount"));
        appInfo.setJsonStr((object instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(object)
                : object.toString());
        return appInfo;
    }
}

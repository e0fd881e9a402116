package app.launch;

import com.elnoren.mobile.resource.ResControl;
import com.elnoren.mobile.resource.Resource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads resources from the JSON the server and the web pages send. The "content" member, the
 * resource's own data, is kept as JSON text whether it comes as an object or as a string.
 */
public class ResourceParser {

    /**
     * The resource of the object; the members it lacks keep their defaults.
     */
    public static Resource parse(JSONObject object) {
        Resource resource = new Resource();
        resource.cataid = object.optString("cataid", null);
        resource.cataName = object.optString("cataName", null);
        resource.key = object.optString("key", null);
        resource.topsign = object.optInt("topsign");
        Object content = object.opt("content");
        resource.content = content == null || content == JSONObject.NULL ? null : content.toString();
        resource.owner = object.optString("owner", null);
        resource.unitId = object.optString("unitId", null);
        resource.cfid = object.optLong("cfid", -1);
        resource.subscriberCnt = object.optInt("subscriberCnt");
        resource.praiseCnt = object.optInt("praiseCnt");
        resource.id = object.optString("id", null);
        resource.order = object.optInt("order");
        resource.status = object.optInt("status");
        resource.dataId = object.optString("dataId", null);
        resource.orderId = object.optDouble("orderId", 0);
        resource.dataName = object.optString("dataName", null);
        resource.favoriteStatus = object.optBoolean("favoriteStatus");
        resource.forbidDownload = object.optInt("forbidDownload");
        resource.personId = object.optString("personId", null);
        resource.coverImg = object.optString("coverImg", null);
        resource.courseId = object.optString("courseId", null);
        resource.rid = object.optString("rid", null);
        resource.showInHp = object.optInt("showInHp");
        resource.sourceType = object.optInt("sourceType");
        resource.sourceLogo = object.optString("sourceLogo", null);
        resource.top = object.optInt("top");
        return resource;
    }

    /**
     * Same as parse, for a caller that may pass null: null gives null.
     */
    public static Resource parseResource(JSONObject object) {
        return object == null ? null : parse(object);
    }

    /**
     * The resource of the JSON text, or null when the text is not a JSON object.
     */
    public static Resource parseResource(String json) {
        if (json == null) {
            return null;
        }
        try {
            return parse(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the resources of an answer ("list") into list; returns the answer's "result" (1 when
     * the request succeeded), 0 for a text that is not such JSON.
     */
    public static int parse(String json, List<Resource> list) {
        if (json == null) {
            return 0;
        }
        try {
            int result = new JSONObject(json).optInt("result");
            parse(json, list, new ArrayList<ResControl>());
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads the resources of a folder answer ("list") into list and the access rules of their
     * categories ("resControls") into rules; a text that is not such JSON adds nothing.
     */
    public static void parse(String json, List<Resource> list, List<ResControl> rules) {
        if (json == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray resources = object.optJSONArray("list");
            for (int i = 0; resources != null && i < resources.length(); i++) {
                list.add(parse(resources.getJSONObject(i)));
            }
            JSONArray controls = object.optJSONArray("resControls");
            for (int i = 0; controls != null && i < controls.length(); i++) {
                JSONObject item = controls.getJSONObject(i);
                ResControl control = new ResControl();
                control.setCataid(item.optString("cataid", null));
                control.setCataName(item.optString("cataName", null));
                control.setAccountKey(item.optString("accountKey", null));
                control.setAvailable(item.optInt("available"));
                control.setNeedLogin(item.optInt("needLogin"));
                control.setLoginId(item.optInt("loginId"));
                control.setLoginUrl(item.optString("loginUrl", null));
                control.setOtherConfig(item.optString("otherConfig", null));
                control.setUsable(item.optString("usable", null));
                rules.add(control);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

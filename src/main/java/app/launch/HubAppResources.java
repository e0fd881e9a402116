package app.launch;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.lifecycle.AppLifecycleManager;

/**
 * The recent-use records of the app's own entries (my courses, groups, notebooks, cloud disk,
 * schedule, bookshelf, and the micro-reading and short-video tabs), so opening one of them shows
 * up in the recent list. Each is null while the application isn't there.
 */
public class HubAppResources {

    /**
     * Category of the built-in apps; ResourceOpener opens them by app id.
     */
    public static final String APP_CATAID = "100000003";

    /**
     * Category whose records MainPageRecordFragment opens by source type: 1 micro reading, 2 the
     * short-video page.
     */
    public static final String SOURCE_CATAID = "100000021";

    public static Resource courseResource() {
        return appResource(R.string.site_id_res_course, R.string.mine_course);
    }

    public static Resource groupListResource() {
        return appResource(R.string.site_id_xiaozu, R.string.mine_group);
    }

    public static Resource noteBookResource() {
        return appResource(R.string.site_id_notebook, R.string.mine_notebook);
    }

    public static Resource yunpanResource() {
        return appResource(R.string.site_id_yunpan, R.string.mine_cloud_disk);
    }

    public static Resource scheduleResource() {
        return appResource(R.string.site_id_kebiao, R.string.mine_schedule);
    }

    public static Resource bookshelfResource() {
        return appResource(R.string.site_id_my_bookshelf, R.string.mine_bookshelf);
    }

    public static Resource weidushuResource() {
        return sourceResource(1, "weidushu", R.string.string_home_tab_micro_read);
    }

    public static Resource knowledgeVideoResource() {
        return sourceResource(2, "zhishipin", R.string.string_home_tab_zhi_video);
    }

    private static Resource appResource(int appIdRes, int nameRes) {
        Context context = AppLifecycleManager.getInstance().getApplication();
        if (context == null) {
            return null;
        }
        String appId = context.getString(appIdRes);
        AppInfo appInfo = new AppInfo();
        appInfo.setAid(appId);
        appInfo.setAppId(appId);
        appInfo.setCataId(APP_CATAID);
        appInfo.setName(context.getString(nameRes));
        appInfo.setAvailable(1);
        return ResourceClassBridge.toResourceFromApp(appInfo);
    }

    private static Resource sourceResource(int sourceType, String key, int nameRes) {
        Context context = AppLifecycleManager.getInstance().getApplication();
        if (context == null) {
            return null;
        }
        Resource resource = new Resource();
        resource.setCataid(SOURCE_CATAID);
        resource.setCataName(CategoryConstants.cataNames.get(SOURCE_CATAID));
        resource.setKey(key);
        resource.setSourceType(sourceType);
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("name", context.getString(nameRes));
            json.put("sourceType", sourceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resource.setContent(json.toString());
        return resource;
    }
}

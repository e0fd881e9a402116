/*
 * Sets or clears the top mark of a recently visited resource for the web page. handleRequest moves
 * the work onto the task executor. There, parseResource builds a Resource from the request, and
 * the current account's resource log entry is looked up, synced with the new mark and updated. The
 * request object is then sent back with a status field. The result arrives through an observer
 * tied to the context, which must therefore be a LifecycleOwner.
 */
package app.webapp.protocol2;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.resource.sync.ResourceLogManager;
import course.resource.store.ResourceLogDao;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 最近访问
 */
@Protocol(name = "CLIENT_TOP_RECENT_RECORD")
public class RecentRecordProtocol extends BaseProtocol {
    public RecentRecordProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Missing fields fall back to the JSON defaults, an empty string for text and 0 for topsign,
     * so a request without topsign counts as unmarked.
     */
    private Resource parseResource(JSONObject resourceInfo) {
        try {
            String key = resourceInfo.optString("key");
            String cataId = resourceInfo.optString("cataid");
            int topSign = resourceInfo.optInt("topsign");
            String content = resourceInfo.optString("content");
            Resource resource = new Resource();
            resource.setCataid(cataId);
            resource.setKey(key);
            resource.setTopsign(topSign);
            resource.setContent(content);
            return resource;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void handleRequest(String paramStr) {
        if (StringUtils3.isEmpty(paramStr)) return;
        TaskExecutor.getInstance().submit(() -> {
            try {
                JSONObject jsonObject = new JSONObject(paramStr);
                Resource resource = parseResource(jsonObject);
                if (resource == null) return null;
                // A positive topsign also flags the resource to show on the home page; a zero or
                // negative one leaves that flag untouched.
                if (resource.getTopsign() > 0) {
                    resource.setShowInHp(1);
                }
                boolean status;
                Context appContext = getContext().getApplicationContext();
                String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
                ResourceLog resourceLog = ResourceLogDao.getInstance(getContext()).findResource(currentUid, resource.getCataid(), resource.getKey());
                // The looked-up log entry, which may be null, is passed as found to both the sync
                // and the update.
                ResourceLogManager.getInstance().syncTopSign(resource, resourceLog);
                status = ResourceLogManager.getInstance().setTopSign(appContext, resource,
                        resourceLog, resource.getTopsign());
                jsonObject.put("status", status ? 1 : 0);
                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result, from a failed parse or any exception, means the page gets no reply,
            // since onComplete skips empty results.
            return null;
        }).observe((LifecycleOwner) getContext(), new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                if (!StringUtils3.isEmpty(result)) sendResult(result);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
}

/*
 * Stores a resource sent by the web page for the current account and announces the change.
 * handleRequest parses the request with ResourceParser and stamps it with the account's uid as
 * owner and fid as unit. One fixed catalog id refreshes the course list instead. Any other
 * resource is saved on a new thread, and its resource log entry, when present, is refreshed with
 * the saved record. notifyResourceChanged is then posted to the main thread. No reply is sent to
 * the page.
 */
package app.webapp.protocol2;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.launch.MyCourseManager;
import app.launch.ResourceManager;
import app.launch.ResourceParser;
import course.resource.store.ResourceDao;
import course.resource.store.ResourceLogDao;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 同步资源
 */
@Protocol(name = "CLIENT_UPDATE_RESOURCE")
public class UpdateResourceProtocol extends BaseProtocol {
    /**
     * Bound to the main looper so the change notification runs on the UI thread after the
     * background work.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpdateResourceProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleRequest(String paramStr) {
        try {
            if (StringUtils3.isBlank(paramStr)) return;
            JSONObject jsonObject = new JSONObject(paramStr);
            final Resource parsed = ResourceParser.parse(jsonObject);
            parsed.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            parsed.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());
            if (StringUtils3.isEqual(parsed.getCataid(), "100000002")) {
                // Resources in this catalog are not saved here; the host activity must be a
                // LifecycleOwner for the refresh.
                MyCourseManager.getInstance().refreshMyCourses(activity, (LifecycleOwner) getHostActivity());
            } else {
                final Context appContext = activity.getApplicationContext();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 保存资源信息
                        ResourceDao.getInstance(appContext).save(parsed);

                        ResourceLog iResource = ResourceLogDao.getInstance(appContext).
                                findResource(AccountManager.getInstance().
                                        getCurrentAccount().getUid(), parsed.getCataid(), parsed.getKey());
                        if (iResource != null) {
                            // The record is read back after the save, so the log's stored JSON
                            // reflects what the DAO holds rather than the raw parsed object.
                            Resource resource = ResourceDao.getInstance(appContext).
                                    find(AccountManager.getInstance().getCurrentAccount().getUid(),
                                            parsed.getCataid(), parsed.getKey());
                            iResource.setResourceJson(GsonProvider.getGson().toJson(resource));
                            ResourceLogDao.getInstance(appContext).updateResource(iResource);
                        }
                        // 发送资源更新事件
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ResourceManager.getInstance().notifyResourceChanged();
                            }
                        });
                    }
                }).start();
            }
        } catch (Exception e) {
            // Covers parsing and dispatch only; an exception inside the worker thread is not
            // caught here and skips the notification.
            e.printStackTrace();
        }
    }
}

/*
 * Handles a web page's bridge request to claim a resource described by JSON. process drops
 * repeated fast calls, sends guests to login, and needs a completed user name before
 * handleSubscribe parses the JSON into a Resource. Catalog 100000002 resources are inserted into
 * the local course-resource table and the result is sent back to the page. Other resources are
 * skipped when the current user authored the app. Otherwise they are subscribed into a cloud
 * folder, either chosen by the user or a folder with resid "0" when ignoreFolder is 1. Outcomes
 * reach the page through sendResult and toasts.
 */
package app.webapp.bridge.action;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.webkit.WebView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.cloud.audio.CloudFolderChooser;
import app.launch.MyCourseManager;
import app.launch.ResourceCollector;
import app.util2.StringUtils3;
import app.imaging.GsonProvider;
import app.account.UsernameCompletionHelper;
import app.util2.ToastUtils2;
import course.resource.store.CourseResourceDao;

import org.json.JSONObject;

/**
 * 认领资源
 */
@NBSInstrumented
public class SubscribeResAction extends JsBridgeAction {

    public LifecycleOwner owner;

    public SubscribeResAction(Activity activity, LifecycleOwner owner, WebView webView) {
        super(activity, webView);
        // The action name is also the key for the fast-click check in process.
        actionName = "CLIENT_SUBSCRIBE_RES";
        this.owner = owner;
    }

    @Override
    public void process(final String json) {
        if (CommonUtils.isFastClick(actionName)) return;
        AccountManager accMan = AccountManager.getInstance();
        if (accMan.isGuest()) {
            accMan.toLogin();
            return;
        }

        // Stops silently when the user name check fails.
        if (!UsernameCompletionHelper.ensureUserNameCompleted(activity, false)) {
            return;
        }
        handleSubscribe(json);
    }

    private void handleSubscribe(String json) {
        // 这个字段只用于是否忽略显示目录选择弹窗(返回0,正常处理，1：忽略显示目录选择弹窗)
        int ignoreFolder = 0;
        Resource resource = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Missing means 0, so the folder chooser is shown by default.
            ignoreFolder = jsonObject.optInt("ignoreFolder", 0);
            jsonObject.optInt("collectionFolder", 0);
            Gson gson = GsonProvider.get();
            // The whole request JSON is read as the Resource. Any parse failure leaves resource
            // null, and the method returns with no reply to the page.
            resource = gson.fromJson(json, Resource.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resource == null) return;

        if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
            subscribeResource(resource);
        } else {
            Object contents = resource.getContents();
            if (contents instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) contents;
                // The author check compares the app's author puid with the current account's puid.
                if (appInfo.getOtherConfigs() != null && StringUtils3.isEqual(appInfo.getOtherConfigs().getAuthorPuid(), AccountManager.getInstance().getAccount().getPuid()))
                    return;
            }
            if (ignoreFolder == 1) {
                DalneTiaFile1 file = new DalneTiaFile1();
                file.setResid("0");
                // The original JSON, not the parsed Resource, is what gets subscribed.
                subscribeFile(file, json);
            } else {
                chooseFolder(json);
            }
        }
    }

    private void chooseFolder(final String json) {
        CloudFolderChooser.openChooser(activity, new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 parentFolder, DalneTiaFile1 submittedFile) {
                subscribeFile(parentFolder, json);
            }

            @Override
            public void onCancel() { }
        });
    }

    private void subscribeFile(DalneTiaFile1 parentFolder, String json) {
        ResourceCollector.subscribe(activity, json, parentFolder, new ResourceCollector.SubscribeCallback() {
            @Override
            public void onError(String key, String message) { StringUtils3.isEmpty(message); }

            @Override
            public void onResult(String key, Result result) {
                // Avoids touching resources or toasting after the activity has gone.
                if (activity == null || activity.isFinishing()) return;
                // Status 1 only shows a success toast. Any other status first sends {"status":0}
                // to the page, then toasts the server's message.
                if (result.getStatus() == 1) {
                    try {
                        ToastUtils2.show(activity, activity.getResources().getString(R.string.subscribe_to_my_collection));
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", 0);
                        sendResult(jsonObject.toString());
                        ToastUtils2.show(activity, result.getMessage(), true);
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
        });
    }

    private void subscribeResource(Resource resource) {
        // cpi comes from the contents when they are a Course, Clazz or FolderInfo, and is empty
        // otherwise.
        if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
            CourseResourceDao dao = CourseResourceDao.getInstance(activity);
            Object object = resource.getContents();
            String cpi = "";
            // 课程
            if (object instanceof Course) {
                cpi = ((Course) object).cpi;
            }
            // 班级
            else if (object instanceof Clazz) {
                cpi = ((Clazz) object).cpi;
            }
            // 文件夹
            else if (object instanceof FolderInfo) {
                cpi = ((FolderInfo) object).getCpi();
            }
            // A resource already stored for this uid, catalog, key and cpi is left alone, and
            // nothing is sent to the page.
            if (!dao.existsResource(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(), resource.getKey(), cpi)) {
                resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                dao.insertResource(resource);
                // The course list is refreshed after the insert so it includes the new entry.
                MyCourseManager.getInstance().refreshMyCourses(activity, owner);
                // For example, key "k1" gives {"key":"k1", "cataid":"100000002", "status":1}.
                sendResult(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", resource.getKey(), resource.getCataid(), 1));
                WebViewerUtil.getInstance().setResult(1);
            }
        }
    }
}

/*
 * Routes an incoming data URI to the screen it names, then finishes without an animation. onCreate
 * runs doOnCreate, which hands login URIs to the login flow and, for any other URI, asks a guest
 * to log in before calling startJumpTargets. That method gets a ViewerLaunchData from
 * resolveJumpTarget, which decodes share-back URIs in resolveShareBack and sends file and content
 * URIs to the cloud-save screen. It then starts the main tab beneath any target intent and runs
 * any deferred action. The static active flag is set in onCreate and cleared in onDestroy.
 */
package com.elnoren.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.ui.OtherCloudSaveActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.live.RequestLiveParamsActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.StringUtils3;
import account.ConfirmCallback;
import app.json.GsonFactory;
import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.group.listing.GroupUtils;
import account.login.LoginUriParser;
import app.launch.ResourceOpener;
import app.startup.ViewerLaunchData;
import app.core.module.work.IntentFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NBSInstrumented
public class JumpActivity extends BaseActivity {
    /**
     * Schemes compared with uri.getScheme() in resolveJumpTarget; the share-back name's length is
     * also used to cut the scheme off the raw URI text.
     */
    public static final String SHARE_BACK_SCHEME = "chaoxingshareback";
    public static final String CXSTUDY_SCHEME = "cxstudy";
    public static final String FILE_SCHEME = "file";
    public static final String CONTENT_SCHEME = "content";

    public static final int REQUEST_CODE = 26240;

    /**
     * Static, so every instance shares it; it is set in onCreate, cleared in onDestroy and read
     * through isActive.
     */
    public static boolean active;

    /**
     * Splits a raw a=b&c=d string into an insertion-ordered map, URL-decoding each value as UTF-8.
     * A pair is kept only when both its key and its decoded value are non-empty, so for "a=1&b&c="
     * only a→1 survives: b has no '=', which leaves its value null, and c= has nothing after the
     * '='. A pair starting with '=' keeps its whole text as the key but gets a null value, so it
     * is dropped too. Any exception, such as a malformed percent escape, returns null instead of a
     * partial map.
     */
    private Map<String, String> parseQuery(String query) {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            if (!StringUtils3.isEmpty(query)) {
                String[] pairs;
                if (query.contains("&")) {
                    pairs = query.split("&");
                } else {
                    pairs = new String[]{query};
                }
                if (pairs != null) {
                    for (String pair : pairs) {
                        String key, value;
                        int idx = pair.indexOf("=");
                        if (idx > 0) {
                            key = pair.substring(0, idx);
                        } else {
                            key = pair;
                        }
                        if (idx > 0 && pair.length() > idx + 1) {
                            String str = pair.substring(idx + 1);
                            value = URLDecoder.decode(str, "UTF-8");
                        } else {
                            value = null;
                        }
                        if (!StringUtils3.isEmpty(key) && !StringUtils3.isEmpty(value)) {
                            params.put(key, value);
                        }
                    }
                }
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every finish, including those in doOnCreate and startJumpTargets, passes zero to suppress
     * the closing animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(JumpActivity.class.getName());
        super.onCreate(savedInstanceState);
        active = true;
        setContentView(R.layout.activity_jump);
        doOnCreate();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        active = false;
        super.onDestroy();
    }

    /**
     * Builds the launch target from the sharebacktype parameter. Returns null when there are no
     * parameters, no type, or a blank chat group for type 9. An unknown type shows an
     * unsupported-resource toast and returns launch data with nothing set, as does a known type
     * whose required values are missing.
     */
    private ViewerLaunchData resolveShareBack(Uri uri) {
        Map<String, String> params = new HashMap<>();
        // Uses the parsed query when the URI reports parameter names; otherwise the raw text is
        // split by parseQuery, which can return null.
        if (!uri.getQueryParameterNames().isEmpty()) {
            Set<String> names = uri.getQueryParameterNames();
            for (String name : names) {
                params.put(name, uri.getQueryParameter(name));
            }
        } else {
            String str = uri.toString();
            // The scheme name has 17 characters, so the cut starts at index 20, just past the
            // scheme and the three separator characters after it.
            str = str.substring(SHARE_BACK_SCHEME.length() + 3);
            params = parseQuery(str);
        }
        if (params == null || params.isEmpty()) {
            return null;
        }
        String shareback_type = params.get("sharebacktype");
        if (StringUtils3.isEmpty(shareback_type)) {
            return null;
        }
        ViewerLaunchData launchData = new ViewerLaunchData();
        // Each case stores either a launch intent or, for type 12, a deferred runnable; type 5 is
        // accepted but stores nothing.
        switch (shareback_type) {
            case "1":
            case "7":
                String weburl = params.get("url");
                if (!StringUtils3.isEmpty(weburl)) {
                    // A url without the http prefix gets the plain http scheme put in front, while
                    // https urls already match the prefix and stay as they are.
                    if (!weburl.startsWith("http")) {
                        weburl = "http://" + weburl;
                    }
                    WebViewerParams webParams = new WebViewerParams();
                    webParams.setTitle(params.get("title"));
                    webParams.setUrl(weburl);
                    webParams.setUseClientTool(1);
                    Intent intent = new Intent(this, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", webParams);
                    launchData.setLaunchIntent(intent);
                }
                break;
            case "2":
                // 话题
                try {
                    String t_groupId = params.get("groupId");
                    String t_topicId = params.get("topicId");
                    String t_s_circleId = params.get("s_circleId");
                    String t_s_topicId = params.get("s_topicId");
                    if (!StringUtils3.isEmpty(t_groupId) && !StringUtils3.isEmpty(t_topicId)) {
                        Bundle args = new Bundle();
                        args.putInt("from", 2);
                        args.putString("groupId", t_groupId);
                        args.putString("s_topicId", t_s_topicId);
                        args.putString("s_circleId", t_s_circleId);
                        args.putLong("topicId", Long.parseLong(t_topicId));
                        Intent intent = new Intent(this, TopicBodyActivity.class);
                        intent.putExtra("args", args);
                        launchData.setLaunchIntent(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "3":
                // 获取笔记CID
                String noteCid = params.get("cid");
                String noteS_cid = params.get("s_noteId");
                if (!StringUtils3.isEmpty(noteCid)) {
                    Intent noteIntent = new Intent(this, ShowNoteActivity.class);
                    noteIntent.putExtra("noteId", noteCid);
                    noteIntent.putExtra("s_noteId", noteS_cid);
                    launchData.setLaunchIntent(noteIntent);
                }
                break;
            case "4":
                // 获取通知id
                String noticeId = params.get("noticeId");
                String s_noticeId = params.get("s_noticeId");
                if (!StringUtils3.isEmpty(noticeId)) {
                    Intent noticeIntent = new Intent(this, NoticeBodyActivity.class);
                    // The notice id is handed on as an int, so it is parsed from the query string
                    // here.
                    noticeIntent.putExtra("noticeId", Integer.parseInt(noticeId));
                    noticeIntent.putExtra("s_noticeId", s_noticeId);
                    launchData.setLaunchIntent(noticeIntent);
                }
                break;
            case "5":
                break;
            case "6":
                String groupId = params.get("groupId");
                if (!StringUtils3.isEmpty(groupId)) {
                    Intent topicIntent = GroupUtils.buildTopicIntent(this, groupId, null, null);
                    launchData.setLaunchIntent(topicIntent);
                }
                break;
            case "8":
                String streamName = params.get("streamName");
                String vdoid = params.get("vdoid");
                if (!StringUtils3.isEmpty(streamName) && !StringUtils3.isEmpty(vdoid)) {
                    Intent intent = new Intent(this, RequestLiveParamsActivity.class);
                    intent.putExtra("streamName", streamName);
                    intent.putExtra("vdoid", vdoid);
                    launchData.setLaunchIntent(intent);
                }
                break;
            case "9":
                String chatGroupId = params.get("chatGroupId");
                // Unlike the other types, a blank chat group id makes the whole result null
                // instead of an empty launch data.
                if (StringUtils3.isBlank(chatGroupId)) {
                    return null;
                }
                Intent chatIntent = new Intent(this, ChattingActivity.class);
                chatIntent.putExtra("imGroupName", chatGroupId);
                launchData.setLaunchIntent(chatIntent);
                break;
            case "10":
                String id = params.get("id");
                String incode = params.get("incode");
                String transmitUrl = params.get("transmitUrl");
                // startJumpTargets adds this intent only if it is non-null.
                Intent workIntent = IntentFactory.createIntent(this, id, incode, transmitUrl);
                launchData.setLaunchIntent(workIntent);
                break;
            case "11":
                String residOrObjectid = params.get("residOrObjectid");
                String name = params.get("name");
                Intent cloudIntent = createDalneTiaIntent(residOrObjectid, name);
                launchData.setLaunchIntent(cloudIntent);
                break;
            case "12":
                // params is reassigned above, so it is not effectively final; this final copy is
                // what the anonymous runnable captures.
                final Map<String, String> paramsCopy = params;
                // Nothing is opened here: startJumpTargets runs the stored runnable through
                // TaskRunner after starting the activities. An empty resInfo makes it return at
                // once; otherwise the JSON becomes a Resource opened through
                // openResourceWithLogin.
                launchData.setViewerOptions(new ThrowingRunnable() {
                    public void run() throws Throwable {
                        final String resInfoStr = paramsCopy.get("resInfo");
                        if (!StringUtils2.isNotEmpty(resInfoStr)) {
                            return;
                        }
                        final Resource resource = GsonFactory.fromJson(resInfoStr, Resource.class);
                        new ResourceOpener().openResourceWithLogin(JumpActivity.this, JumpActivity.this, resource);
                    }
                });
                break;
            default:
                // Sets neither an intent nor a runnable, so the caller falls back to the main tab
                // or the package launch intent.
                ToastUtils2.show(this, getResources().getString(R.string.string_resource_unsupported_resource));
        }
        return launchData;
    }

    /**
     * Wraps the id and name in a file object inside cloud params with a fixed from value, then
     * asks the service found through ARouter for the intent.
     */
    private Intent createDalneTiaIntent(String resId, String name) {
        CloudParams params = new CloudParams();
        DalneTiaFile1 file = new DalneTiaFile1();
        file.setResid(resId);
        file.setName(name);
        params.setDalneTiaFile(file);
        params.setFrom(13107);
        IDalneTiaService service = ARouter.getInstance().navigation(IDalneTiaService.class);
        return service.getDalneTiaIntent(this, params);
    }

    /**
     * Starts the main tab unless it is already active, then the resolved target; startActivities
     * puts the last intent on top, so leaving the target lands on the main tab. With no intent at
     * all, the package's launch intent is started instead. Any deferred runnable runs after these
     * starts, and then this activity finishes.
     */
    private void startJumpTargets() {
        List<Intent> intents = new ArrayList<>();
        if (!MainTabActivity.isMainTabActive()) {
            intents.add(createMainTabIntent());
        }
        ViewerLaunchData launchData = resolveJumpTarget();
        Intent intent = (launchData != null) ? launchData.getLaunchIntent() : null;
        ThrowingRunnable runnable = (launchData != null) ? launchData.getViewerOptions() : null;
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents.add(intent);
        }
        if (!intents.isEmpty()) {
            Intent[] intentArray = intents.toArray(new Intent[intents.size()]);
            startActivities(intentArray);
        } else {
            // launch main activity
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        }
        if (runnable != null) {
            TaskRunner.execute(runnable);
        }
        finish();
    }

    /**
     * Called from the login callback in doOnCreate to resume routing once the guest has signed in.
     */
    public static void onLoginDone(JumpActivity activity) {
        activity.startJumpTargets();
    }

    private Intent getLoginIntent() {
        return AccountManager.getInstance().getUiIntent();
    }

    private Intent createMainTabIntent() {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    /**
     * Login URIs are handled first and stop here: a guest has all activities closed and gets the
     * login UI with ThirdPartyLoginActivity on top, carrying the same data URI, while a signed-in
     * user just gets the main tab if it is not active. Any other URI needs a signed-in user, so a
     * guest is asked to log in and routing resumes in onLoginDone; otherwise routing runs at once.
     * Any exception finishes the activity.
     */
    private void doOnCreate() {
        try {
            Uri uri = getIntent().getData();
            if (LoginUriParser.isLoginUri(uri)) {
                if (AccountManager.getInstance().isGuest()) {
                    AppLifecycleManager.getInstance().finishAllActivities();
                    Intent thirdPartyIntent = new Intent(this, ThirdPartyLoginActivity.class);
                    thirdPartyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    thirdPartyIntent.setData(getIntent().getData());
                    // The login UI intent comes first in the array, so ThirdPartyLoginActivity
                    // starts above it.
                    startActivities(new Intent[]{getLoginIntent(), thirdPartyIntent});
                } else if (!MainTabActivity.isMainTabActive()) {
                    Intent mainTabIntent = createMainTabIntent();
                    startActivity(mainTabIntent);
                }
                finish();
                return;
            }

            if (AccountManager.getInstance().isGuest()) {
                AccountManager.getInstance().requireLogin(this, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        onLoginDone(JumpActivity.this);
                    }
                });
            } else {
                startJumpTargets();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Returns null for a null URI; otherwise hands the URI to the cloud-save screen in a new task.
     */
    private Intent createCloudSaveIntent(Uri uri) {
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(JumpActivity.this, OtherCloudSaveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uri", uri);
        return intent;
    }

    /**
     * Only the share-back, file and content schemes produce a target. A missing URI, an empty
     * string or scheme, or any other scheme yields null, which leaves startJumpTargets with at
     * most the main tab.
     */
    private ViewerLaunchData resolveJumpTarget() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return null;
        }
        String url = uri.toString();
        String scheme = uri.getScheme();
        if (StringUtils3.isEmpty(url) || StringUtils3.isEmpty(scheme)) {
            return null;
        } else if (StringUtils3.isEqual(scheme, SHARE_BACK_SCHEME)) {
            return resolveShareBack(uri);
        } else if (!StringUtils3.isEqual(scheme, CXSTUDY_SCHEME)
                && (StringUtils3.isEqual(scheme, FILE_SCHEME) || StringUtils3.isEqual(scheme, CONTENT_SCHEME))) {
            ViewerLaunchData launchData = new ViewerLaunchData();
            Intent intent = createCloudSaveIntent(uri);
            launchData.setLaunchIntent(intent);
            return launchData;
        } else {
            return null;
        }
    }

    /**
     * Reports the flag set in onCreate and cleared in onDestroy.
     */
    public static boolean isActive() {
        return active;
    }

    /**
     * NBSInstrumented Begin
     */
    public  NBSTraceUnit _nbs_trace;

        public  boolean  onKeyDown(int  keyCode,  KeyEvent  event)  {
            return  super.onKeyDown(keyCode,  event);
        }
        /**
         * This and the overrides below wrap the superclass call in tracing calls and change
         * nothing else.
         */
        public  void  onRestart()  {
            NBSAppInstrumentation.activityRestartBeginIns(JumpActivity.class.getName());
            super.onRestart();
            NBSAppInstrumentation.activityRestartEndIns();
        }

    public void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(JumpActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

        public void onStart() {
            NBSApplicationStateMonitor.getInstance().activityStarted(JumpActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

        public void onStop() {
            NBSApplicationStateMonitor.getInstance().activityStopped(JumpActivity.class.getName());
            super.onStop();
        }
    /**
     * NBSInstrumented End
     */
}

/*
 * Handles the CLIENT_OPEN_URL bridge call. loadContent parses the JSON payload into
 * WebViewerParams, and openUrlWithCheck then vets the host through MessageLimitManager, or through
 * an entry already in webFragment.hostCheckMap. openParams routes by isOffline and loadType to one
 * of several targets: a web viewer load, a new viewer screen or pushed fragment, an external app,
 * a background HTTP fetch, or a local offline file. Results go back to the page as JSON through
 * sendResult under the callback id. currentParams and keepHistory are saved before the check, so a
 * risk-warning screen returning through onActivityResult can resume the same open.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.RiskWarningActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.util2.Logger2;
import app.base2.util.StringUtils2;
import app.base.FragmentHub;
import app.insets.ContainerInterface;
import app.insets.FragmentHubHolder;
import app.attachment.videoupload.MessageLimitManager;
import app.download.storage.CacheDirs;
import app.core.mobile.webapp.WebViewerParamsParser;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.filepicker.bridge.config.FeatureFlags;
import app.util2.AppConfig;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议名称：CLIENT_OPEN_URL
 */
@Protocol(name = "CLIENT_OPEN_URL")
@NBSInstrumented
public class OpenUrlProtocol extends BaseProtocol {
    /**
     * loadType values routed by openParams: 1 opens a new viewer and 3 fetches over HTTP, while 2
     * and 4 are matched there as bare literals.
     */
    public static final int LOAD_TYPE_APP = 1;
    public static final int LOAD_TYPE_POST = 3;
    public static final String TOCARD_URL_PREFIX = "https://special.portal.example/mobile/mooc/tocard/";
    public static final String COURSE_ID_PARAM = "?courseId=";
    public static final String CHAPTERS_PATH = "/chapters/";
    public static final String COURSE_DETAIL_PAGE = "/course_detail.html";

    /**
     * Request code for every activity started by openAppViewer; onActivityResult checks that
     * result for the paySuccess extra.
     */
    public static final int REQUEST_CODE_PAY = 20565;
    /**
     * Used when RiskWarningActivity is launched from the URL check; an OK result resumes the saved
     * open.
     */
    public static final int REQUEST_CODE_RISK_WARNING = 20566;

    public int clientToolType;//工具栏类型；2:使用WebAppCommonViewer打开
    /**
     * keepHistory and currentParams are written by openUrlWithCheck and replayed by
     * onActivityResult after the risk warning screen.
     */
    public boolean keepHistory;
    /**
     * Set by loadContent; while it is false, cancelling the risk warning finishes the hosting
     * activity.
     */
    public boolean resultPending = false;
    /**
     * A value of 1 lets openAppViewer push a fragment instead of starting an activity; it is
     * re-parsed from tabBarShowFlag on each openUrl.
     */
    public int tabBarFlag;
    public WebViewerParams currentParams;


    public OpenUrlProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Also records the viewer fragment and its toolbar type, which setParams may later overwrite.
     */
    public OpenUrlProtocol(Activity activity, WebAppViewerFragment fragment, WebClient client, int clientToolType) {
        super(activity, client);
        setFragment(fragment);
        this.clientToolType = clientToolType;
        this.client = client;
    }

    // 供后台请求线程在主线程回传结果
    public static void invokeResultCallback(OpenUrlProtocol protocol, int resultCode, String errorMessage, String data) {
        protocol.sendResult(resultCode, errorMessage, data);
    }

    /**
     * Keeps clientToolType in step with the params' useClientTool; null params leave the previous
     * value.
     */
    @Override
    public void setParams(WebViewerParams params) {
        super.setParams(params);
        if (params != null) {
            clientToolType = params.getUseClientTool();
        }
    }

    /**
     * Marks the open as JS-initiated, so a cancelled risk warning does not close the activity.
     */
    @Override
    public void loadContent(String data) {
        resultPending = true;
        openUrl(data);
    }

    /**
     * Returns tabBarShowFlag, or 0 when the key is absent or the data is not a JSON object.
     */
    private int parseTabBarFlag(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.optInt("tabBarShowFlag", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Empty data, or a payload the parser rejects, is ignored without any callback. tabBarFlag is
     * refreshed before the check because openAppViewer reads it.
     */
    public void openUrl(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }

        WebViewerParams wvParams = WebViewerParamsParser.parse(data);
        if (wvParams == null){
            return;
        }
        tabBarFlag = parseTabBarFlag(data);
        openUrlWithCheck(wvParams, true);
    }


    /**
     * Any Throwable from the branches below, including string index errors in the offline helpers,
     * is logged and swallowed, so the page gets no callback in that case.
     */
    private void openParams(WebViewerParams params, boolean keepHistory) {
        try {
            Logger2.log("open url : " + params.getUrl());

            if (StringUtils3.isEmpty(params.getUrl())) {
                return;
            }

            // Without an explicit referer, the page currently shown in the WebView serves as one.
            if (params.getReferer() == null && client.getWebView() != null) {
                params.setReferer(client.getWebView().getUrl());
            }

            if (params.getReferer() != null) {
                String referer = params.getReferer().trim();
                String newReferer = params.getUrl().toLowerCase().trim();
                if (newReferer.startsWith("http://") && referer.length() > 5 && referer.substring(0, 5).equalsIgnoreCase("https")) {
                    referer = "http" + referer.substring(5);
                }
                params.setReferer(referer);
            }

            //离线网页加载
            if (params.getIsOffline() == 1) {   //0:否，1:是
                openOfflineOrFallback(params, keepHistory);
            } else if (params.getLoadType() == LOAD_TYPE_APP) {
                openAppViewer(params);
            } else if (params.getLoadType() == 2) {
                openExternalApp(params.getUrl());
            } else if (params.getLoadType() == LOAD_TYPE_POST) {
                startFetchThread(params);
            } else if (params.getLoadType() == 4) {
                openOfflineFile(params);
            } else {
                openInWebViewer(params, keepHistory);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only URLs containing /chapters/ open offline; others fall back to the web viewer, and a null
     * url does nothing. The url must also contain /course_detail.html after /chapters/; otherwise
     * substring throws into the catch in openParams.
     */
    private void openOfflineOrFallback(WebViewerParams params, boolean keepHistory) {
        String url = params.getUrl();
        String title = params.getTitle();
        if (url != null) {
            if (url.contains("/chapters/")) {
                // Holds the part of the URL before /chapters/. For
                // "c1/chapters/k9/course_detail.html" it is "c1", and the card segment is "k9",
                // because 10 is the length of /chapters/.
                String courseId = url.substring(0, url.indexOf("/chapters/"));

                String cardUrl = TOCARD_URL_PREFIX + url.substring(url.indexOf("/chapters/") + 10, url.indexOf("/course_detail.html")) + "?courseId=" + courseId;
                // The whole URL is resolved under the offline cache directory; the check below
                // drops it if canonicalisation leads outside, for example through .. segments.
                File offlineFile = new File(CacheDirs.getOfflineDir(getActivity()).getDirectory(), url);
                File offlineBase = new File(CacheDirs.getOfflineDir(getActivity()).getDirectory(), ".");
                if (!isInsideDirectory(offlineBase, offlineFile)) {
                    return;
                }
                openLocalFile(offlineFile.getAbsolutePath(), title, cardUrl);
            } else {
                openInWebViewer(params, keepHistory);
            }
        }
    }

    private void openOfflineFile(WebViewerParams params) {
        String originUrl = null;
        File baseDir;
        File target;
        if (FeatureFlags.chapterPathEnabled) {
            int index = params.getUrl().indexOf("/chapters/");
            String subUrl = params.getUrl().substring(index + "/chapters/".length());
            baseDir = new File(CacheDirs.getChapterOfflineDir(getActivity()).getDirectory(), ".");
            target = new File(CacheDirs.getChapterOfflineDir(getActivity()).getDirectory(), subUrl);
        } else {
            baseDir = new File(CacheDirs.getOfflineDir(getActivity()).getDirectory(), ".");
            target = new File(CacheDirs.getOfflineDir(getActivity()).getDirectory(), params.getUrl());
        }
        if (!isInsideDirectory(baseDir, target)) {
            return;
        }
        originUrl = "file://" + target.getAbsolutePath();
        client.openUrl(originUrl, params.getTitle(), null);
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator is appended before the prefix test, so a base of /x/off does not accept
     * /x/offline2/a. The base itself counts as inside, and an IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openLocalFile(String path, String title, String extraUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append("file://");
        sb.append(path);
        String originUrl = sb.toString();
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(originUrl);
        params.setUseClientTool(1);
        params.setIsOffline(2);
        params.setExtraUrl(extraUrl);
        params.setFullScreenEnable(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        activity.startActivity(intent);
    }

    public void openInWebViewer(WebViewerParams params, boolean keepHistory) {
        String referer = params.getReferer();
        Map<String, String> extraHeaders = null;
        if (params.getNoreferrer() == 0 && referer != null) {
            extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", referer);
        }

        String value = params.getUrl();
        if (!StringUtils3.isEmpty(value)) {
            if (!(value.startsWith("http://") || value.startsWith("https://") || value.startsWith("file://"))) {
                Uri uri = null;
                try {
                    uri = Uri.parse(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (uri == null || uri.getScheme() == null) {
                    value = "http://" + value;
                }
            }
        }

        if (params.getPostFields() != null) {
            client.openPostUrl(value, params.getTitle(), 1, params.getPostFields(), extraHeaders);
        } else {
            client.openUrl(value, params.getTitle(), extraHeaders);
        }
    }

    /**
     * Result 1 is sent before launching, and its text is dropped because sendResult adds errMsg
     * only for 0. An exception from parsing or launching is only logged, with no callback.
     */
    public void openExternalApp(String data) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            // 验证是否可以打开android.intent.action.VIEW应用
            PackageManager packageManager = activity.getPackageManager();
            if (intent.resolveActivity(packageManager) == null) {
                ToastUtils2.showShort(activity, "没有打开的应用");
                sendResult(0, "没有打开的应用", "");
            } else {
                sendResult(1, "没有打开的应用", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(data));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loadType is reset to 0, the value openParams routes to the plain web viewer. With tabBarFlag
     * 1 and an activity implementing both FragmentHubHolder and ContainerInterface, the page is
     * pushed onto the hub. Otherwise an activity is started for a result, picked by action or else
     * by clientToolType 2.
     */
    public void openAppViewer(WebViewerParams params) {
        if (params != null) {
            /**
             * client端配置的工具栏优先级最高，如果配置了，则使用“配置”，若没配置，才使用业务方预设的值
             */
            if (params.getToolbarType() >= 0) {
                clientToolType = params.getToolbarType();
            }
            params.setLoadType(0);
            params.setUseClientTool(clientToolType);
            FragmentHub fragmentHub = null;
            if (tabBarFlag == 1 && getActivity() instanceof FragmentHubHolder && getActivity() instanceof ContainerInterface){
                fragmentHub = ((FragmentHubHolder)getActivity()).getFragmentHub();
            }
            if (fragmentHub != null){
                WebAppViewerFragment fragment = WebAppViewerFragment.create2(params);
                fragmentHub.pushFragment(fragment);
            } else {
                Intent intent;
                if (!StringUtils3.isBlank(params.getAction())) {//若有action,则打开其action下的activity
                    intent = new Intent(params.getAction());
                } else {
                    if (clientToolType == 2) {
                        intent = new Intent(getActivity(), WebAppCommonViewer.class);
                    } else {
                        intent = new Intent(getActivity(), WebAppViewerActivity.class);
                    }
                }

                intent.putExtra("isNewWebPage", true);
                intent.putExtra("webViewerParams", params);
                getActivity().startActivityForResult(intent, REQUEST_CODE_PAY);

            }
        }
    }

    /**
     * Case-insensitive match of requestMethod against the POST enum name; an empty method means
     * not POST.
     */
    private boolean isPostRequest(WebViewerParams params) {
        return StringUtils2.isNotEmpty(params.getRequestMethod()) && Objects.equals(WebViewerParams.METHOD_TYPES.POST.name().toLowerCase(), params.getRequestMethod().toLowerCase());
    }

    /**
     * Each call starts a new thread. Non-null post fields force a POST whatever requestMethod
     * says, and a POST with null fields sends an empty map.
     */
    private void startFetchThread(WebViewerParams params) {
        final HashMap<String, String> fields = params.getPostFields();

        if (fields != null || isPostRequest(params)) {
            new Thread(new RequestTask2(this, params, fields)).start();
        } else {
            new Thread(new GetRequestTask(this, params)).start();
        }
    }

    /**
     * Builds {"result":0,"errMsg":...} on failure, or {"result":1} on success, and adds a data
     * string only when it is non-empty; the JSON is sent under getCallbackId().
     */
    private void sendResult(int resultCode, String errorMessage, String data) {
        JSONObject jsInfo = new JSONObject();
        try {
            jsInfo.put("result", resultCode);
            if (resultCode == 0) {
                jsInfo.put("errMsg", errorMessage);
            }
            if (!StringUtils3.isEmpty(data)) {
                jsInfo.put("data", data);
            }
            sendResult(getCallbackId(), NBSJSONObjectInstrumentation.toString(jsInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For REQUEST_CODE_PAY, forwards CLIENT_OPEN_PAY to the page when the viewer reports
     * paySuccess. For REQUEST_CODE_RISK_WARNING, an OK result with a url marks that host as 1 in
     * hostCheckMap and reopens currentParams through openParams, bypassing the URL check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAY) {
            if (data != null && data.getBooleanExtra("paySuccess", false)) {//充值成功，发送消息：'CLIENT_OPEN_PAY'
                client.sendMessage("CLIENT_OPEN_PAY");
            }
        } else if (requestCode == REQUEST_CODE_RISK_WARNING) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String url = data.getStringExtra("url");
                if (StringUtils3.isEmpty(url)) {
                    return;
                }
                URL urlObj = null;
                try {
                    urlObj = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                String host = null;
                if (urlObj != null) {
                    host = urlObj.getHost();
                }
                if (fragment != null) {
                    if (!StringUtils3.isEmpty(host)) {
                        // Caching the host lets later opens of the same host skip
                        // MessageLimitManager in openUrlWithCheck.
                        webFragment.hostCheckMap.put(host, 1);
                    }
                    currentParams.setHosts(webFragment.hostCheckMap);
                }

                openParams(currentParams, keepHistory);
            } else {
                // Only a cancel on an open that loadContent did not start closes the activity.
                if (!resultPending) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Stores params and keepHistory before anything else, so onActivityResult can resume them
     * later.
     */
    public void openUrlWithCheck(WebViewerParams params, boolean keepHistory) {
        currentParams = params;
        this.keepHistory = keepHistory;
        String value = params.getUrl();
        if (StringUtils3.isEmpty(value)) {
            return;
        }

        if (!(StringUtils3.isEmpty(value) || value.startsWith("http://") || (value.startsWith("https://") && !value.startsWith("file://")))) {

            Uri uri = null;

            try {
                uri = Uri.parse(value);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //if not http,https,file etc.just pack with http://
            if (uri == null || uri.getScheme() == null) {
                value = "http://" + value;
                params.setUrl(value);
            }
        }


        // currentUrl and currentHost are final so the callback can use them. A URL that
        // java.net.URL rejects leaves the host null, which skips both the cache lookup and host
        // recording.
        final String currentUrl = value;
        URL url = null;
        try {
            url = new URL(currentUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        final String currentHost;
        if (url != null) {
            currentHost = url.getHost();
        } else {
            currentHost = null;
        }

        // A host already present in hostCheckMap, whatever value it holds, opens immediately
        // without a new check.
        if (fragment != null && !StringUtils3.isEmpty(currentHost)) {
            if (webFragment.hostCheckMap.containsKey(currentHost)) {
                params.setHosts(webFragment.hostCheckMap);
                openParams(params, keepHistory);
                return;
            }
        }

        // The callback may run after the activity is gone, hence the destroyed check. It opens the
        // page only for type 2, storing 0 for the host when b is true and 1 when it is false.
        MessageLimitManager.getInstance(activity).checkUrl(currentUrl, new MessageLimitManager.UrlCheckCallback() {
            @Override
            public void onCheckResultType(int type, boolean b) {
                if (CommonUtils2.isActivityDestroyed(activity)) {
                    return;
                }
                if (StringUtils3.isEmpty(currentUrl)) {
                    return;
                }

                // With domainCheckEnabled off, every type other than 2 loads the stop page. With
                // it on, type 0 shows RiskWarningActivity, type 1 loads the sensitive-content
                // warning page, and any other type does nothing.
                if (!AppConfig.domainCheckEnabled) {
                    if (type == 2) {
                        if (fragment != null) {
                            if (!StringUtils3.isEmpty(currentHost)) {
                                webFragment.hostCheckMap.put(currentHost, b ? 0 : 1);
                            }
                            params.setHosts(webFragment.hostCheckMap);
                        }
                        openParams(params, keepHistory);
                    } else {
                        showStopPage(client, currentUrl);
                    }
                } else {
                    if (type == 0) {
                        Intent intent = new Intent(activity, RiskWarningActivity.class);
                        intent.putExtra("webpageUrl", currentUrl);
                        activity.startActivityForResult(intent, REQUEST_CODE_RISK_WARNING);
                    } else if (type == 2) {
                        if (fragment != null) {
                            if (!StringUtils3.isEmpty(currentHost)) {
                                webFragment.hostCheckMap.put(currentHost, b ? 0 : 1);
                            }
                            params.setHosts(webFragment.hostCheckMap);
                        }
                        openParams(params, keepHistory);
                    } else if (type == 1) {
                        showSensitiveWarning(client, currentUrl);
                    }
                }
            }
        });
    }

    /**
     * Loads a stop page with the blocked URL, UTF-8 encoded, as errorUrl; an encoding failure is
     * only logged.
     */
    public void showStopPage(WebClient client, String url) {
        try {
            String targetUrl = String.format("https://groupyd.platform.example/html/web_stop.html?errorUrl=%s", URLEncoder.encode(url, "UTF-8"));
            client.loadUrl(targetUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as showStopPage, passing the URL as the url query parameter of the
     * warning page.
     */
    public void showSensitiveWarning(WebClient client, String url) {
        try {
            client.loadUrl(String.format("https://specie.platform.example/res/sensitive/warning.html?url=%s", URLEncoder.encode(url, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}

package d.g.w.filepicker.bridge;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;

import app.base.lifecycle.ActivityLauncher;

/**
 * Base of the js protocols of the web-app container. The WebClient creates one instance per
 * protocol name with (Activity, WebClient), passes each message of the page to execute and
 * forwards the page's activity results and lifecycle to it.
 */
public abstract class BaseProtocol {

    public Activity activity;
    public Activity hostActivity;
    public Activity ownerActivity;
    public Context context;
    public WebClient webClient;
    public WebClient client;
    /**
     * The page's client as seen by pickers: its loading view and the anchor for popups.
     */
    public WebClient cancelView;
    public Fragment fragment;
    public WebAppViewerFragment webFragment;
    public String protocolName;
    public String callbackId;
    /**
     * The params the page was opened with (its url, title, toolbar), when known.
     */
    public WebViewerParams webViewerParams;

    public BaseProtocol(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.hostActivity = activity;
        this.ownerActivity = activity;
        this.context = activity;
        this.webClient = webClient;
        this.client = webClient;
        this.cancelView = webClient;
        Protocol protocol = getClass().getAnnotation(Protocol.class);
        if (protocol != null) {
            protocolName = protocol.name();
        }
        if (webClient != null) {
            setFragment(webClient.getFragment());
        }
    }

    /**
     * Entry of a message from the page; params is the raw value the page posted. Subclasses
     * override this or one of the handlers it hands on to.
     */
    public void execute(String params) {
        handle(params);
    }

    public void handle(String params) {
        handleData(params);
    }

    public void handleData(String data) {
        handleRequest(data);
    }

    public void handleRequest(String params) {
        invoke(params);
    }

    public void invoke(String json) {
        onInvoke(json);
    }

    public void onInvoke(String params) {
        handleProtocol(params);
    }

    public void handleProtocol(String args) {
        onProtocolCall(args);
    }

    public void onProtocolCall(String method) {
        handleParams(method);
    }

    public void handleParams(String jsonParams) {
        onMenuData(jsonParams);
    }

    public void onMenuData(String data) {
        loadContent(data);
    }

    public void loadContent(String data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onResult(requestCode, resultCode, data);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The page's views exist: v is the root view of the page's fragment. Protocols that drive
     * views of the page look them up here.
     */
    public void onViewCreated(View v) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The page is closed: release what the protocol holds.
     */
    public void destory() {
    }

    /**
     * Asked before the page goes back or closes; false keeps the page.
     */
    public boolean interceptBack() {
        return canExit();
    }

    public boolean canExit() {
        return true;
    }

    public void onParamsParsed() {
    }

    public void resetState() {
        callbackId = null;
    }

    public void setParams(WebViewerParams params) {
        this.webViewerParams = params;
    }

    public void setFragment(WebAppViewerFragment fragment) {
        this.fragment = fragment;
        this.webFragment = fragment;
        if (fragment != null && fragment.getParams() != null) {
            this.webViewerParams = fragment.getParams();
        }
    }

    public String getProtocolName() {
        return protocolName;
    }

    public boolean matchesProtocol(String name) {
        return protocolName != null && protocolName.equals(name);
    }

    public String getCallbackId() {
        return callbackId;
    }

    /**
     * A request code of its own for the screen named by key, kept to the lower 16 bits that
     * FragmentActivity accepts.
     */
    public int generateRequestCode(String key) {
        return (key == null ? 0 : key.hashCode()) & 0xffff;
    }

    public Activity getActivity() {
        return activity;
    }

    public Activity activity() {
        return activity;
    }

    public Activity getHostActivity() {
        return activity;
    }

    public Activity getContext() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Fragment hostFragment() {
        return fragment;
    }

    public Fragment getHostFragment() {
        return fragment;
    }

    public Fragment getHost() {
        return fragment;
    }

    public WebAppViewerFragment getWebFragment() {
        return webFragment;
    }

    /**
     * The fragment holding the page when there is one, else the activity.
     */
    public LifecycleOwner getLifecycleOwner() {
        if (fragment != null) {
            return fragment;
        }
        return activity instanceof LifecycleOwner ? (LifecycleOwner) activity : null;
    }

    /**
     * Starts an activity whose result comes back to onActivityResult of this protocol: through
     * the page's fragment when there is one, else through the activity.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void startForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void launchForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the intent; one naming a Fragment class opens in the fragment container.
     */
    public void openActivity(Intent intent) {
        if (activity != null) {
            ActivityLauncher.launch(activity, intent);
        }
    }

    public void startIntent(Intent intent) {
        openActivity(intent);
    }

    /**
     * Sends json to the page under this protocol's name.
     */
    public void sendResult(String json) {
        sendResult(protocolName, json);
    }

    public void sendResult(String name, String json) {
        if (webClient != null) {
            webClient.sendMessage(name, json);
        }
    }

    public void respond(String json) {
        sendResult(json);
    }

    public void respond(String name, String json) {
        sendResult(name, json);
    }

    public void callback(String json) {
        sendResult(json);
    }

    public void callback(String name, String json) {
        sendResult(name, json);
    }

    public void postMessage(String name, String json) {
        sendResult(name, json);
    }

    public void sendToWeb(String name, String json) {
        sendResult(name, json);
    }

    public void sendToJs(String name, String json) {
        sendResult(name, json);
    }

    public void sendToPage(String name, String json) {
        sendResult(name, json);
    }

    public void notifyWeb(String name, String json) {
        sendResult(name, json);
    }

    public void returnResult(String json) {
        sendResult(json);
    }

    public void callJs(String script) {
        if (webClient != null) {
            webClient.evaluateJs(script);
        }
    }

    /**
     * Closes the popups the page opened, so a new one does not stack on them.
     */
    public void dismissOtherPopups() {
        if (webClient != null) {
            webClient.hideLoading();
        }
    }
}

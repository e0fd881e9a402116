/*
 * Hosts a web page that works together with the native app through a JavaScript bridge, on top of
 * a titled web viewer activity. Page scripts call postNotification on the object registered as
 * androidjsbridge; each call is posted to the UI thread and dispatched by handleClientAction to
 * scanning, speech input, book download, login checks, URL opening or file-input settings. Results
 * from onActivityResult, and the login status, go back to the page as a jsBridge.trigger(action,
 * json) script passed to executeJavascript. WebAppClientCallback routes link navigation: bridge
 * URLs, phone links and links to another host are intercepted, and everything else loads in the
 * same view. A BookDownloadProvider exists only between onCreate and onDestroy, so shelf downloads
 * depend on that window.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.ui.TitledWebViewer;
import com.google.inject.Inject;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util.UserSessionHolder;
import app.swipeback.PopupManager;
import app.notes.ShelfDao;
import app.reader.scan.ScanHelper;
import app.book.util.BookPathUtils;
import app.util2.Logger2;
import app.core.mobile.webapp.WebViewerParamsParser;
import app.webview.chrome.ViewerWebClient;
import app.util2.SwipeGestureListener;
import app.util2.HttpUtils2;
import app.util2.ActivityUtils;
import app.util2.StringUtils3;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Javasript调用Android
 * Android调用Javascript
 * 一个内置的webview，用来展示一些交互主要是依靠js和APP一起完成的网页
 */
@NBSInstrumented
public class WebAppWebViewer extends TitledWebViewer {
    public static final String NOTIFICATION_READY = "NotificationReady";
    /**
     * Page scripts reach JsInterfaceBridge under this name, as
     * androidjsbridge.postNotification(action, value).
     */
    public static final String BRIDGE_NAME = "androidjsbridge";
    public static final String EXIT_WEBAPP_ACTION = "CLIENT_EXIT_WEBAPP";
    /**
     * Scan and speech results are sent back to the page under the same action string the page used
     * to request them.
     */
    public static final String SPEECH_RECOGNIZER_ACTION = "CLIENT_SPEECH_RECOGNIZER";
    public static final String BARCODE_SCANNER_ACTION = "CLIENT_BARCODE_SCANNER";
    public static final String DOWNLOAD_BOOK_ACTION = "CLIENT_DOWNLOAD_BOOK";
    public static final String CUSTOM_MENU_ACTION = "CLIENT_CUSTOM_MENU";
    //检查登录状态
    public static final String LOGIN_STATUS_ACTION = "CLIENT_LOGIN_STATUS";
    //打开链接，根据参数，可用内置客户端打开，也可使用webview打开
    public static final String OPEN_URL_ACTION = "CLIENT_OPEN_URL";
    /**
     * The message for this action is a JSON object whose "type" field is handed to the web client
     * as the file input type.
     */
    public static final String FILE_INPUT_TYPE_ACTION = "CLIENT_FILEINPUTTYPE";
    /**
     * onActivityResult matches these request codes, plus 12 for the web client's file chooser.
     */
    public static final int REQUEST_SCAN = 1;
    public static final int REQUEST_SPEECH = 2;
    public static final int REQUEST_OTHER = 3;
    /**
     * Navigations to URLs with this prefix are consumed by the bridge and never loaded.
     */
    public static final String URL_SCHEME_PREFIX = "jsbridge://";
    public static final String TAG = WebAppWebViewer.class.getSimpleName();
    @Inject
    public SharedPreferences preferences;
    public Button backButton;
    public ImageButton webHomeButton;
    /**
     * Kept so checkLogin can see that a prompt is already showing and avoid stacking a second one.
     */
    public Dialog loginDialog;
    public WebViewerParams webViewerParams;

    @Inject
    public ShelfDao shelfDao;
    /**
     * Created in onCreate and released in onDestroy, so it is null before onCreate runs.
     */
    public BookDownloadProvider bookDownloadProvider;
    public NBSTraceUnit traceUnit;

    public class JsInterfaceBridge {
        @JavascriptInterface
        public void postNotification(String name, String value) {
            runOnUiThread(new DealNotificationRunnable(name, value));
        }
    }

    public class WebAppClientCallback extends ViewerWebClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Makes clientToolView visible after a load error, even when injectViews hid it
            // because of the intent extra.
            clientToolView.setVisibility(View.VISIBLE);
            Logger2.logf("received error errorCode=%d, decripiton=%s, failingUrl=%s", errorCode, description, failingUrl);
        }

        @Override
        public boolean onOverridUrlLoading(WebView view, String url) {
            // Every branch of this method returns true, so the WebView never follows a link on its
            // own; loading is always done explicitly here or handed to another app.
            if (url.startsWith(URL_SCHEME_PREFIX)) {
                if (url.contains(NOTIFICATION_READY)) {
                    view.loadUrl("javascript:jsBridge.setDevice('android')");
                }
                return true;
            } else if (url.startsWith("tel:")) {// 检验是打电话的链接
                dialPhone((url));
                return true;
            } else if (url.startsWith("mailto:")) {

            }
            // Links that leave the current host go to the external browser, so pages from another
            // host never load in a view that exposes the bridge. Hosts are compared
            // case-insensitively; scheme and port are ignored. When either host is null, as on the
            // first load before getUrl has a value or for a URL without a host, the link loads
            // here.
            String currentHost = view.getUrl() == null ? null : Uri.parse(view.getUrl()).getHost();
            String targetHost = Uri.parse(url).getHost();
            if (currentHost != null && targetHost != null && !targetHost.equalsIgnoreCase(currentHost)) {
                // 外部站点的链接交给浏览器打开，不在带有 js bridge 的 webview 中加载
                openUrlInBrowser(url);
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; the user is not asked.
            handler.cancel();
        }
    }

    /**
     * Carries one bridge call, with its action name and payload, onto the UI thread.
     */
    public class DealNotificationRunnable implements Runnable {

        public String name;
        public String value;

        public DealNotificationRunnable(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public void run() {
            // The posted runnable can run after the activity has started finishing; the action is
            // dropped then, so no dialog or activity is started from a closing screen.
            if (isFinishing())
                return;
            handleClientAction(name, value);
        }

    }

    /**
     * 打开本地书架
     */
    private void openBookShelf() {
        Intent intent = new Intent(this, BookShelf.class);
        // If BookShelf is already in the task, the activities above it are finished and it comes
        // to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Decodes an image from a URL on a separate thread; the outcome is left in the bitmap and
     * bitmapLoaded fields.
     */
    private void downloadBitmap(String url) {
        GetBitmapThrad imgThread = new GetBitmapThrad(url);
        imgThread.start();
    }

    @NBSInstrumented
    public class GetBitmapThrad extends Thread {
        public String url;

        public GetBitmapThrad(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                bitmap = NBSBitmapFactoryInstrumentation.decodeStream(new URL(url).openStream());
                // bitmapLoaded is set on success and on every failure path, so it means the
                // attempt has finished, not that it succeeded; after a failure bitmap keeps
                // whatever value it had before.
                bitmapLoaded = true;
            } catch (MalformedURLException e) {
                bitmapLoaded = true;
                e.printStackTrace();
            } catch (IOException e) {
                bitmapLoaded = true;
                e.printStackTrace();
            }

        }
    }

    public boolean bitmapLoaded = false;
    public Bitmap bitmap;

    /**
     * Parses the bridge payload into a Book, sets book_source to 4 and, for any book type other
     * than 0, copies bookProtocol into pdzUrl. A download starts only when bookProtocol is
     * non-empty: the book is queued, its cover is fetched to the local cover path, and a page is
     * opened with a query built from the book's name-value pairs. Returns true only in that case;
     * unparseable input or an empty bookProtocol return false, and the caller then shows no
     * dialog.
     */
    public boolean addBookToShelf(String bookInfo) {
        Book book = WebViewerParamsParser.parseBook(bookInfo);
        if (book == null) {
            return false;
        }
        book.book_source = 4;
        if (book.getBookType() != 0) {
            book.pdzUrl = book.bookProtocol;
        }
        if (book != null) {
            if (!TextUtils.isEmpty(book.bookProtocol)) {
                // 不打开，只下载
                bookDownloadProvider.downloadBook(book, shelfDao, null);
                // 下载封面图片
                bookDownloadProvider.downloadSubscript(this, String.valueOf(book.ssid), book.cover, BookPathUtils.getBookCoverFile(this, book).getAbsolutePath());
                //打开图书URL
                ActivityUtils.openPage(this, HttpUtils2.buildQuery(book.toNameValuePairs()));
                return true;

            }
        }
        return false;
    }

    public void startBarcodeScan() {
        // The scan screen allows manual input; its result comes back to onActivityResult under
        // REQUEST_SCAN.
        ScanOptions scanOptions = new ScanOptions.Builder().setManualInputEnabled(true).build();
        ScanHelper.startScan(this, scanOptions, REQUEST_SCAN);
    }

    /**
     * Handles OPEN_URL_ACTION payloads. Empty or unparseable input is ignored silently. When
     * checkLogin is 1, guests get the login prompt and nothing loads; otherwise loadParams decides
     * where the URL opens. The local variable shadows the webViewerParams field, which this method
     * never sets.
     */
    public void openWebPage(String params){
        if (TextUtils.isEmpty(params)) {
            return;
        }
        WebViewerParams webViewerParams = WebViewerParamsParser.parseParams(params);
        if (webViewerParams == null) {
            return;
        }
        if (webViewerParams.getCheckLogin() == 1) {
            if (checkLogin()) {
                loadParams(webViewerParams);
            }
        } else {
            loadParams(webViewerParams);
        }
    }

    /**
     * 需要登录才能使用的，返回false
     */
    public boolean checkLogin() {
        // Guests get a prompt and false. A second call while that prompt is still showing returns
        // false without creating another dialog. Confirming hands off to
        // AccountManager.handleNotLoggedIn; the action that asked for login is not retried
        // afterwards, so the page has to call again.
        if (AccountManager.getInstance().isGuest()) {
            if (null != loginDialog && loginDialog.isShowing()) return false;
            loginDialog = new CustomerDialog(this).setMessage(R.string.please_login_msg)
                    .setOkButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AccountManager.getInstance().handleNotLoggedIn();
                        }
                    })
                    .setCancelButton(R.string.no, null);
            loginDialog.show();
            PopupManager.getInstance().addDialog(loginDialog);
            return false;
        }
        return true;
    }

    /**
     * The recognized text comes back in the "result" extra under REQUEST_SPEECH.
     */
    public void startSpeechRecognition() {
        Intent intent = new Intent(this, SpeechActivity.class);
        startActivityForResult(intent, REQUEST_SPEECH);
    }

    public void openUrlInPage(String url) {
        loadUrl(url);
    }

    public void openUrlInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    /**
     * Every exit goes through here, including EXIT_WEBAPP_ACTION and the back button, so each one
     * plays the same closing animation.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    @Override
    public void initWebView() {
        // Registering the bridge here makes androidjsbridge available to every page loaded in this
        // WebView, and the custom client replaces the inherited one so that link routing goes
        // through WebAppClientCallback.
        webClient.getWebView().addJavascriptInterface(new JsInterfaceBridge(), BRIDGE_NAME);
        webClient.setWebViewClient(new WebAppClientCallback());

    }

    public void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void injectViews() {
        super.injectViews();
        backButton = (Button) this.findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        // A useClientTool value of 0, which is also the default, hides the toolbar, and any other
        // value shows it; openInNewPage passes 1 when a title is given.
        if (getIntent().getIntExtra("useClientTool", 0) == 0) {
            clientToolView.setVisibility(View.GONE);
        } else {
            clientToolView.setVisibility(View.VISIBLE);
        }
        // webHomeButton is only looked up when this flag is set and stays null otherwise.
        if (getIntent().getBooleanExtra("isShowWebHomeBtn", false)) {
            webHomeButton = (ImageButton) this.findViewById(R.id.ibtnWebHome);
            webHomeButton.setVisibility(View.VISIBLE);
            webHomeButton.setImageResource(R.drawable.ibtn_web_home);
            webHomeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    webClient.backToHome();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        initListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //requestCode REQUEST_CODE_FILE_CHOOSER = 12
        if (requestCode == 12) {
            ValueCallback<Uri> mUploadMessage = webClient.getUploadMessage();
            if (null == mUploadMessage)
                return;
            Uri result = null;
            if (null != data && resultCode == RESULT_OK) {
                result = data.getData();
            }
            // A camera capture returns RESULT_OK with no data intent, because the picture was
            // written to the temporary photo path. If that file exists, its file URI becomes the
            // result and a media-scanner broadcast makes it visible to other apps. A null path
            // becomes an empty path, which does not exist, so the result stays null.
            if (result == null && data == null && resultCode == RESULT_OK) {
                File fp = new File(webClient.getTempPhotoPath() == null ? "" : webClient.getTempPhotoPath());
                if (fp.exists()) {
                    result = Uri.fromFile(fp);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            Logger2.log(TAG, "path:" + webClient.getTempPhotoPath() + ", " + result);
            // The callback always receives a value, null when the user cancels, and is then
            // cleared so one result is never delivered twice and the next file input starts fresh.
            mUploadMessage.onReceiveValue(result);
            webClient.setUploadMessage((ValueCallback<Uri>) null);
        } else if (requestCode == REQUEST_SCAN) {
            // A cancelled scan or one with no data sends nothing, so the page receives no event.
            if (resultCode != RESULT_OK || null == data) {
                return;
            }
            String result = data.getStringExtra("SCAN_RESULT");
            // The scanned text reaches the page as {"message": text} with the
            // BARCODE_SCANNER_ACTION action.
            sendMessageToJs(BARCODE_SCANNER_ACTION, result);
        } else if (requestCode == REQUEST_SPEECH) {
            if (resultCode != RESULT_OK || null == data) {
                return;
            }
            String result = data.getStringExtra("result");
            sendMessageToJs(SPEECH_RECOGNIZER_ACTION, result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // attach binds the provider to this activity; release in onDestroy must be paired with it.
        bookDownloadProvider = new BookDownloadProvider();
        bookDownloadProvider.attach(this);
        // Parameters from the intent are optional. When present, loadParams routes the URL by its
        // load type and the title view shows their title.
        WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
        if (null != params) {
            loadParams(params);
            title = params.getTitle();
            titleView.setText(title);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, while the activity is still fully alive.
        bookDownloadProvider.release();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 这个方法可以被用来处理自定义的action，如果子类在重要的逻辑前加入自定义的处理
     */
    public void handleClientAction(String action, String message) {
        // Actions are compared as plain strings and unknown ones are ignored. action must be
        // non-null because the first comparisons call equals on it.
        if (action.equals(BARCODE_SCANNER_ACTION)) {
            startBarcodeScan();
        } else if (action.equals(SPEECH_RECOGNIZER_ACTION)) {
            startSpeechRecognition();
        } else if (action.equals(EXIT_WEBAPP_ACTION)) {
            finish();
        } else if (action.equals(OPEN_URL_ACTION)) {
            openWebPage(message);
        } else if (action.equals(DOWNLOAD_BOOK_ACTION)) {
            try {
                // The payload must be a JSON object. It is parsed here only to read the optional
                // tipMessage, and the raw string then goes to addBookToShelf. Malformed JSON is
                // caught, so nothing happens. A success dialog appears only when addBookToShelf
                // returns true, and a non-empty tipMessage replaces the default text.
                if (!StringUtils3.isEmpty(message)) {
                    JSONObject json = new JSONObject(message);
                    String tipMessage = json.optString("tipMessage");
                    if (addBookToShelf(message)) {
                        if (StringUtils3.isEmpty(tipMessage)) {
                            showAddedToShelfDialog(R.string.already_add_to_bookshelf);
                        } else {
                            showBookshelfDialog(tipMessage);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals(CUSTOM_MENU_ACTION)) {
            onCustomMenu(message);
        } else if (LOGIN_STATUS_ACTION.equals(action)) {
            // Answers at once, with {"status":"1"} when the login is verified and {"status":"0"}
            // otherwise.
            triggerMessage(LOGIN_STATUS_ACTION, "status", AccountManager.getInstance().isLoginVerified() ? "1" : "0");
        } else if (FILE_INPUT_TYPE_ACTION.equals(action)) {
            try {
                JSONObject json = new JSONObject(message);
                String type = json.optString("type");
                webClient.setFileInputType(type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 自定义菜单的回调，默认不处理，子类可覆盖
     */
    public void onCustomMenu(String message) {
    }

    private void showAddedToShelfDialog(int resId) {
        // getParent is non-null only when this activity is embedded in another one; the dialog is
        // then built on the parent's context.
        Activity parent = getParent();
        Activity context = parent == null ? this : parent;
        // "Go to bookshelf" opens BookShelf, and the negative button only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.prompt).setMessage(resId).setPositiveButton(R.string.goto_bookshelf,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                openBookShelf();
                            }

                        }).setNegativeButton(R.string.i_know, null).create();
        dialog.show();
        PopupManager.getInstance().addDialog(dialog);
    }

    /**
     * Same dialog as showAddedToShelfDialog, but shows the page-supplied text instead of a string
     * resource.
     */
    private void showBookshelfDialog(String message) {
        Activity parent = getParent();
        Activity context = parent == null ? this : parent;
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.prompt).setMessage(message).setPositiveButton(R.string.goto_bookshelf,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                openBookShelf();
                            }

                        }).setNegativeButton(R.string.i_know, null).create();
        dialog.show();
        PopupManager.getInstance().addDialog(dialog);
    }

    public void openInNewPage(String url, String title) {
        // Uses getClass, so a subclass opens another instance of itself. useClientTool is 1 for a
        // non-empty title and 0 otherwise: a title of "" gives 0, which hides the toolbar in the
        // new instance.
        Intent intent = new Intent(this, this.getClass());
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        int useClientTool = !TextUtils.isEmpty(title) ? 1 : 0;
        intent.putExtra("useClientTool", useClientTool);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);

    }

    /**
     * 打电话
     */
    private void dialPhone(String url) {
        String telPhoneNumber = url;
        // The whole "tel:" URL is the intent data; ACTION_DIAL opens the dialer with the number
        // filled in and does not place the call.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(telPhoneNumber));
        phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(phoneIntent);
    }

    private void sendMessageToJs(String action, String param) {
        triggerMessage(action, "message", param);
    }

    /**
     * Both parts go through JSONObject.quote, so the result is a valid object literal: key
     * "status" with message "1" gives {"status":"1"}. A null message is quoted as an empty string.
     */
    private void triggerMessage(String action, String key, String message) {
        triggerJsEvent(action, String.format("{%s:%s}", JSONObject.quote(key), JSONObject.quote(message)));
    }

    private void triggerJson(String action, JSONObject json) {
        String data = json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString();
        triggerJsEvent(action, data);
    }

    private void triggerJsEvent(String action, String data) {
        // action goes inside single quotes without escaping, so it must contain no quote; data is
        // inserted raw and must already be a JavaScript expression. For example, it builds
        // jsBridge.trigger('CLIENT_LOGIN_STATUS', {"status":"0"}).
        String js = String.format("jsBridge.trigger('%s', %s)", action, data);
        executeJavascript(js);
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.titled_webview_gccx);
    }

    public void loadParams(WebViewerParams webViewerParams) {
        // An empty URL does nothing. A load type of 0 loads in this view, 1 opens a new instance,
        // 2 opens the external browser, and any other value is ignored.
        if (TextUtils.isEmpty(webViewerParams.getUrl())) {
            return;
        }
        if (webViewerParams.getLoadType() == 0) {
            openUrlInPage(webViewerParams.getUrl());
        } else if (webViewerParams.getLoadType() == 1) {
            openInNewPage(webViewerParams.getUrl(), webViewerParams.getTitle());
        } else if (webViewerParams.getLoadType() == 2) {
            openUrlInBrowser(webViewerParams.getUrl());
        }
    }

    @Override
    public void initGestureDetector() {
        // Swipe gestures on this screen are handled by SwipeGestureListener, bound to this
        // activity.
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call with instrumentation begin and end
        // calls, so the measured span covers the inherited work.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}

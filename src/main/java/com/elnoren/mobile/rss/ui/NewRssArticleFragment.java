package com.elnoren.mobile.rss.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elnoren.android.file.FileDirectory;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import common.imageloader.ImageLoadListener;
import common.imageloader.ImageLoader2;
import app.common.file.PathUtils;
import app.task.AsyncCallback;
import app.async.TaskCallback;
import app.util2.ActivityUtils;
import app.util2.CommonUtils2;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.webview.chrome.BaseWebViewClient;
import app.cache.store.Logger2;
import app.file.util.StorageDirs;
import app.anim.AnimationEndListener;
import app.viewer.LoadStateFragment;
import app.mobile.main.rss.AddSubscriptionTask;
import app.mobile.main.rss.BookStorage;
import app.mobile.main.rss.CollectTask;
import app.mobile.main.rss.FontSetting;
import app.favorite.FavoriteStore;
import app.main.core.rss.data.ResourceDataManager;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import app.core.api.data.dao.StudyLauncher;
import app.mobile.main.rss.data.SubscriptionStore;
import app.base2.util.StringUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager-style page fragment that is also the load task's AsyncCallback and the load-state view's
 * reload listener, so both report straight back into this instance.
 */
@NBSInstrumented
public class NewRssArticleFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener, AsyncCallback, LoadStateFragment.ReloadListener {


    /**
     * Implemented by the host activity when it wants to hear about subscriptions; onAttach keeps
     * it only if the activity implements it.
     */
    public interface OnAddRssSubscriptionListener {
        /**
         * Receives the parsed channel, its catalogue id, this page's position and the chosen
         * folder once AddSubscriptionTask finishes.
         */
        void onAddChannel(RssChannelInfo channelInfo, String cataId, int position, long folderId);

        /**
         * The position the user opened; onPageFinished compares it with itemPosition so that only
         * the opened page hides its progress view early.
         */
        int getOnItemClickPosition();
    }

    public static final String RSS_DIR = "rss";
    public static final String WEB_CACHE_DIR = "webCache";
    /**
     * URLs with this prefix are page-to-native messages and are consumed in
     * shouldOverrideUrlLoading rather than loaded.
     */
    public static final String JSBRIDGE_PREFIX = "jsbridge://";
    public static final String NOTIFICATION_READY = "NotificationReady";
    /**
     * Event name sent to the page's jsBridge.trigger with a 'font' key holding the pixel size.
     */
    public static final String FONT_EVENT = "CLIENT_WEB_TEXT_FONT";
    /**
     * postNotification reacts only to names ending with this event and opens the given web URL in
     * WebAppViewerActivity.
     */
    public static final String OPEN_URL_EVENT = "CLIENT_OPEN_URL";
    /**
     * Size at level 0; computeFontLevel adds fontLevel * fontRatio to it.
     */
    public static final int baseFontSize = 14;
    /**
     * Compared against fontSize, not fontLevel: with ratio 2, level 3 gives 14 + 6 = 20, which
     * stops further growth and wraps the next tap back to level 1.
     */
    public static final int maxFontLevel = 20;
    public static final String TAG = NewRssArticleFragment.class.getSimpleName();

    public static String ARG_UUID = "curUUID";
    public static String ARG_POSITION = "position";
    public static String ARG_CATA_ID = "cataId";
    public static String ARG_CHANNEL_ITEM = "rssChannelItemInfo";

    /**
     * Per-account favorites store, created in onActivityCreated for the current uid; loadArticle
     * and the collect tasks read it.
     */
    private FavoriteStore favoriteStore;
    /**
     * The load in flight, if any; loadArticle and onDetach cancel it so that a stale result cannot
     * reach onPostExecute.
     */
    private BookStorage articleLoadTask;
    /**
     * Parcelable item from the arguments; may be null when the page was opened by uuid only, and
     * several paths check for that.
     */
    private RssChannelItemInfo channelItem;
    private ResourceDataManager cacheStore;
    private LoadSateCallback loadStateCallback;
    private StudyLauncher fontSettingStore;
    private FontSetting fontSetting;
    private String uuid;
    private String cataId;
    /**
     * Page index from the arguments, passed to the subscription listener and compared with the
     * clicked position.
     */
    private int itemPosition;
    /**
     * Derived pixel size, always recomputed by computeFontLevel from fontLevel; never set on its
     * own.
     */
    private int fontSize;
    private int fontRatio = 2;
    /**
     * Default level 2 gives 14 + 2 * 2 = 18 px before any saved setting is read.
     */
    private int fontLevel = 2;
    private WebView webView;
    private View progressView;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    private Activity hostActivity;
    private View topBar;
    private View loadStateView;
    public NBSTraceUnit traceUnit;
    private Handler handler;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Raw screen Y at ACTION_DOWN, used as the origin for each ACTION_MOVE delta in the scroll
     * listener.
     */
    public int touchStartY;


    /**
     * Set only after a successful load; onPageFinished and setUserVisibleHint use it to decide
     * when to hide the progress view.
     */
    private boolean articleLoaded = false;
    private boolean userVisible = false;
    /**
     * True between onPreExecute and onPostExecute; onReload ignores taps while it is set.
     */
    private boolean loading = false;
    /**
     * Gates the text-size and collect buttons so they do nothing until an article is shown.
     */
    private boolean contentReady = false;
    /**
     * Whether the current account already subscribes to this article's channel; it only ever
     * becomes true after start-up.
     */
    private boolean ownChannel = false;
    /**
     * Set while either top-bar animation runs so a second animation is not started on top of it.
     */
    private boolean animating = false;

    private ImageView textButton;
    private ImageView collectButton;
    private ImageView backButton;
    private ImageView shareButton;
    private RssNewsDetailInfo newsDetail;
    private SubscriptionStore subscriptionStore;
    private OnAddRssSubscriptionListener subscriptionListener;
    /**
     * Finger travel thresholds, in raw pixels: showing the bar needs more than 50 downward, hiding
     * needs more than 200 upward, and both need the page scrolled past 20.
     */
    public static final int defaultDownThreshold = 50;
    public int minDownDelta = defaultDownThreshold;
    public int minUpDelta = 200;
    public int minScrollY = 20;

    /**
     * A Handler created here binds to the thread that builds the fragment; JsBridge posts work to
     * it because WebView calls JavaScript interfaces on a different thread.
     */
    public NewRssArticleFragment() {
        handler = new Handler();
    }

    /**
     * Returns null only for null input or a parse failure; a JSON object with no "cataid" key
     * yields an empty string from optString.
     */
    private String parseCataId(String json) {
        String cataId = null;
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            cataId = jsonObject.optString("cataid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cataId;
    }


    /**
     * Returns null when the "webUrl" value is not http or https, so other schemes from the page
     * are never opened; missing numeric keys default to 0 through optInt.
     */
    private WebViewerParams parseWebViewerParams(String json) {
        WebViewerParams params = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String webUrl = jsonObject.optString("webUrl");
            if (!isWebUrl(webUrl)) {
                return null;
            }
            params = new WebViewerParams();
            params.setUrl(webUrl);
            params.setLoadType(jsonObject.optInt("loadType"));
            params.setCheckLogin(jsonObject.optInt("checkLogin"));
            params.setTitle(jsonObject.optString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * A URL without a scheme, for example a bare path, gives a null scheme, and both comparisons
     * then return false.
     */
    private boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Caches one image from an img tag in the background and returns the tag unchanged. It does
     * nothing when no src attribute is found, when no cache path is produced, or when the cached
     * file already exists.
     */
    private String downloadImage(String htmlTag) {
        int start = htmlTag.indexOf("src=\"");
        if (start > 0) {
            // Skips the five characters of src=" so that start points at the first character of
            // the URL.
            start += 5;
            int end = htmlTag.indexOf("\"", start);
            String imgPath = htmlTag.substring(start, end);
            String path = PathUtils.getCachePath(imgPath);
            if (!StringUtils3.isEmpty(path) && !new File(path).exists()) {
                // The listener writes the bitmap to the cache path only when the loader returns
                // one; a failed load leaves no file, so the next call tries again.
                imageLoader.loadImage(imgPath, new ImageLoadListener() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            CommonUtils2.saveBitmap(bitmap, path);
                        }
                    }
                });
            }
        }
        return htmlTag;
    }

    private void downloadImages(String content) {
        // Matches only self-closing tags written as <img ... />; an img tag without the closing
        // slash is not cached.
        Pattern pattern = Pattern.compile("<img[^>]*/>");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String imgTag = matcher.group();
            downloadImage(imgTag);
        }
    }


    /**
     * Builds a channel from the page's JSON and returns null on a parse failure. As a side effect
     * it overwrites this fragment's cataId field with the "cataid" value.
     */
    private RssChannelInfo parseChannelInfo(String json) {
        if (json == null) {
            return null;
        }
        RssChannelInfo nowChannel = new RssChannelInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            nowChannel.setUuid(jsonObject.optString("siteUUID"));
            nowChannel.setChannel(jsonObject.optString("siteName"));
            nowChannel.setImgUrl(jsonObject.optString("siteLogoURL"));
            nowChannel.setResourceType(jsonObject.optInt("scribeType"));
            cataId = jsonObject.optString("cataid");
            // Resource type 2 and type 5 each get a JSON payload with their own key names; any
            // other type keeps no JSON string.
            if (nowChannel.getResourceType() == 2) {
                JSONObject resJson = new JSONObject();
                resJson.put("npName", nowChannel.getChannel());
                resJson.put("dxid", nowChannel.getUuid());
                resJson.put("cover", nowChannel.getImgUrl());
                resJson.put("coverUrl", "");
                nowChannel.setJsonStr(NBSJSONObjectInstrumentation.toString(resJson));
            } else if (nowChannel.getResourceType() == 5) {
                JSONObject resJson = new JSONObject();
                resJson.put("channel", nowChannel.getChannel());
                resJson.put("uuid", nowChannel.getUuid());
                resJson.put("imgUrl", nowChannel.getImgUrl());
                resJson.put("cataName", "");
                nowChannel.setJsonStr(NBSJSONObjectInstrumentation.toString(resJson));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            nowChannel = null;
        }
        return nowChannel;
    }

    private void checkWebViewReady() {
        Activity activity = getActivity();
        if (activity == null || webView == null)
            return;

    }

    /**
     * Does nothing once the fragment has left its activity or before the view exists, so it is
     * safe to call from page callbacks that arrive late.
     */
    private void refreshFontSize() {
        Activity activity = getActivity();
        if (activity == null || webView == null)
            return;
        triggerJsEventKeyValue(FONT_EVENT, "font", "" + fontSize);
    }

    /**
     * Switches the icon before the task runs so the tap shows at once; if the task reports
     * failure, the icon goes back to the uncollected image.
     */
    private void collectArticle() {
        collectButton.setImageResource(R.drawable.rss_img_collect);
        CollectTask collectTask = new CollectTask(favoriteStore, true);
        collectTask.setCallback(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                boolean collected = (Boolean) result;
                if (collected) {
                    // A new favorites version timestamp after each successful change lets other
                    // screens know their favorites data is out of date.
                    ShelfPrefs.setFavoritesVersion(collectButton.getContext(), System.currentTimeMillis());
                    setFavorite(true);
                } else {
                    collectButton.setImageResource(R.drawable.rss_img_uncollect);
                }
            }
        });
        collectTask.execute(newsDetail);
    }

    /**
     * With the default ratio of 2: level 1 gives 16, level 2 gives 18 and level 3 gives 20 pixels.
     */
    private void computeFontLevel() {
        fontSize = baseFontSize + fontLevel * fontRatio;
    }

    /**
     * Sets up the WebView and its bridge, then wires the top-bar buttons. It needs onCreateView to
     * have run so the views exist, and it runs after initFontSetting so that fontSize is ready for
     * the first onPageFinished.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initViews() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Exposes JsBridge to page scripts under the name androidjsbridge; only its
        // @JavascriptInterface methods can be reached from the page.
        webView.addJavascriptInterface(new JsBridge(), "androidjsbridge");
        webView.setWebChromeClient(new WebChromeClient());
        BaseWebViewClient client = new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The font is re-sent after every page load because a new document starts with its
                // own default size.
                super.onPageFinished(view, url);
                refreshFontSize();
                // Only the page the user opened hides its progress early, half a second after
                // load; other preloaded pages wait for setUserVisibleHint.
                if (articleLoaded && subscriptionListener != null
                        && itemPosition == subscriptionListener.getOnItemClickPosition()) {
                    progressView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(JSBRIDGE_PREFIX)) {
                    // The page signals that its bridge script is ready; the reply tells it the
                    // device type so it can pick the Android path.
                    if (url.contains(NOTIFICATION_READY)) {
                        webView.loadUrl("javascript:jsBridge.setDevice('android')");
                        if (ownChannel) {
                            checkWebViewReady();
                        }
                    }
                    return true;
                } else if (url.startsWith("imgclick")) {
                    // The viewer is only started when the activity passes this check; the URL is
                    // consumed either way so the WebView never navigates to it.
                    if (StringUtils2.canProceed(getActivity())) {
                        int i = url.indexOf(":");
                        if (i > -1) {
                            String imgUrl = url.substring(i + 1, url.length());
                            Intent intent = new Intent(getActivity(), RssImageActivity.class);
                            intent.putExtra("imgUrl", imgUrl);
                            getActivity().startActivity(intent);
                        }
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        if (webView instanceof WebView) {
            NBSWebLoadInstrument.setWebViewClient(webView, client);
        } else {
            webView.setWebViewClient(client);
        }
        // Makes the WebView focusable and sends its long presses to onLongClick; the share button
        // gets this fragment as its click listener, but onClick has no branch for its id.
        webView.setFocusable(true);
        webView.setOnLongClickListener(this);
        textButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Mirror of collectArticle: the icon shows uncollected at once and returns to collected if the
     * task reports failure.
     */
    private void uncollectArticle() {
        collectButton.setImageResource(R.drawable.rss_img_uncollect);
        CollectTask collectTask = new CollectTask(favoriteStore, false);
        collectTask.setCallback(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                boolean collected = (Boolean) result;
                if (collected) {
                    ShelfPrefs.setFavoritesVersion(collectButton.getContext(), System.currentTimeMillis());
                    setFavorite(false);
                } else {
                    collectButton.setImageResource(R.drawable.rss_img_collect);
                }
            }
        });
        collectTask.execute(newsDetail);
    }

    /**
     * Maps a remote path to its local cache path and wraps it in a one-element array.
     */
    public String[] getLocalPath(String path) {
        path = PathUtils.getCachePath(path);
        return new String[]{path};
    }

    @Override
    public void onReload() {
        if (!loading) {
            loadArticle();
        }
    }

    /**
     * Checks the uuid argument first and then the item's channel uuid, both against the current
     * account's fid and uid; the second check is skipped when ownChannel is already true.
     */
    private boolean checkOwnChannel() {
        if (uuid != null && cacheStore.isSubscribed(uuid, AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getUid())) {
            return true;
        } else if (channelItem != null && channelItem.getChnlUuid() != null && !ownChannel
                && cacheStore.isSubscribed(channelItem.getChnlUuid(), AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getUid())) {
            return true;
        }
        return false;
    }

    /**
     * Requires newsDetail to be set, so it is only called from onPostExecute after a successful
     * load.
     */
    private void loadImages() {
        downloadImages(newsDetail.getArticle());
    }

    /**
     * Returns the src values of self-closing img tags in the article, in page order. Tags whose
     * quoted value cannot be cut out are left out. Requires a loaded newsDetail.
     */
    public String[] getImageUrls() {
        List<String> imgUrlList = new ArrayList<String>();
        String content = newsDetail.getArticle();
        Pattern pattern = Pattern.compile("<img[^>]*/>");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String imgTag = matcher.group();
            int start = imgTag.indexOf("src=\"") + 5;
            int end = imgTag.indexOf("\"", start);
            if (end > start && start > 0) {
                String url = imgTag.substring(start, end);
                imgUrlList.add(url);
            }
        }
        String[] urls = new String[imgUrlList.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = imgUrlList.get(i);
        }
        return urls;
    }

    /**
     * Object exposed to page scripts; its methods run on the WebView's bridge thread, so work that
     * touches views is posted before it runs.
     */
    public class JsBridge {
        /**
         * Needs both a channel and a cataId from the same JSON; if either is missing it returns
         * without doing anything. The task is started on the view's thread through webView.post.
         */
        private void executeAddSubscription(String channel, final long folderId) {
            final RssChannelInfo nowChannel = parseChannelInfo(channel);
            final String cataId = parseCataId(channel);
            if (nowChannel == null || cataId == null) {
                return;
            }
            webView.post(new Runnable() {
                @Override
                public void run() {
                    AddSubscriptionTask addTask = new AddSubscriptionTask(getActivity(), cacheStore);
                    addTask.setCallback(new TaskCallback() {
                        @Override
                        public void onPostExecute(Object result) {
                            if (subscriptionListener != null) {
                                subscriptionListener.onAddChannel(nowChannel, cataId, itemPosition, folderId);
                            }
                            // After a successful add the page counts as subscribed, so later
                            // checks see ownChannel as true.
                            ownChannel = true;
                            checkWebViewReady();
                        }
                    });
                    addTask.execute(nowChannel);
                    // Tells the activity to update right after the task starts, not when it
                    // finishes.
                    ActivityUtils.notifyUpdate(getActivity());
                }
            });
        }

        /**
         * Entry point for page notifications; the body runs on the handler thread and is dropped
         * if the fragment is detached or its activity is finishing by then.
         */
        @JavascriptInterface
        public void postNotification(final String name, final String value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                        if (name.endsWith(OPEN_URL_EVENT)) {
                            WebViewerParams params = parseWebViewerParams(value);
                            if (params != null) {
                                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                                // Whatever loadType the page sends, the viewer is always opened
                                // with load type 0.
                                params.setLoadType(0);
                                intent.putExtra("webViewerParams", params);
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Callback shape for image taps, carrying the tapped image URL.
     */
    public interface RssImgOnClickListener {
        public void onClick(String imgUrl);
    }

    /**
     * Loads the saved level for the current uid, or creates and saves a level-2 default when none
     * exists, then derives fontSize. saveFontSetting later compares against the object kept here.
     */
    private void initFontSetting() {
        FontSetting fontSetting = getFontSetting();
        if (fontSetting == null) {
            fontSetting = new FontSetting();
            fontSetting.setFontLevel(2);
            fontSetting.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
            fontSettingStore.saveFontSetting(fontSetting);
            fontLevel = 2;
        } else {
            fontLevel = fontSetting.getFontLevel();
        }
        this.fontSetting = fontSetting;
        Logger2.getInstance().i(TAG, "curFontLevel=" + fontLevel);
        computeFontLevel();
    }

    /**
     * Starts or restarts the article load. Without a channel item, a bare item is built from the
     * uuid argument so that the load and the favorite check still have an id.
     */
    private void loadArticle() {
        RssChannelItemInfo item = channelItem;
        if (item == null) {
            String albumId = getArguments().getString(ARG_UUID);
            item = new RssChannelItemInfo();
            item.setId(albumId);
        }
        // The favorite icon is set from the store before loading, so it is right even while the
        // article is still on its way.
        if (item.getId() != null) {
            if (favoriteStore.isFavorite(item.getId())) {
                collectButton.setImageResource(R.drawable.rss_img_collect);
            } else {
                collectButton.setImageResource(R.drawable.rss_img_uncollect);
            }
        }
        // Cancels the previous task first; only the newest task's result should reach
        // onPostExecute.
        if (articleLoadTask != null && !articleLoadTask.isCancelled()) {
            articleLoadTask.cancel(true);
        }
        articleLoadTask = new BookStorage(getActivity());
        articleLoadTask.setSubscriptionStore(subscriptionStore);
        articleLoadTask.setFavoriteStore(favoriteStore);
        articleLoadTask.setCallback(this);
        // Version 0 marks an item with no known version, so the cached copy is skipped and the
        // article is fetched again.
        if (item.getVersion() == 0) {
            articleLoadTask.setUseCache(false);
        }
        articleLoadTask.execute(item);
    }

    /**
     * Hides or shows the top bar from finger movement over the WebView. Example: a down at Y 800
     * and a move to Y 550 gives a delta of -250, past the 200 limit, so with scrollY above 20 the
     * bar is hidden.
     */
    private void setupScrollListener() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int deltaY = (int) event.getRawY() - touchStartY;
                        //top
                        if (deltaY < 0 && Math.abs(deltaY) > minUpDelta
                                && webView.getScrollY() > minScrollY) {
                            System.out.println("<<<<<<<<<<<<<<<<<<<<<      &&&&&&&    "
                                    + webView.getScrollY());
                            animateTopBar(false);
                        }
                        // down
                        if (deltaY > 0 && deltaY > minDownDelta
                                && webView.getScrollY() > minScrollY) {
                            System.out.println(">>>>>>>>>>>>>>>>>>>>      &&&&&&&      "
                                    + webView.getScrollY());
                            animateTopBar(true);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the WebView, so scrolling and taps still
                // work while the bar reacts.
                return false;
            }
        });
    }

    /**
     * Builds a single-key object literal, for example {'font':'18'}; the key and value go in as
     * given, without escaping.
     */
    private void triggerJsEventKeyValue(String event, String key, String value) {
        String params = String.format("{'%s':'%s'}", key, value);
        triggerJsEvent(event, params);
    }

    /**
     * Runs jsBridge.trigger(event, params) in the current page through a javascript: URL, so the
     * page must have loaded its bridge script first.
     */
    private void triggerJsEvent(String event, String params) {
        final String jsCmd = String.format("javascript:jsBridge.trigger('%s', %s)", event, params);
        webView.loadUrl(jsCmd);
    }

    /**
     * Can only switch ownChannel on: a negative check leaves the earlier value as it was.
     */
    public void refreshOwnChannel() {
        boolean isOwnChannel = checkOwnChannel();
        if (isOwnChannel) {
            ownChannel = isOwnChannel;
            checkWebViewReady();
        }
    }

    private void triggerJsEventTwoKeys(String event, String key1, String value1, String key2, String value2) {
        String params = String.format("{'%s':'%s','%s':'%s'}", key1, value1, key2, value2);
        triggerJsEvent(event, params);
    }

    /**
     * Lets outside callers reload the font setting only once the fragment has an activity and its
     * WebView exists.
     */
    public void initFontSettingIfReady() {
        Activity activity = getActivity();
        if (activity != null && webView != null) {
            initFontSetting();
        }
    }

    /**
     * Opens the settings store on first use, so it needs an attached activity; returns the current
     * uid's setting, which may be null.
     */
    public FontSetting getFontSetting() {
        if (fontSettingStore == null) {
            fontSettingStore = StudyLauncher.getInstance(getActivity().getApplicationContext());
        }
        return fontSettingStore.getFontSetting(AccountManager.getInstance().getCurrentAccount().getUid());
    }

    /**
     * Updates only the in-memory detail flag and shows the matching message; the store itself is
     * written by CollectTask.
     */
    private void setFavorite(boolean fav) {
        RssNewsDetailInfo newsDetailInfo = newsDetail;
        if (newsDetailInfo == null) {
            return;
        }
        newsDetailInfo.setFavorite(fav);
        if (fav) {
            ToastUtils2.showText(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
        } else {
            ToastUtils2.showText(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
        }
    }

    /**
     * Writes to the store only when the level has changed; it needs initFontSetting to have set
     * fontSetting first.
     */
    private void saveFontSetting() {
        int curFontLevel = fontSetting.getFontLevel();
        if (curFontLevel != fontLevel) {
            fontSetting.setFontLevel(fontLevel);
            fontSettingStore.saveFontSetting(fontSetting);
        }
    }

    /**
     * Order matters here: the script cache is extracted first, the stores and arguments are read
     * next, and the font and views are set up before loadArticle, because the load callbacks use
     * all of them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureWebCacheFiles();
        itemPosition = getArguments().getInt("position");
        favoriteStore = FavoriteStore.getInstance(getActivity().getApplicationContext(), AccountManager.getInstance().getCurrentAccount().getUid());
        uuid = getArguments().getString(ARG_UUID);
        cataId = getArguments().getString(ARG_CATA_ID);
        subscriptionStore = SubscriptionStore.getInstance(getActivity().getApplicationContext(), uuid);
        cacheStore = ResourceDataManager.getInstance(getActivity());
        channelItem = getArguments().getParcelable(ARG_CHANNEL_ITEM);
        ownChannel = checkOwnChannel();
        // The loading indicator child fragment is created only once per instance; later reloads
        // reuse the same callback.
        if (loadStateCallback == null) {
            loadStateCallback = (LoadSateCallback) LoadStateFragment.showLoadingWithColor(NewRssArticleFragment.this,
                    NewRssArticleFragment.this.getChildFragmentManager(), R.id.loadStateContainer, 0, 0);
        }
        initFontSetting();
        initViews();
        cacheStore = ResourceDataManager.getInstance(getActivity());
        loadArticle();
    }

    /**
     * Makes sure the bridge script and jquery copies exist in the external cache. If either is
     * missing, both are deleted and the bundled zip is extracted again. Returns false when it had
     * to extract, true when both were already there.
     */
    private boolean ensureWebCacheFiles() {
        FileDirectory storageDirs = StorageDirs.externalCacheSubdirectory(getContext(), RSS_DIR);
        File webCacheDirectory = storageDirs.createDirectory(WEB_CACHE_DIR).getDirectory();
        if (!webCacheDirectory.exists()) {
            webCacheDirectory.mkdirs();
        }
        File bridgeFile = new File(webCacheDirectory, "CXJSBridge.js");
        File jquery = new File(webCacheDirectory, "jquery.js");
        if (!jquery.exists() || !bridgeFile.exists()) {
            jquery.delete();
            bridgeFile.delete();
            unzip(getResources().openRawResource(R.raw.webcache), webCacheDirectory.getAbsolutePath());
            return false;
        }
        return true;
    }

    /**
     * Keeps a reference to the host activity as the subscription listener only if it implements
     * the interface; otherwise the field stays null and the code that uses it checks for null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnAddRssSubscriptionListener) {
            subscriptionListener = (OnAddRssSubscriptionListener) activity;
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        final int id = view.getId();
        if (id == R.id.rss_read_text) {
            // 切换字号
            if (!contentReady) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Cycles the level 1 → 2 → 3 → 1: from 18 px the level grows to 3 (20 px), and at 20
            // the next tap goes back to level 1 (16 px).
            if (fontSize < maxFontLevel) {
                fontLevel += 1;
            } else {
                fontLevel = 1;
            }
            computeFontLevel();
            saveFontSetting();
            refreshFontSize();
        } else if (id == R.id.rss_read_collect) {//收藏
            if (newsDetail == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Removing a favorite is always allowed, but adding one also needs the content to be
            // ready.
            if (newsDetail.isFavorite()) {
                uncollectArticle();
            } else if (contentReady) {
                collectArticle();
            }
        } else if (id == R.id.rss_read_back) {
            getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Finds the views and sets the initial icons; the layout is inflated without a parent, and the
     * load-state container starts hidden until a load fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NewRssArticleFragment.class.getName(), "com.elnoren.mobile.rss.ui.NewRssArticleFragment", container);
        View root = inflater.inflate(R.layout.rss_channel_content_scrollview, null);
        webView = (WebView) root.findViewById(R.id.rss_read_txt);
        progressView = root.findViewById(R.id.pbRssReadWait);
        topBar = root.findViewById(R.id.top_bar);
        textButton = (ImageView) topBar.findViewById(R.id.rss_read_text);
        textButton.setImageResource(R.drawable.rss_img_text);
        collectButton = (ImageView) topBar.findViewById(R.id.rss_read_collect);
        collectButton.setImageResource(R.drawable.rss_img_uncollect);
        backButton = (ImageView) topBar.findViewById(R.id.rss_read_back);
        backButton.setImageResource(R.drawable.navigation_img_back);
        backButton.setVisibility(View.VISIBLE);
        shareButton = (ImageView) topBar.findViewById(R.id.rss_read_share);
        shareButton.setImageResource(R.drawable.rss_img_share);
        loadStateView = root.findViewById(R.id.loadStateContainer);
        loadStateView.setVisibility(View.GONE);
        NBSFragmentSession.fragmentOnCreateViewEnd(NewRssArticleFragment.class.getName(), "com.elnoren.mobile.rss.ui.NewRssArticleFragment");
        return root;
    }


    /**
     * Cancels a running load so its callback does not touch views after the fragment is detached.
     */
    @Override
    public void onDetach() {
        if (articleLoadTask != null && !articleLoadTask.isCancelled()) {
            articleLoadTask.cancel(true);
        }
        super.onDetach();
    }

    /**
     * Below Honeycomb MR2 the hidden emulateShiftHeld method is called by reflection to start text
     * selection, and the press is consumed. On newer versions false is returned so the WebView's
     * own long press runs. Reflection failures are logged, and the press still counts as handled.
     */
    @Override
    public boolean onLongClick(View v) {
        NBSActionInstrumentation.onLongClickEventEnter(v, this);
        boolean longClickHandled = true;
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
                Method e = WebView.class.getMethod("emulateShiftHeld", new Class[]{Boolean.TYPE});
                e.invoke(v, new Object[]{Boolean.valueOf(false)});
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                Method ex = WebView.class.getMethod("emulateShiftHeld", new Class[0]);
                ex.invoke(v, new Object[0]);
            } else {
                longClickHandled = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        NBSActionInstrumentation.onLongClickEventExit();
        return longClickHandled;
    }

    /**
     * Load callback. On success it shows the article, with the remote bridge and jquery script
     * references swapped for local file paths when those files exist. On a null result it hides
     * the progress view and shows the retry state.
     */
    @Override
    public void onPostExecute(Object result) {
        newsDetail = (RssNewsDetailInfo) result;
        loading = false;
        if (newsDetail != null) {
            loadStateView.setVisibility(View.GONE);
            // The catalogue id from the arguments (or from a channel parsed from page JSON) is
            // attached to the detail before a collect task can save it.
            if (cataId != null) {
                newsDetail.setCataId(cataId);
            }
            if (newsDetail.isFavorite()) {
                collectButton.setImageResource(R.drawable.rss_img_collect);
            } else {
                collectButton.setImageResource(R.drawable.rss_img_uncollect);
            }
            String article = newsDetail.getArticle();
            if (loadStateCallback != null && getActivity() != null) {
                loadStateCallback.loadSuccess(NewRssArticleFragment.this.getChildFragmentManager());
            }
            // Starts the background image caching before the HTML is rendered.
            loadImages();
            FileDirectory clientDir = StorageDirs.externalCacheSubdirectory(getContext(), RSS_DIR);
            File localBridge = new File(clientDir.createDirectory("webCache").getDirectory(), "CXJSBridge.js");
            if (article.contains("http://cdn.library.example/CXJSBridge.js") && localBridge.exists()) {
                article = article.replace("http://cdn.library.example/CXJSBridge.js", new File(clientDir.createDirectory("webCache").getDirectory(), "CXJSBridge.js").getAbsolutePath());
            }
            if (article.contains("/js/jquery/jquery.js")) {
                File localJquery = new File(clientDir.createDirectory("webCache").getDirectory(), "jquery.js");
                if (localJquery.exists()) {
                    article = article.replace("/js/jquery/jquery.js", new File(clientDir.createDirectory("webCache").getDirectory(), "jquery.js").getAbsolutePath());
                }
            }
            // Both flags are set before loadHtml so that onPageFinished and the buttons already
            // see the article as ready.
            articleLoaded = true;
            contentReady = true;
            // the item may be missing when the fragment was opened by uuid only
            String baseUrl = channelItem != null ? HttpUtils2.getBaseUrl(channelItem.getLink()) : null;
            loadHtml(webView, baseUrl, article);
            // A page that is already visible hides its progress view 300 ms after the load; for
            // other pages setUserVisibleHint hides it later.
            if (userVisible) {
                progressView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.GONE);
                    }
                }, 300);
            }
        } else {
            progressView.setVisibility(View.GONE);
            loadStateView.setVisibility(View.VISIBLE);
            if (loadStateCallback != null) {
                loadStateCallback.loadFailed(getString(R.string.retry_load), 0);
            }
        }
    }

    /**
     * Resets the ready flags before the load starts, so the buttons stay inactive while it runs.
     */
    @Override
    public void onPreExecute() {
        articleLoaded = false;
        loading = true;
        contentReady = false;
        loadStateView.setVisibility(View.GONE);
        // The loading placeholder is only written into the WebView when a channel item exists.
        if (channelItem != null) {
            loadHtml(webView, null, "正在载入...");
        }
        progressView.setVisibility(View.VISIBLE);
        progressView.bringToFront();
    }

    @Override
    public void onUpdateProgress(Object progress) {

    }

    /**
     * Acts only when the page becomes visible and its views exist. It hides a leftover progress
     * view and takes any font level saved meanwhile by another page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NewRssArticleFragment.class.getName());
        if (progressView != null && isVisibleToUser) {
            userVisible = isVisibleToUser;
            if (articleLoaded) {
                progressView.setVisibility(View.GONE);
            }
            int fontLevelSet = getFontSetting().getFontLevel();
            if (fontLevel != fontLevelSet) {
                fontLevel = fontLevelSet;
                computeFontLevel();
                refreshFontSize();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Loads both animations on first use. A slide only starts when the bar is in the opposite
     * state and no animation is running. Visibility changes only when an animation ends.
     */
    private void animateTopBar(boolean showBar) {
        if (hostActivity == null)
            hostActivity = getActivity();
        if (slideInAnimation == null) {
            slideInAnimation = AnimationUtils.loadAnimation(hostActivity,
                    R.anim.slide_in_top);
            slideInAnimation
                    .setAnimationListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            topBar.setVisibility(View.VISIBLE);
                            animating = false;
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                        }
                    });
        }
        if (slideOutAnimation == null) {
            slideOutAnimation = AnimationUtils.loadAnimation(hostActivity,
                    R.anim.cx_slide_out_top);
            slideOutAnimation
                    .setAnimationListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            topBar.setVisibility(View.GONE);
                            // Once the bar is gone, the WebView's padding is cleared and its
                            // layout is requested again so the page fills the freed space.
                            webView.setPadding(0, 0, 0, 0);
                            webView.requestLayout();
                            animating = false;
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                        }
                    });
        }
        if (showBar) {
            if (topBar.getVisibility() == View.GONE && !animating) {
                System.out.println("in  animation              &&&&&&&& ");
                topBar.startAnimation(slideInAnimation);
            }
        } else {
            if (topBar.getVisibility() == View.VISIBLE && !animating) {

                System.out.println("out  animation              &&&&&&&& ");
                topBar.startAnimation(slideOutAnimation);
            }

        }
    }

    /**
     * Packs the arguments that onActivityCreated reads; the position key matches the literal
     * "position" read there.
     */
    public static NewRssArticleFragment newInstance(String uuid, int position, RssChannelItemInfo item, String cataId) {
        NewRssArticleFragment fragment = new NewRssArticleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UUID, uuid);
        args.putInt(ARG_POSITION, position);
        args.putParcelable(ARG_CHANNEL_ITEM, item);
        args.putString(ARG_CATA_ID, cataId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The drawable must be a BitmapDrawable; any other type fails the cast.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * The base URL lets relative links and resources in the article resolve against the channel's
     * site; with a null base they have no site to resolve against.
     */
    private void loadHtml(WebView webView, String baseUrl,String html) {
        webView.loadDataWithBaseURL(baseUrl,html, "text/html", "utf-8", null);
    }
    /**
     * Extracts the zip stream into baseDir with a 1024-byte buffer. Directory entries lose their
     * trailing slash before mkdir. On an IO error the rest of the archive is skipped and the files
     * already written stay.
     */
    private void unzip(InputStream inputStream, String baseDir) {
        try {
            ZipInputStream is = new ZipInputStream(inputStream);
            File dir = new File(baseDir);
            if (!dir.exists())
                dir.mkdir();
            ZipEntry entry = is.getNextEntry();
            while (entry != null) {
                String entryName = entry.getName();
                if (entryName != null) {
                    // entries that would escape the target directory are skipped
                    if (entryName.indexOf("../") >= 0) {
                        entry = is.getNextEntry();
                        continue;
                    }
                    if (entry.isDirectory())
                        new File(baseDir + File.separator + entryName.substring(0, entryName.length() - 1)).mkdir();
                    else {
                        File f = new File(baseDir + File.separator + entryName);
                        f.getParentFile().mkdirs();
                        f.createNewFile();
                        FileOutputStream os = new FileOutputStream(f);
                        byte[] buffer = new byte[1024];
                        int count = -1;
                        while ((count = is.read(buffer)) != -1) {
                            os.write(buffer, 0, count);
                        }
                        os.close();
                    }
                }
                entry = is.getNextEntry();
            }
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The NBS calls bracket the lifecycle method and its super call so the framework step is
     * included in the fragment's trace.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(NewRssArticleFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NewRssArticleFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NewRssArticleFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NewRssArticleFragment.class.getName(), "com.elnoren.mobile.rss.ui.NewRssArticleFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NewRssArticleFragment.class.getName(), "com.elnoren.mobile.rss.ui.NewRssArticleFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NewRssArticleFragment.class.getName(), "com.elnoren.mobile.rss.ui.NewRssArticleFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NewRssArticleFragment.class.getName(), "com.elnoren.mobile.rss.ui.NewRssArticleFragment");
    }
}

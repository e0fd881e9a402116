/*
 * Shows content-center resources as a stack of sliding list pages: the root list loads from an
 * intent-supplied or default URL, and tapping a category pushes a sub-page that slides in and
 * loads that category's items. Each page's state lives in a ContentPage stored as the tag of its
 * root view, and pageStack holds those views with the root layout at the bottom. Pages are filled
 * by AsyncResourceLoader callbacks that add items one by one, download missing logos, and refresh
 * the adapter on the UI thread. Scrolling to the end fetches the next page number, and back, a
 * back button or a right swipe slides the top page out and removes it. Add and remove actions from
 * the adapter go to a bound ResourceCloudService, and a channel opened for result can mark its
 * list item as added.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity;
import app.base2.util.StringUtils2;
import app.mobile.main.channel.ChannelListResult;
import app.main.core.rss.data.ResourceDataManager;
import app.mobile.main.loader.AsyncResourceLoader;
import app.mobile.main.loader.ListNavigationListener;
import app.mobile.main.loader.adapter.ResourceAdapter2;
import app.anim.AnimationEndListener;
import app.api.ApiUrls;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.SwipeGestureListener;
import app.util2.ActivityUtils;
import app.util2.StringUtils3;
import common.imageloader.ImageLoadingListener2;
import common.imageloader.ImageLoader2;
import app.common.file.PathUtils;
import app.async.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 内容中心资源展示
 */
@NBSInstrumented
public class ContentCenterResourceActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ServiceConnection,
        ResourceAdapter2.ResourceAdapterListener {

    private final int pageIndex = 0;
    private View contentLayout;
    private View loadingView;
    private ListView listView;
    private ImageView doneButton;
    private TextView titleView;
    private Button backButton;

    /**
     * Created in onCreate before any page is built; every adapter and loader gets this same
     * instance, so it must be set before createSubPage or initPageLoader runs.
     */
    private ResourceDataManager cloudManager;

    private List<IResourceInfo> resourceList;
    /**
     * Set only once onServiceConnected fires and may stay null, so addResource and removeResource
     * check it before use.
     */
    private ResourceCloudService.CloudServiceBinder serviceBinder;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Category id of the category most recently opened in onItemClick; addItem stamps it on each
     * loaded channel and openChannel passes it on.
     */
    private String cataId;
    private Activity activity;
    private ResourceAdapter2 adapter;

    /**
     * GestureListener 是否支持监听手势
     */
    private boolean gestureEnabled;
    private GestureDetector gestureDetector;
    /**
     * True from the start of a page animation until it ends; animatePage ignores calls while it is
     * set.
     */
    private boolean animating;
    private GestureRelativeLayout gestureLayout;
    /**
     * Bottom entry is contentLayout; each later entry is a sub-page view pushed by
     * createSubPage(true). Every entry's tag is its ContentPage, which getCurrentPage relies on.
     */
    private ArrayList<View> pageStack;

    // page转换动画
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Animation scaleInAnim;
    private Animation scaleOutAnim;

    /**
     * Bound to whichever page was last passed to initPageLoader: onReload starts that page's first
     * load and onRefresh cancels it.
     */
    private ListNavigationListener backHandler;

    /**
     * Wires a fresh loader to the page and makes backHandler point at this page. For the root page
     * onCreate starts the load at once; for a sub-page the load starts from backHandler.onReload
     * when the slide-in animation ends.
     */
    private void initPageLoader(final ContentPage page) {
        final AsyncResourceLoader loadTask = new AsyncResourceLoader(activity);

        page.loadTask = loadTask;
        loadTask.setDataManager(cloudManager);
        loadTask.setCallback(new TaskCallback() {

            @Override
            public void onPreExecute() {
                // A new load replaces the page's contents, so the adapter is emptied before any
                // items arrive.
                page.adapter.clear();
                page.listView.setVisibility(View.GONE);
                page.listView.setFooterDividersEnabled(false);
            }

            @Override
            public void onUpdateProgress(Object progress) {
                // Items arrive one at a time as progress and are appended as they come.
                addItem(page, progress);
            }

            @Override
            public void onPostExecute(Object data) {
                notifyPage(page);

                // The page count is compared with the page just loaded: with 3 pages after page 1,
                // hasMore becomes false, which is what lets onScroll request page 2. Otherwise
                // hasMore stays true and the footer is removed.
                ChannelListResult result = (ChannelListResult) data;
                if (result.getPageCount() > page.page)
                    page.hasMore = false;
                else {
                    page.listView.setFooterDividersEnabled(true);
                    page.listView.removeFooterView(page.footerView);
                }

                // waitView is null once resetPage has released the page, so a load finishing after
                // the page was popped skips it.
                if (page.waitView != null) {
                    page.waitView.setVisibility(View.GONE);
                }
                page.total = result.getTotalCount();
                // Only a page whose cataIdValue is the string "0" gets the moreView check, counted
                // by the items now in the adapter.
                if (page.cataIdValue != null && page.cataIdValue.equals("0"))
                    setMoreVisibility(page, page.adapter.getCount());
            }
        });
        backHandler = new ListNavigationListener() {

            @Override
            public void onRefresh() {
                page.loadTask.cancel(true);
            }

            @Override
            public void onReload() {
                // Always requests page 1 with resType and isCata passed as strings, the same
                // three-argument shape onCreate and loadMore use.
                page.loadTask.load(new String[]{buildPageUrl(page.baseUrl, 1), "" + page.resType, "" + page.isCata});
            }
        };
    }

    /**
     * Must run right after setContentView; onCreate uses these views straight after.
     */
    private void injectViews() {
        gestureLayout = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
        contentLayout = findViewById(R.id.llContentCenter);
        titleView = (TextView) findViewById(R.id.tvTitle);
        listView = (ListView) findViewById(R.id.lvContent);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        loadingView = findViewById(R.id.pbContentWait);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
    }

    /**
     * Builds a page from the sub-list layout with its own adapter and item list, a footer holding
     * a hidden more button and a hidden spinner, and this activity as scroll, item-click and
     * back-click listener. Only with flip true is the view added to gestureLayout and pushed on
     * pageStack.
     */
    private ContentPage createSubPage(boolean flip) {
        ArrayList<IResourceInfo> list = new ArrayList<IResourceInfo>();
        ResourceAdapter2 adapter = new ResourceAdapter2(activity, list);
        adapter.setDataManager(cloudManager);
        adapter.setListener(this);

        ContentPage page = new ContentPage();
        View labContent = LayoutInflater.from(this).inflate(
                R.layout.content_center_sublist, null);

        page.titleView = (TextView) labContent.findViewById(R.id.tvTitle);
        page.moreView = (TextView) labContent
                .findViewById(R.id.tv_moreAppIsmaking);
        page.listView = (ListView) labContent.findViewById(R.id.lvContent);
        page.waitView = labContent.findViewById(R.id.pbSubContentWait);
        page.waitView.setVisibility(View.VISIBLE);
        page.backButton = (ImageView) labContent.findViewById(R.id.btnBack);
        page.backButton.setVisibility(View.VISIBLE);
        page.backButton.setOnClickListener(this);
        page.footerView = LayoutInflater.from(this).inflate(
                R.layout.listview_footer_more, page.listView, false);
        page.moreWaitLayout = (RelativeLayout) page.footerView
                .findViewById(R.id.rlWaitMore);

        Button btnMore = (Button) page.footerView.findViewById(R.id.btnMore);
        btnMore.setVisibility(View.GONE);

        page.moreWaitLayout.setVisibility(View.GONE);
        page.listView.addFooterView(page.footerView);
        // onScroll reads the page back from this tag, so only lists built here carry a page for
        // it.
        page.listView.setTag(page);
        page.listView.setFooterDividersEnabled(false);
        page.listView.setOnScrollListener(this);
        page.listView.setAdapter(adapter);
        page.listView.setOnItemClickListener(this);
        page.adapter = adapter;
        // The tag on the root view is what getCurrentPage reads once this view is on the stack.
        labContent.setTag(page);

        if (flip) {
            gestureLayout.addView(labContent);
            pageStack.add(labContent);
        }
        return page;
    }

    /**
     * Needs at least two views on pageStack. true slides the top view in over a scaled-out
     * previous view and starts its load when done; false slides the top view out, scales the
     * previous one back in, and removes the top view when done.
     */
    private void animatePage(boolean slideToLeft) {
        if (animating)
            return;

        // Top of the stack is the page being shown or hidden; the one below it is animated the
        // other way.
        final View current = pageStack.get(pageStack.size() - 1);
        final View previous = pageStack.get(pageStack.size() - 2);
        if (slideToLeft) {
            current.setVisibility(View.VISIBLE);
            current.startAnimation(slideInAnim);
            slideInAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    if (backHandler != null) {
                        // The sub-page's first load waits for the slide-in to finish, going
                        // through backHandler, which initPageLoader just pointed at the new page.
                        backHandler.onReload();
                    }
                }
            });
            previous.startAnimation(scaleOutAnim);
        } else {
            // Clears any animation left on the view before the slide-out starts.
            current.clearAnimation();
            current.startAnimation(slideOutAnim);
            slideOutAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // removePage resets animating and pops the view, so the stack is updated only
                    // after the slide-out ends.
                    removePage(current);
                }

            });
            previous.startAnimation(scaleInAnim);
        }
    }

    /**
     * Reads the ContentPage tag of the top view on pageStack.
     */
    private ContentPage getCurrentPage() {
        ArrayList<View> stack = pageStack;
        return (ContentPage) stack.get(stack.size() - 1).getTag();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees touches here only when gestureEnabled is true and just the root page
        // is shown; it is also handed to gestureLayout in onCreate.
        if (gestureEnabled && pageStack.size() == 1)
            gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }



    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 is the one openChannel uses.
        if (requestCode == 0) {
            if (data != null) {
                boolean isAdd = data.getBooleanExtra("isAdded", false);
                int position = data.getIntExtra("position", -1);
                RssChannelInfo channel = (RssChannelInfo) data.getParcelableExtra("channelInfo");

                if (isAdd) {
                    List<IResourceInfo> list = getCurrentPage().adapter
                            .getItems();
                    // position is the index openChannel put in the intent, taken from the current
                    // page's adapter; without it the item is found by matching the returned
                    // channel's uuid, stopping at the first match.
                    if (position > -1) {
                        ((RssChannelInfo) list.get(position)).setAddState(2);
                    } else if (channel != null) {
                        String uuid = channel.getUuid();
                        for (IResourceInfo info : list) {
                            if (info instanceof RssChannelInfo) {
                                RssChannelInfo temp = (RssChannelInfo) info;
                                if (temp.getUuid().equals(uuid)) {
                                    temp.setAddState(2);
                                    break;
                                }
                            }
                        }
                    }
                    // Refreshes only when the channel reports it was added.
                    getCurrentPage().adapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // With sub-pages on the stack, back cancels the load backHandler points at and slides the
        // top page out; on the root page the default back handling runs.
        if (pageStack.size() > 1) {
            ListNavigationListener backHandler = this.backHandler;
            if (backHandler != null) {
                backHandler.onRefresh();
            }
            animatePage(false);
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Sub-page back buttons use the same btnBack id, so they also pop the top page.
        if (id == R.id.btnDone || id == R.id.btnBack) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ContentCenterResourceActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_center_main);
        activity = this;
        injectViews();
        // Must be set before createSubPage, which hands it to each adapter.
        cloudManager = ResourceDataManager.getInstance(getApplicationContext());

        slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        scaleInAnim = AnimationUtils.loadAnimation(activity, R.anim.scale_in_left);
        scaleOutAnim = AnimationUtils.loadAnimation(activity, R.anim.scale_out_left);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The root layout is the permanent bottom of the stack, so onBackPressed and the swipe pop
        // only while there are more than one entries.
        pageStack = new ArrayList<View>();
        pageStack.add(contentLayout);
        resourceList = new ArrayList<IResourceInfo>();
        adapter = new ResourceAdapter2(activity, resourceList);
        adapter.setDataManager(cloudManager);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this) {

            @Override
            public boolean consumeSwipeRight() {
                // A right swipe pops a page only when a sub-page is on top.
                if (pageStack.size() > 1)
                    animatePage(false);
                return super.consumeSwipeRight();
            }

        });
        gestureLayout.setGestureDetector(gestureDetector);

        // Built with flip false so it is not pushed; its list, wait view and adapter are then
        // replaced with the main layout's ones.
        ContentPage rootPage = createSubPage(false);
        contentLayout.setTag(rootPage);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // With no url extra, the default category list URL is used; with no title extra, the fixed
        // title is shown.
        if (StringUtils3.isEmpty(url)) {
            url = ApiUrls.resourceCatasUrl(activity);
        }
        if (StringUtils3.isEmpty(title)) {
            titleView.setText("域市场");
        } else {
            titleView.setText(title);
        }

        rootPage.listView = listView;
        rootPage.waitView = loadingView;
        rootPage.adapter = adapter;
        rootPage.baseUrl = url;
        rootPage.resType = getIntent().getIntExtra("resType", -1);
        // Extras default to resType -1 and isCata 1; sub-pages set isCata to 0 instead.
        rootPage.isCata = getIntent().getIntExtra("isCata", 1);
        initPageLoader(rootPage);
        // The root page loads at once, unlike sub-pages, which wait for their slide-in.
        rootPage.loadTask.load(new String[]{buildPageUrl(rootPage.baseUrl, 1), rootPage.resType + "", rootPage.isCata + ""});
        // Flags 0 lack BIND_AUTO_CREATE, so the connection is made only while the service is
        // running for some other reason.
        bindService(new Intent(this, ResourceCloudService.class), this, 0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);

        // checkNetwork returns true when there is no network, so items react only while a network
        // is available.
        if (!checkNetwork()) {
            ContentPage currentPage = getCurrentPage();

            IResourceInfo resourceInfo = currentPage.adapter
                    .getItem(position);
            if (resourceInfo instanceof RssCataInfo) {
                RssCataInfo cata = (RssCataInfo) resourceInfo;
                // The new view is pushed first, then configured; initPageLoader repoints
                // backHandler at it, and its load starts when animatePage(true) finishes.
                ContentPage subPage = createSubPage(true);
                // The tapped category's id is kept on the current page, on the activity for
                // addItem and openChannel, and on the new page and its adapter.
                currentPage.cataIdValue = cata.getCataId();
                cataId = cata.getCataId();
                subPage.adapter.setCataId(cata.getCataId());
                subPage.baseUrl = cata.getChildUrl();
                subPage.resType = cata.getResourceType();
                subPage.cataIdValue = cataId;
                subPage.isCata = 0;
                initPageLoader(subPage);
                subPage.titleView.setText(cata.getCataName());
                animatePage(true);
            } else if (resourceInfo instanceof RssChannelInfo) {
                openChannel(currentPage, position, resourceInfo);
            } else if (resourceInfo instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) resourceInfo;
                appInfo.getAvailable();
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityUtils.onPagePause(activity);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ContentCenterResourceActivity.class.getName());
        super.onResume();
        ActivityUtils.onPageResume(activity);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleCount, int totalCount) {
        ContentPage page = (ContentPage) view.getTag();
        // Fires when the last row is visible: first 5 plus 10 visible equals 15 in total.
        if (totalCount > 0 && firstVisibleItem + visibleCount == totalCount) {
            // hasMore false is what allows a load; setting it true before loadMore blocks repeat
            // calls until that load's onPostExecute clears it again.
            if (!page.hasMore) {
                page.hasMore = true;
                loadMore(page);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the bound service returns its CloudServiceBinder.
        serviceBinder = (ResourceCloudService.CloudServiceBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Returns true when no network is available, after showing the no-network toast.
     */
    public boolean checkNetwork() {
        boolean noNetwork = !StringUtils2.isNetworkAvailable(activity);
        if (noNetwork)
            ToastUtils2.showNoNetworkToast(activity);
        return noNetwork;
    }

    /**
     * Each p_a_g_e token in the base URL becomes the page number, so a base with the token and 3
     * gives 3 in its place; a base without the token is returned unchanged.
     */
    private String buildPageUrl(String baseUrl, int num) {

        return baseUrl.replace("p_a_g_e", num + "");

    }


    // 撤销当前页面
    private void removePage(final View view) {

        // Releasing the page first makes late loader callbacks skip its spinner views and stops
        // onScroll from loading more.
        resetPage((ContentPage) view.getTag());
        android.os.Handler handler = new android.os.Handler();
        // Removal is posted so it runs after the animation-end callback returns rather than inside
        // it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                gestureLayout.removeView(view);
            }
        });

        animating = false;
        pageStack.remove(view);

    }

    /**
     * Shows the footer spinner and fetches the next page through a separate loader kept in
     * moreTask, so the page's first loadTask stays as it was.
     */
    private void loadMore(final ContentPage page) {
        page.moreWaitLayout.setVisibility(View.VISIBLE);
        final AsyncResourceLoader loadTask = new AsyncResourceLoader(activity);

        page.moreTask = loadTask;
        loadTask.setDataManager(cloudManager);
        loadTask.setCallback(new TaskCallback() {

            @Override
            public void onPreExecute() {
                page.listView.setFooterDividersEnabled(true);
            }

            @Override
            public void onUpdateProgress(Object progress) {
                addItem(page, progress);
            }

            @Override
            public void onPostExecute(Object data) {
                notifyPage(page);
                page.listView.setFooterDividersEnabled(false);
                ChannelListResult result = (ChannelListResult) data;

                // Same rule as the first load: false re-enables the next scroll load only while
                // pages remain beyond the one just fetched.
                if (result.getPageCount() > page.page)
                    page.hasMore = false;

                // Null once resetPage has released the page.
                if (page.moreWaitLayout != null) {
                    page.moreWaitLayout.setVisibility(View.GONE);
                }
                page.total = result.getTotalCount();
            }
        });
        // Incremented before the URL is built, so after page 1 the request is for page 2.
        page.page++;
        loadTask.load(new String[]{buildPageUrl(page.baseUrl, page.page), page.resType + "", page.isCata + ""});
    }

    private void addItem(final ContentPage page, Object object) {
        String url = "";
        String path = "";
        IResourceInfo info = (IResourceInfo) object;
        // The item is added before any logo check, so it shows even when its logo is skipped or
        // fails to load.
        page.adapter.add(info);

        if (info instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) info;
            // Every channel gets the activity-wide cataId, that of the last category opened.
            channel.setCataId(cataId);
            if (StringUtils3.isBlank(channel.getLogoUrl()) || StringUtils3.isBlank(channel.getUuid())) {
                return;
            }
            url = channel.getLogoUrl();
            path = PathUtils.getCachePath(url);
        } else if (info instanceof AppInfo) {
            AppInfo app = (AppInfo) info;
            int logoWidth = getResources().getDimensionPixelSize(R.dimen.home_image_size_width);
            int logoHeight = getResources().getDimensionPixelSize(R.dimen.home_image_size_height);
            // {WIDTH} and {HEIGHT} are filled with the logo dimension sizes in pixels, e.g. 120
            // and 90, while the cache path is derived from the unfilled template URL.
            url = app.getLogoUrl().replace("{WIDTH}", logoWidth + "").replace("{HEIGHT}", logoHeight + "");
            path = PathUtils.getCachePath(app.getLogoUrl());
        }

        // Other item types leave path empty and download nothing; a logo already cached on disk is
        // not fetched again.
        if (!StringUtils3.isBlank(path) && !new File(path).exists()) {
            final String savePath = path;
            imageLoader.loadImage(url, new ImageLoadingListener2() {

                @Override
                public void onStarted(String source, View target) {

                }

                @Override
                public void onFailed(String source, View target,
                                     FailReason e) {

                }

                @Override
                public void onComplete(String source, View target, Bitmap bitmap) {
                    if (bitmap != null) {
                        // The bitmap is saved to the cache path and the page redrawn so the
                        // adapter can use the new file.
                        CommonUtils2.saveBitmap(bitmap, savePath);
                        notifyPage(page);
                    }
                }

                @Override
                public void onCancelled(String source, View target) {

                }
            });
        }
    }

    /**
     * Posted through runOnUiThread because adapter changes must be announced on the UI thread; it
     * runs at once when already there.
     */
    private void notifyPage(final ContentPage page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                page.adapter.notifyDataSetChanged();
            }
        });
    }

    private void openChannel(ContentPage currentPage, int position, IResourceInfo resourceInfo) {
        RssChannelInfo channel = (RssChannelInfo) resourceInfo;

        Intent intent = new Intent(activity, RssChannelContentActivity.class);
        intent.putExtra("channelInfo", channel);
        intent.putExtra("from", "contentCenter");
        intent.putExtra("position", position);
        intent.putExtra("cataId", cataId);

        // Request code 0 makes the result reach the isAdded handling in onActivityResult.
        startActivityForResult(intent, 0);
    }

    private void setMoreVisibility(ContentPage page, int count) {
        // Integer arithmetic on screen height: at 1280 px, (1280 - 48) / 80 gives 15, so moreView
        // shows for up to 14 items and hides from 15 on.
        if ((DensityUtils.getScreenHeight(activity) - 48) / 80 >= count + 1) {
            page.moreView.setVisibility(View.VISIBLE);
        } else {
            page.moreView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks a popped page as finished: hasMore true blocks further scroll loads, and nulling the
     * wait views makes loader callbacks that arrive later skip them.
     */
    public void resetPage(ContentPage page) {
        page.hasMore = true;
        page.waitView = null;
        page.moreWaitLayout = null;
        page.released = true;
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ContentCenterResourceActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ContentCenterResourceActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ContentCenterResourceActivity.class.getName());
        super.onStop();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private NBSTraceUnit _nbs_trace;

    @Override
    public void addResource(String option, IResourceInfo resourceInfo,
                                    long newId) {
        // The resource reaches the service only while it is bound, but onResourceAdded is called
        // either way.
        if (serviceBinder != null)
            serviceBinder.addResource(resourceInfo, newId);
        ActivityUtils.onResourceAdded(activity);
    }

    @Override
    public void removeResource(String option, IResourceInfo resourceInfo) {
        String logoPath = null;
        if (resourceInfo instanceof RssChannelInfo) {
            RssChannelInfo channelInfo = (RssChannelInfo) resourceInfo;
            // Removal and logo deletion happen only while the service is bound; otherwise logoPath
            // stays null and no file is touched.
            if (serviceBinder != null && channelInfo != null) {
                serviceBinder.removeResource(resourceInfo);
                // Channels find their local logo from the image URL and apps from the logo URL.
                logoPath = PathUtils.getLocalPath(channelInfo.getImgUrl());
            }
        } else if (resourceInfo instanceof AppInfo) {
            AppInfo app = (AppInfo) resourceInfo;
            if (serviceBinder != null && app != null) {
                serviceBinder.removeResource(resourceInfo);
                logoPath = PathUtils.getLocalPath(app.getLogoUrl());
            }
        }
        if (!StringUtils3.isEmpty(logoPath)) {
            File logoFile = new File(logoPath);
            if (logoFile.exists()) {
                logoFile.delete();
            }
        }
    }

    /**
     * Per-page state for one list on the stack, kept as the tag of the page's root view and list.
     */
    private class ContentPage {

        TextView titleView, moreView;
        ImageView backButton;
        ListView listView;
        View footerView, waitView;
        AsyncResourceLoader loadTask, moreTask;
        ResourceAdapter2 adapter;
        RelativeLayout moreWaitLayout;
        int total;
        boolean released = false;
        /**
         * Page number last requested; starts at 1, and loadMore raises it before each request.
         */
        int page = 1;
        int resType;
        int isCata;
        String baseUrl;
        String cataIdValue;
        /**
         * Starts true so no scroll load runs before the first load finishes; see onScroll for the
         * meaning of false.
         */
        boolean hasMore = true;
    }

}

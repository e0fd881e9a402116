/*
 * Shows a pageable list of resources (categories, channels and apps) fetched from a URL whose page
 * token is filled in for each request, and lets the user open, add or remove them. Each list lives
 * in a view tagged with a SubListHolder that carries its adapter, paging state and loader tasks.
 * viewStack keeps these views with the root list at the bottom, and a right swipe animates the top
 * one away. Loaders stream items through loadItemLogo, which appends each item and caches its
 * logo; their post-execute callbacks then decide whether another page may be fetched. Adding or
 * removing a resource reaches the cloud service only while it is bound, and
 * ResourceSubscribeManager every time.
 */
package d.g.w.resource.subscribe;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elnoren.mobile.main.subscribemarket.ui.RssContentCenterResourceActivity;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base2.util.StringUtils2;
import app.api.ApiUrls;
import app.mobile.main.channel.ChannelListResult;
import app.main.core.rss.data.ResourceDataManager;
import app.mobile.main.loader.AsyncResourceLoader;
import app.mobile.main.loader.ListNavigationListener;
import app.mobile.main.loader.adapter.ResourceAdapter2;
import app.anim.AnimationEndListener;
import app.util2.ActivityUtils;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.SwipeGestureListener;
import app.util2.ToastUtils2;
import d.g.w.resource.ResourceSubscribeManager;
import common.imageloader.ImageLoader2;
import common.imageloader.ImageLoadingListener2;
import app.common.file.PathUtils;
import app.async.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click, item-click, scroll and service-connection listener, and it
 * receives add and remove requests from every adapter it creates.
 */
@NBSInstrumented
public class ContentCenterResourceFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        ServiceConnection, ResourceAdapter2.ResourceAdapterListener {

    /**
     * Per-list state, stored as the tag of the list's root view and of its ListView so that
     * getTopHolder, removeSubList and onScroll can recover it from a view.
     */
    public class SubListHolder {
        public TextView titleView;
        public ListView listView;
        public ImageView backButton;

        public ResourceAdapter2 adapter;
        public View footerView;
        public RelativeLayout footerWaitLayout;
        public int isCata;
        public int resType;
        /**
         * One-based number of the last page requested; loadNextPage raises it before building the
         * URL.
         */
        public int page = 1;
        public int totalCount;
        public String baseUrl;
        public String parentId;
        public View subWaitView;
        public TextView loadingText;

        /**
         * Acts as a fetch lock: false lets onScroll request another page, and true means a fetch
         * is running or the last page has arrived. It starts true, so no next page is requested
         * until the first page's result reports more pages.
         */
        public boolean hasMore = true;
        /**
         * Set by resetHolder once the list's view has been popped off the stack.
         */
        public boolean stale = false;

        /**
         * Loaders for page one and for later pages; loadFirstPage and loadNextPage replace them
         * with a new task on each call.
         */
        public AsyncResourceLoader refreshTask;
        public AsyncResourceLoader moreTask;
    }

    /**
     * Logo size in pixels used when the fragment is not attached and the dimension resources
     * cannot be read.
     */
    public final static int DEFAULT_IMAGE_WIDTH = 50;
    public final static int DEFAULT_IMAGE_HEIGHT = 50;

    public View contentLayout;
    public TextView titleView;
    public ListView listView;
    public Button backButton;
    public ImageView doneButton;
    public View waitView;

    public ResourceAdapter2 adapter;
    public ResourceDataManager resourceManager;

    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public Animation scaleInAnimation;
    public Animation scaleOutAnimation;

    public GestureRelativeLayout gestureContainer;
    /**
     * Stack of list views, with contentLayout at index 0 (pushed in onCreateView); the last
     * element is the list the user is looking at.
     */
    public ArrayList<View> viewStack;
    /**
     * Set when a transition animation starts and cleared when the forward animation ends or
     * removeSubList runs; while it is set, animateTransition ignores further requests.
     */
    public boolean animating;
    public boolean visibleFlag;
    public GestureDetector gestureDetector;
    public List<IResourceInfo> resources;
    /**
     * Bound to the holder passed to the most recent loadFirstPage call, so onReload always reloads
     * page one of that list.
     */
    public ListNavigationListener gestureListener;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    // 频道分类ID
    public String cataId;

    /**
     * Null until onServiceConnected runs; addResource and removeResource skip the service while it
     * is null.
     */
    public ResourceCloudService.CloudServiceBinder cloudService;
    public Activity activity;

    public final int index = 0;
    public NBSTraceUnit _nbs_trace;

    /**
     * Pops a list view: its holder is marked stale and its wait views are nulled, so that load
     * callbacks still in flight skip the null-checked wait views.
     */
    private void removeSubList(final View view) {
        resetHolder((SubListHolder) view.getTag());
        // The container removal is posted to the main looper, so it runs after the animation-end
        // callback that calls this method has returned. The stack entry below is removed at once,
        // so the stack size is already correct for the next swipe.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                gestureContainer.removeView(view);
            }
        });
        animating = false;
        viewStack.remove(view);
    }

    /**
     * Requires a non-empty stack whose top view already has a holder tag; the root view gets its
     * tag in onActivityCreated.
     */
    private SubListHolder getTopHolder() {
        View view = viewStack.get(viewStack.size() - 1);
        return (SubListHolder) view.getTag();
    }

    /**
     * Builds a list view with its own empty adapter and a footer whose "more" button and wait
     * layout both start hidden. It is pushed onto the container and the stack only when add is
     * true.
     */
    private SubListHolder createSubList(boolean add) {
        List<IResourceInfo> subResources = new ArrayList<IResourceInfo>();
        ResourceAdapter2 subAdapter = new ResourceAdapter2(activity, subResources);
        subAdapter.setDataManager(resourceManager);
        subAdapter.setListener(this);
        SubListHolder holder = new SubListHolder();
        View view = LayoutInflater.from(activity).inflate(R.layout.content_center_sublist, null);

        holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
        holder.loadingText = (TextView) view.findViewById(R.id.tv_moreAppIsmaking);

        holder.listView = (ListView) view.findViewById(R.id.lvContent);

        holder.subWaitView = view.findViewById(R.id.pbSubContentWait);
        holder.subWaitView.setVisibility(View.VISIBLE);

        holder.backButton = (ImageView) view.findViewById(R.id.btnBack);
        holder.backButton.setVisibility(View.VISIBLE);
        holder.backButton.setOnClickListener(this);

        holder.footerView = LayoutInflater.from(activity).inflate(R.layout.listview_footer_more,
                holder.listView, false);
        holder.footerWaitLayout = (RelativeLayout) holder.footerView.findViewById(R.id.rlWaitMore);

        Button moreButton = (Button) holder.footerView.findViewById(R.id.btnMore);
        moreButton.setVisibility(View.GONE);

        holder.footerWaitLayout.setVisibility(View.GONE);

        holder.listView.addFooterView(holder.footerView);
        // The ListView tag is what onScroll reads to find which holder to page.
        holder.listView.setTag(holder);
        holder.listView.setFooterDividersEnabled(false);

        holder.listView.setOnScrollListener(this);
        holder.listView.setAdapter(subAdapter);
        holder.listView.setOnItemClickListener(this);

        holder.adapter = subAdapter;

        // The root-view tag is what getTopHolder and removeSubList read.
        view.setTag(holder);

        if (add) {
            gestureContainer.addView(view);
            viewStack.add(view);
        }

        return holder;
    }

    /**
     * Needs at least two views on the stack, since it reads both the top view and the one below
     * it. Forward slides the top view in while the lower one scales out; backward slides the top
     * view out while the lower one scales back in.
     */
    private void animateTransition(boolean forward) {
        if (animating) {
            return;
        }
        final View currentView = viewStack.get(viewStack.size() - 1);
        View lowerView = viewStack.get(viewStack.size() - 2);
        if (forward) {
            currentView.setVisibility(View.VISIBLE);
            currentView.startAnimation(slideInAnimation);
            slideInAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;

                    // 刷新资源列表
                    if (gestureListener != null) {
                        // After a forward transition finishes, page one of the list bound to
                        // gestureListener is fetched again.
                        gestureListener.onReload();
                    }

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }
            });
            lowerView.startAnimation(scaleOutAnimation);
        } else {
            currentView.clearAnimation();
            currentView.startAnimation(slideOutAnimation);
            slideOutAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The backward path does not clear animating here; removeSubList does that.
                    removeSubList(currentView);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }
            });
            lowerView.startAnimation(scaleInAnimation);
        }
    }

    /**
     * Replaces every occurrence of the literal token p_a_g_e with the page number; for example,
     * "list?p=p_a_g_e" with page 3 becomes "list?p=3".
     */
    private String buildPageUrl(String url, int page) {
        String realUrl = url.replace("p_a_g_e", page + "");
        return realUrl;
    }

    /**
     * Returns true when there is no network, after showing the network-error toast, so callers
     * return early on true.
     */
    public boolean checkNetwork() {
        boolean network = StringUtils2.isNetworkAvailable(activity);
        if (!network) {
            ToastUtils2.showNetworkError(activity);
        }
        return !network;
    }

    private void initViews(View view) {
        gestureContainer = (GestureRelativeLayout) view.findViewById(R.id.subscriptionContentConter);
        contentLayout = view.findViewById(R.id.llContentCenter);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        listView = (ListView) view.findViewById(R.id.lvContent);
        doneButton = (ImageView) view.findViewById(R.id.btnDone);
        waitView = view.findViewById(R.id.pbContentWait);

        backButton = (Button) view.findViewById(R.id.btnBack);
        view.findViewById(R.id.topBar).setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
    }

    /**
     * Sets up the root list from the fragment arguments, falling back to the catalog URL and a
     * fixed title when those are empty. It then starts the first page load and binds the cloud
     * service. It relies on onCreateView having already created the views and the adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The holder is not pushed: the root view is already on the stack, so the holder is only
        // attached to it as a tag.
        SubListHolder holder = createSubList(false);
        contentLayout.setTag(holder);

        // getArguments() must be non-null here, since the fragment reads url, title, resType and
        // isCata from it directly.
        String url = getArguments().getString("url");
        String title = getArguments().getString("title");
        if (StringUtils3.isEmpty(url)) {
            url = ApiUrls.resourceCatasUrl(activity);
        }
        if (StringUtils3.isEmpty(title)) {
            titleView.setText("域市场");
        } else {
            titleView.setText(title);
        }

        // The holder's list, wait view and adapter are swapped for the root list's own, so that
        // the load callbacks update the visible root list.
        holder.listView = listView;
        holder.subWaitView = waitView;
        holder.adapter = adapter;
        holder.baseUrl = url;
        // Defaults: resType -1 and isCata 1 when the arguments lack them; both are passed to the
        // loader as strings.
        holder.resType = getArguments().getInt("resType", -1);
        holder.isCata = getArguments().getInt("isCata", 1);
        loadFirstPage(holder);
        // loadFirstPage must run first, because it creates the refreshTask used here. The loader
        // takes the page URL, the resource type and the catalog flag, in that order.
        holder.refreshTask.load(new String[] {
                buildPageUrl(holder.baseUrl, 1), "" + holder.resType, "" + holder.isCata
        });

        // With flags 0 the binding does not create the service; the connection arrives only once
        // the service is running. It is undone in onDestroy.
        activity.bindService(new Intent(activity, ResourceCloudService.class), this, 0);
    }

    /**
     * Creates page one's loader for the holder and wires its callbacks. It also replaces
     * gestureListener so that refresh cancels, and reload restarts, this holder's page-one load.
     */
    private void loadFirstPage(final SubListHolder holder) {
        // 获取第一页数据
        AsyncResourceLoader task = new AsyncResourceLoader(activity);
        holder.refreshTask = task;
        task.setDataManager(resourceManager);
        task.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                // Items arrive one by one through onUpdateProgress, so the old list must be
                // emptied before the first one is added.
                holder.adapter.clear();// 数据重新加载,列表清空
                holder.footerWaitLayout.setVisibility(View.GONE);
                holder.listView.setFooterDividersEnabled(false);
            }

            @Override
            public void onUpdateProgress(Object object) {
                loadItemLogo(holder, object);
            }

            @Override
            public void onPostExecute(Object result) {
                notifyAdapterChanged(holder);
                ChannelListResult cliResult = (ChannelListResult) result;
                // More pages exist when pageCount exceeds the current page, which unlocks
                // onScroll. Otherwise the footer is dropped and the lock stays set. For example,
                // pageCount 3 after page 1 gives hasMore false.
                if (cliResult.getPageCount() > holder.page) {
                    holder.hasMore = false;
                } else {
                    holder.listView.setFooterDividersEnabled(true);
                    holder.listView.removeFooterView(holder.footerView);
                    holder.hasMore = true;
                }

                // The wait view is null once resetHolder has run for this holder, which happens
                // when its view was popped while loading.
                if (holder.subWaitView != null) {
                    holder.subWaitView.setVisibility(View.GONE);
                }
                holder.totalCount = cliResult.getTotalCount();
                // The loading text is sized against the screen only when the holder's parentId is
                // exactly "0".
                if (holder.parentId != null && holder.parentId.equals("0")) {
                    updateFooterVisibility(holder, holder.adapter.getCount());
                }
            }
        });

        gestureListener = new ListNavigationListener() {
            @Override
            public void onRefresh() {
                holder.refreshTask.cancel(true);
            }

            @Override
            public void onReload() {
                // Reload always fetches page one again, using the holder's current base URL and
                // parameters.
                holder.refreshTask.load(new String[] {
                        buildPageUrl(holder.baseUrl, 1), holder.resType + "", holder.isCata + ""
                });
            }
        };
    }

    /**
     * Handles request code 0, the code openChannelContent uses. When a channel was added, its
     * entry in the top list gets add state 2: by position when one is given, otherwise by the
     * first RssChannelInfo with the same UUID.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && data != null) {
            boolean isAdded = data.getBooleanExtra("isAdded", false);
            int position = data.getIntExtra("position", -1);
            RssChannelInfo rssChannelInfo = (RssChannelInfo) data.getParcelableExtra("channelInfo");
            if (isAdded) {
                List<IResourceInfo> resourceInfo = getTopHolder().adapter.getItems();
                if (position > -1) {
                    // The cast assumes the item at the returned position is a channel, which holds
                    // when the position came from openChannelContent on this same list.
                    RssChannelInfo info = (RssChannelInfo) resourceInfo.get(position);
                    info.setAddState(2);
                } else if (rssChannelInfo != null) {
                    String uuid = rssChannelInfo.getUuid();
                    for (IResourceInfo info : resourceInfo) {
                        if (info instanceof RssChannelInfo) {
                            RssChannelInfo channelInfo = (RssChannelInfo) info;
                            if (channelInfo.getUuid().equals(uuid)) {
                                channelInfo.setAddState(2);
                                break;
                            }
                        }
                    }
                }
                // The list is refreshed whenever isAdded is true, even if no UUID matched.
                getTopHolder().adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);// 统计代码时长
        switch (view.getId()) {

            case R.id.btnDone:
            // Both buttons simply forward to the activity's back handling.
            case R.id.btnBack:
                activity.onBackPressed();
                break;

            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Inflates the layout, loads the four transition animations and seeds viewStack with the root
     * layout. It also wires the root adapter and installs the swipe detector. The activity and the
     * resource manager must be set before the adapter is created, since the adapter receives both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ContentCenterResourceFragment.class.getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment", container);
        View contentView = inflater.inflate(R.layout.content_center_main, null);
        activity = getActivity();
        initViews(contentView);
        resourceManager = ResourceDataManager.getInstance(activity);

        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        scaleInAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_in_left);
        scaleOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_out_left);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        viewStack = new ArrayList<View>();
        viewStack.add(contentLayout);

        resources = new ArrayList<IResourceInfo>();
        adapter = new ResourceAdapter2(activity, resources);
        adapter.setDataManager(resourceManager);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        gestureDetector = new GestureDetector(activity, new SwipeGestureListener(activity) {
            @Override
            public boolean consumeSwipeRight() {
                // A right swipe pops only when something sits above the root list, so the root
                // itself is never removed.
                if (viewStack.size() > 1) {
                    animateTransition(false);
                }
                // The swipe is still reported to the base listener, whose return value decides
                // whether the gesture is consumed.
                return super.consumeSwipeRight();
            }
        });

        gestureContainer.setGestureDetector(gestureDetector);

        NBSFragmentSession.fragmentOnCreateViewEnd(ContentCenterResourceFragment.class.getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment");
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onActivityCreated.
        activity.unbindService(this);
    }

    /**
     * Does nothing without a network. Otherwise the clicked item's type decides the action: a
     * category opens a new content-center screen for its child URL, and a channel opens its
     * content screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);// 统计代码时长
        // 如果没有网络,直接返回
        if (checkNetwork()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        // The item is read from the top holder's adapter, on the assumption that clicks come from
        // the list currently on top.
        SubListHolder holder = getTopHolder();
        IResourceInfo item = holder.adapter.getItem(position);
        if (item instanceof RssCataInfo) {
            // 打开子集合
            RssCataInfo catalog = (RssCataInfo) item;
            String url = catalog.getChildUrl();
            Intent intent = new Intent(activity, RssContentCenterResourceActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", catalog.getCataName());
            intent.putExtra("resType", catalog.getResourceType());
            // isCata 0 tells the new screen that its URL lists a category's children rather than
            // the catalog.
            intent.putExtra("isCata", 0);
            startActivity(intent);
        } else if (item instanceof RssChannelInfo) {
            openChannelContent(holder, position, item);
        } else if (item instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) item;
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Started through the host activity with request code 0. The position and channel sent here
     * come back in onActivityResult to mark the channel as added.
     */
    private void openChannelContent(SubListHolder holder, int position, IResourceInfo item) {
        RssChannelInfo channelInfo = (RssChannelInfo) item;
        Intent intent = new Intent(activity, RssChannelContentActivity.class);
        intent.putExtra("channelInfo", channelInfo);
        intent.putExtra("from", "contentCenter");
        intent.putExtra("position", position);
        intent.putExtra("cataId", cataId);
        getActivity().startActivityForResult(intent, 0);
        // Reuses the same slide-in and scale-out pair as the in-fragment forward transition.
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.scale_out_left);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ContentCenterResourceFragment.class.getName(), this);
        super.onPause();

        ActivityUtils.onPagePause(activity);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ContentCenterResourceFragment.class.getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment");
        super.onResume();
        ActivityUtils.onPageResume(activity);
        NBSFragmentSession.fragmentSessionResumeEnd(ContentCenterResourceFragment.class.getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment");
    }

    /**
     * Copies the added flag from the given app onto the first app in the top list with the same
     * app ID. A null or non-app argument, or no match, leaves the list untouched and skips the
     * refresh.
     */
    public void updateAddState(IResourceInfo resourceInfo) {
        SubListHolder holder = getTopHolder();
        List<IResourceInfo> resourceInfos = holder.adapter.getItems();
        boolean isUpdate = false;
        if (resourceInfo != null && resourceInfo instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resourceInfo;
            String uuid = appInfo.getAppId();
            for (IResourceInfo info : resourceInfos) {
                if (info instanceof AppInfo) {
                    AppInfo info2 = (AppInfo) info;
                    if (info2.getAppId().equals(uuid)) {
                        info2.setAdded(appInfo.isAdded());
                        isUpdate = true;
                        break;
                    }
                }
            }
        }
        if (isUpdate) {
            holder.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fires for every scroll of a sub list; it pages only when the last row, footer included, is
     * visible and the holder's lock is clear.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        // Every sub ListView carries its holder as its tag (set in createSubList).
        SubListHolder holder = (SubListHolder) view.getTag();

        if (totalItemCount > 0 // 如果数据是有效的
                && visibleItemCount + firstVisibleItem == totalItemCount // 并且页面已经滚动到底部
                && !holder.hasMore // 并且当前没有在加载
        ) {
            // The lock is taken before the request starts, so repeated scroll events at the bottom
            // do not start duplicate loads.
            holder.hasMore = true;
            loadNextPage(holder);
        }
    }

    /**
     * Shows the footer spinner and fetches the next page, appending its items to the existing
     * list. For example, with page 1 and pageCount 3, this loads page 2; because 3 exceeds 2, the
     * lock is released, and a later scroll loads page 3, after which the lock stays set.
     */
    private void loadNextPage(final SubListHolder holder) {
        holder.footerWaitLayout.setVisibility(View.VISIBLE);

        AsyncResourceLoader task = new AsyncResourceLoader(activity);
        holder.moreTask = task;
        task.setDataManager(resourceManager);
        task.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                holder.listView.setFooterDividersEnabled(true);
            }

            @Override
            public void onUpdateProgress(Object object) {
                loadItemLogo(holder, object);
            }

            @Override
            public void onPostExecute(Object result) {
                notifyAdapterChanged(holder);
                holder.listView.setFooterDividersEnabled(false);
                ChannelListResult cliResult = (ChannelListResult) result;
                // When this was the last page the lock is not released, so onScroll stops
                // requesting pages.
                if (cliResult.getPageCount() > holder.page) {
                    holder.hasMore = false;
                }
                // The footer layout is null if the holder was reset while this page was loading.
                if (holder.footerWaitLayout != null) {
                    holder.footerWaitLayout.setVisibility(View.GONE);
                }

                holder.totalCount = cliResult.getTotalCount();
            }
        });

        // Incremented before the URL is built, so the request is for the new page number.
        holder.page++;
        task.load(new String[] {
                buildPageUrl(holder.baseUrl, holder.page), holder.resType + "", holder.isCata + ""
        });
    }

    /**
     * Appends one streamed item to the holder's adapter, then downloads its logo into the cache
     * only if the cache file does not exist yet. Items of any other type are added but get no logo
     * download, since their path stays empty.
     */
    private void loadItemLogo(final SubListHolder holder, Object tag) {
        IResourceInfo newResource = (IResourceInfo) tag;
        String url = "";
        String path = "";
        holder.adapter.add(newResource);
        if (newResource instanceof RssChannelInfo) {
            RssChannelInfo channelInfo = (RssChannelInfo) newResource;
            // Each streamed channel takes the fragment's category ID.
            channelInfo.setCataId(cataId);
            // A channel without a logo URL or a UUID is kept in the list but gets no logo
            // download.
            if (StringUtils3.isBlank(channelInfo.getLogoUrl())
                    || StringUtils3.isBlank(channelInfo.getUuid())) {
                return;
            }
            url = channelInfo.getLogoUrl();
            path = PathUtils.getLogoCachePath(url);
        } else if (newResource instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) newResource;
            // getResources() needs the fragment to be attached, so the fixed 50 by 50 size is used
            // when it is not.
            int width = !isAdded() ? DEFAULT_IMAGE_WIDTH : getResources().getDimensionPixelSize(
                    R.dimen.home_image_size_width);
            int height = !isAdded() ? DEFAULT_IMAGE_HEIGHT : getResources().getDimensionPixelSize(
                    R.dimen.home_image_size_height);
            url = appInfo.getLogoUrl().replace("{WIDTH}", "" + width);
            url = url.replace("{HEIGHT}", "" + height);
            // The cache path is keyed on the URL template before {WIDTH} and {HEIGHT} are filled
            // in, so the file name does not change with the requested size.
            path = PathUtils.getLogoCachePath(appInfo.getLogoUrl());
        }

        if (!StringUtils3.isBlank(path) && !new File(path).exists()) {
            final String p = path;
            imageLoader.loadImage(url, new ImageLoadingListener2() {
                @Override
                public void onStarted(String imageUri, View view) {
                }

                @Override
                public void onFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // The downloaded bitmap is saved as PNG at the cache path, and the list is
                        // then redrawn so the new logo can be shown.
                        CommonUtils2.saveBitmapAsPng(loadedImage, p);
                        notifyAdapterChanged(holder);
                    }
                }

                @Override
                public void onCancelled(String imageUri, View view) {
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder service) {
        // The binder is stored for addResource and removeResource; it is never cleared on
        // disconnect.
        cloudService = (ResourceCloudService.CloudServiceBinder) service;

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Marks a popped holder: paging is unlocked, its wait views are dropped so that null-checked
     * callbacks skip them, and it is flagged stale.
     */
    public void resetHolder(SubListHolder holder) {
        holder.hasMore = false;
        holder.subWaitView = null;
        holder.footerWaitLayout = null;
        holder.stale = true;
    }

    /**
     * Posts the adapter refresh to the UI thread, so loader and image callbacks can call it from
     * any thread.
     */
    private void notifyAdapterChanged(final SubListHolder holder) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called from the adapters when the user adds a resource. The cloud service records it with
     * its expiry only while bound; subscribers are notified either way, and the addition is
     * recorded with ActivityUtils.
     */
    @Override
    public void addResource(String area, IResourceInfo resourceInfo, long expiredTime) {
        if (cloudService != null) {
            cloudService.addResource(resourceInfo, expiredTime);
        }
        ResourceSubscribeManager.getInstance().notifyChanged(resourceInfo);

        ActivityUtils.onResourceAdded(activity);
    }

    /**
     * Unsubscribes the resource, notifies subscribers, then deletes its cached image file if one
     * exists. A channel's cached image is found through its image URL and an app's through its
     * logo URL.
     */
    @Override
    public void removeResource(String area, IResourceInfo resourceInfo) {
        String logoUrl = null;
        if (resourceInfo instanceof RssChannelInfo) {
            logoUrl = ((RssChannelInfo) resourceInfo).getImgUrl();
            logoUrl = PathUtils.getImageCachePath(logoUrl);
        } else if (resourceInfo instanceof AppInfo) {
            logoUrl = ((AppInfo) resourceInfo).getLogoUrl();
            logoUrl = PathUtils.getImageCachePath(logoUrl);
        }

        if (cloudService != null) {
            cloudService.removeResource(resourceInfo);
        }
        ResourceSubscribeManager.getInstance().notifyChanged(resourceInfo);

        // Other resource types have no image path, so only the service and subscriber steps run.
        if (StringUtils3.isEmpty(logoUrl)) {
            return;
        }

        File file = new File(logoUrl);
        if (file.exists()) {
            file.delete();
        }

    }

    /*
     * 当list的Item个数小于一定值时， footerLayout也显示， 即"正在更多..."不隐藏
     */
    private void updateFooterVisibility(SubListHolder holder, int itemCount) {
        // Estimates how many 80 dp rows fit below a 48 dp header. For example, a 640 dp screen
        // gives 592 / 80 = 7 rows. With 6 items plus the footer (7 ≤ 7) the loading text stays
        // visible, and with 7 items it is hidden.
        int headHeight = DensityUtils.getScreenHeightDp(activity) - 48;
        int itemHeight = 80;
        int maxItemCount = headHeight / itemHeight;

        // The extra 1 counts the footer row.
        if (itemCount + 1 <= maxItemCount) { // 算上footer的item
            holder.loadingText.setVisibility(View.VISIBLE);
        } else {
            holder.loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * Start, visibility and create hooks only wrap the base calls with the monitoring session
     * calls around them.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ContentCenterResourceFragment.class.getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ContentCenterResourceFragment.class.getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ContentCenterResourceFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ContentCenterResourceFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ContentCenterResourceFragment.class.getName());
    }
}

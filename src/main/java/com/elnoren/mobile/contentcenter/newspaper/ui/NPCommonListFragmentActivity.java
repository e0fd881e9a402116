/*
 * Hosts one paged newspaper channel list and lets the user leave with a right swipe or Back; both
 * return RESULT_OK with the caller's "groupPosition". The activity passes its intent's "bundle"
 * extra to NPCommonListFragment as arguments, flagged to show a title bar. The fragment picks a
 * request URL from search, area or tab arguments and loads pages through NPChannelLoadTask. Loaded
 * channels are appended to one list shared with NPChannelListAdapter, and the handler given to the
 * task decides whether scrolling may fetch the next page and removes the footer on the last one.
 * Subscribe and unsubscribe actions go through a ResourceCloudService binding made in
 * onActivityCreated and released in onDestroy.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.core.api.contentcenter.newspaper.NPChannelLoadTask;
import app.core.api.contentcenter.newspaper.adapter.NPChannelListAdapter;
import d.g.w.resource.ResourceSubscribeManager;
import app.mobile.main.channel.ChannelListResult;
import app.main.core.rss.data.ResourceDataManager;
import app.cache.store.Logger2;
import app.swipeback.BaseActivity2;
import app.base2.util.StringUtils2;
import app.common.file.PathUtils;
import common.imageloader.ImageLoader2;
import common.imageloader.ImageLoadingListener2;
import app.async.TaskCallback;
import app.util2.ActivityUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.SwipeGestureListener;
import app.util2.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NPCommonListFragmentActivity extends BaseActivity2 {

    /**
     * Argument key read in onCreateView; when true the fragment shows its own title bar with a
     * back button.
     */
    public static final String TITLE_BAR_SHOW_KEY = "isTitleBarShow";

    public GestureDetector gestureDetector;
    public NBSTraceUnit traceUnit;

    /**
     * Requires the launching intent to carry a "bundle" extra; without it this throws a
     * NullPointerException, and a bundle lacking "groupPosition" returns 0.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("groupPosition", getIntent().getBundleExtra("bundle").getInt("groupPosition"));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this) {

            @Override
            public void onSwipeRight() {
                finishWithResult();
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch first; when it reports the event consumed, child
        // views, including the list, never receive it.
        boolean consume = gestureDetector.onTouchEvent(ev);
        if (consume) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onBackPressed() {
        // Back behaves like a right swipe, so the caller always gets RESULT_OK with the group
        // position.
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NPCommonListFragmentActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only on first creation: after a restore the fragment manager re-adds the saved fragment,
        // so adding here again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new NPCommonListFragment();
            // The intent's bundle object itself is modified and handed over as the fragment's
            // arguments.
            Bundle bundle = getIntent().getBundleExtra("bundle");
            bundle.putBoolean(TITLE_BAR_SHOW_KEY, true);
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.fl_container, fragment).commit();
        }

        // Must stay in onCreate because dispatchTouchEvent dereferences gestureDetector on the
        // first touch.
        setupGestureDetector();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(NPCommonListFragmentActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NPCommonListFragmentActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NPCommonListFragmentActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NPCommonListFragmentActivity.class.getName());
        super.onStop();
    }

    /**
     * Shows one list of newspaper channels for a tab, an area or a search, loading further pages
     * as the user scrolls to the footer and reporting subscribe or remove actions to the cloud
     * service.
     */
    @NBSInstrumented
    public static class NPCommonListFragment extends ListFragment implements
            NPChannelListAdapter.OnChannelActionListener,
            ServiceConnection,
            AbsListView.OnScrollListener {

        public static final int DEFAULT_STATE = 0;

        public static final int PAGE_SIZE = 30;
        /**
         * Sentinel for "no areaId argument"; without an area and not searching, the tab's
         * "requestUrl" argument is loaded.
         */
        public static final int NO_AREA_ID = -10;


        public static final String TAG = NPCommonListFragment.class.getSimpleName();


        /**
         * Current page number: starts at INITIAL_PAGE_FLAG (0), becomes 1 on the first load and
         * grows by one per scroll-triggered load.
         */
        public int page = INITIAL_PAGE_FLAG;


        public NPChannelListAdapter listAdapter;
        public ArrayList<RssChannelInfo> channels;

        public String title;

        public ImageLoader2 imageLoader = ImageLoader2.getInstance();

        /**
         * Handles messages from the load task it is passed to. what 1 with a ChannelListResult
         * re-enables paging while pages remain, or drops the footer on the last page; what 0 only
         * redraws the list.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Object obj = msg.obj;
                        if (obj != null) {
                            ChannelListResult result = (ChannelListResult) obj;
                            // Example: pageCount 3 with page 1 clears loading so onScroll may
                            // fetch page 2; pageCount 3 with page 3 leaves loading true, which
                            // stops further scroll loads.
                            if (result.getPageCount() > page) {
                                loading = false;
                            } else if (result.getPageCount() > 0
                                    && result.getPageCount() == page) {
                                // Stored in the arguments so that a recreated view does not add
                                // the footer again in onCreateView.
                                getArguments().putBoolean(
                                        FOOTER_REMOVED_KEY, true);
                                if (isVisible()) {
                                    getListView().removeFooterView(footerView);
                                }
                            }
                            // Holds the result's total count; onScroll compares it with the row
                            // count minus the footer row.
                            totalPages = result.getTotalCount();
                        }
                        break;
                    case 0:
                        listAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };

        public static final int INITIAL_PAGE_FLAG = 0;
        public static final String FOOTER_REMOVED_KEY = "footerViewRemoved";
        public static final int EMPTY_VIEW_ID = 0x00FF0001;
        public static final int PROGRESS_CONTAINER_ID = 0x00FF0002;
        /**
         * Fixed ids that onCreateView assigns to the layout's empty view, progress container and
         * list container in place of their layout ids.
         */
        public static final int LIST_CONTAINER_ID = 0x00FF0003;

        public ResourceDataManager dataManager;
        public ResourceCloudService.CloudServiceBinder cloudService;
        public View footerView;
        /**
         * Starts true so onScroll requests nothing until the handler reports more pages; onScroll
         * sets it again before each next-page load.
         */
        public boolean loading = true;

        public int totalPages;

        public NBSTraceUnit traceUnit;


        /**
         * Search takes precedence over area, and area over the tab's "requestUrl"; returns null when
         * none of them applies.
         */
        private String buildRequestUrl() {

            // A missing areaId reads as NO_AREA_ID; keyWord is only read when searching.
            int areaId = getArguments().getInt("areaId", NO_AREA_ID);
            boolean isSearch = getArguments().getBoolean("isSearch", false);
            String requestUrl = null;
            // Example: with isSearch true and areaId 5, the search URL for keyWord is still built
            // and the area is ignored.
            if (isSearch) {
                String keyWord = getArguments().getString("keyWord");
                requestUrl = ApiUrls.getScribeNpSearchUrl(keyWord, page);
            } else {
                boolean isAreaIdValid = areaId != NO_AREA_ID;
                if (isAreaIdValid) {
                    requestUrl = ApiUrls.getScribeCataResUrl("" + areaId, 2, page);
                } else {
                    requestUrl = getArguments().getString("requestUrl");
                }

            }
            return requestUrl;
        }

        /**
         * The URL is first built only to test for emptiness, while page may still be 0, then
         * rebuilt after page is raised to at least 1, and that second URL is the one sent. On the
         * first load page 0 becomes 1. A null or empty URL returns without loading, leaving the
         * progress indicator shown.
         */
        private void loadChannels() {
            String requestUrl = buildRequestUrl();
            if (StringUtils3.isEmpty(requestUrl))
                return;
            NPChannelLoadTask loadTask = new NPChannelLoadTask(getActivity(),
                    new TaskCallback() {

                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            super.onPostExecute(result);
                            // Results are appended, never replaced, so each page extends the
                            // existing list; a null result still swaps the progress indicator for
                            // the list.
                            if (result != null) {
                                //添加新的结果集
                                channels.addAll((List<RssChannelInfo>) result);
                                listAdapter.notifyDataSetChanged();

                            }

                            // isVisible guards the call for a fragment that was hidden or detached
                            // while the task ran.
                            if (isVisible()) {
                                setListShownNoAnimation(true);

                            }

                        }

                        @Override
                        public void onUpdateProgress(Object obj) {
                            super.onUpdateProgress(obj);
                            // Called once per loaded channel: a cover is downloaded only when the
                            // channel has both an image URL and a uuid and no file exists at its
                            // local image path; the bitmap is then saved there as PNG and the list
                            // redrawn.
                            if (obj != null) {
                                RssChannelInfo channelInfo = (RssChannelInfo) obj;
                                if (channelInfo.getImgUrl() != null && !channelInfo.getImgUrl().equals("")
                                        && channelInfo.getUuid() != null && !channelInfo.getUuid().equals("")) {
                                    final String imagePath = PathUtils.getImagePath(channelInfo.getImgUrl());
                                    if (!StringUtils3.isBlank(imagePath)) {
                                        File file = new File(imagePath);
                                        if (!file.exists()) {
                                            imageLoader.loadImage(channelInfo.getImgUrl(), new ImageLoadingListener2() {
                                                @Override
                                                public void onStarted(String source, View view) {

                                                }

                                                @Override
                                                public void onComplete(String source, View view, Bitmap bitmap) {
                                                    if (bitmap != null) {
                                                        CommonUtils2.saveBitmapAsPng(bitmap, imagePath);
                                                        listAdapter.notifyDataSetChanged();
                                                    }


                                                }

                                                @Override
                                                public void onFailed(String source, View view, FailReason e) {

                                                }

                                                @Override
                                                public void onCancelled(String source, View view) {

                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    });
            // The task receives the shared handler, through which paging state is updated in
            // handleMessage.
            loadTask.setDataManager(dataManager);
            loadTask.setHandler(handler);
            page = page <= 1 ? 1 : page;
            Logger2.getLogger().i(TAG, "curPage: " + page);
            loadTask.start(new String[]{buildRequestUrl()});
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The empty text is set before loading so a load that finds nothing shows it.
            setEmptyText(getActivity().getString(R.string.no_data));
            setHasOptionsMenu(true);
            ListView listView = getListView();
            listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
            // When the same instance gets here again, the old rows are cleared and paging
            // restarts, so loadChannels below refetches the first page.
            if (channels == null) {
                channels = new ArrayList<>();
            } else {
                channels.clear();
                page = INITIAL_PAGE_FLAG;
            }
            // Adapter and data manager are created once per instance and share the channels list,
            // so later changes to channels appear after notifyDataSetChanged.
            if (listAdapter == null) {
                listAdapter = new NPChannelListAdapter(getActivity(), channels);
                dataManager = ResourceDataManager.getInstance(getActivity().getApplicationContext());
                listAdapter.setDataManager(dataManager);
                listAdapter.setChannelType(2);
                listAdapter.setOnChannelActionListener(this);
                setListAdapter(listAdapter);
            }
            setListShownNoAnimation(false);
            loadChannels();
            // 绑定服务
            Intent serviceIntent = new Intent(getActivity(), ResourceCloudService.class);
            // Bound with flags 0, without BIND_AUTO_CREATE, so cloudService is only set if the
            // service is already running; until then the add and remove callbacks skip the service
            // call.
            getActivity().bindService(serviceIntent, this, 0);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request code 0 matches the one used in onListItemClick. When the channel was
            // subscribed, a row is marked with add state 2: by position when one is given,
            // otherwise the first channel whose uuid matches. For example, position 4 marks
            // channels.get(4) and skips the uuid search.
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        boolean isAdded = data.getBooleanExtra("isAdded", false);
                        int position = data.getIntExtra("position", -1);
                        RssChannelInfo channelInfo = (RssChannelInfo) data.getParcelableExtra("channelInfo");
                        if (isAdded) {
                            if (position > -1) {
                                channels.get(position).setAddState(2);
                            } else if (channelInfo != null) {
                                String uuid = channelInfo.getUuid();
                                for (int i = 0, size = channels.size(); i < size; i++) {
                                    RssChannelInfo info = channels.get(i);
                                    // == matches identical references, including both uuids being
                                    // null; otherwise equals is called on the list item's uuid.
                                    if (info.getUuid() == uuid || info.getUuid().equals(uuid)) {
                                        info.setAddState(2);
                                        break;
                                    }
                                }
                            }
                            // The adapter is flagged as changed before the redraw.
                            listAdapter.setChanged(true);
                            listAdapter.notifyDataSetChanged();
                        }

                    }
                    break;
            }
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            NBSTraceEngine.startTracingInFragment(NPCommonListFragment.class.getName());
            super.onCreate(savedInstanceState);
            NBSFragmentSession.fragmentOnCreateEnd(NPCommonListFragment.class.getName());
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            NBSFragmentSession.fragmentOnCreateViewBegin(NPCommonListFragment.class.getName(),
                    "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment",
                    container);

            // Inflated without a parent, so no layout parameters from container are applied to the
            // root.
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_list_np_common, null);
            View progressContainer = layout.findViewById(R.id.progressContainer);
            // After these setId calls the views can only be found by the constants, no longer by
            // their R.id values.
            progressContainer.setId(PROGRESS_CONTAINER_ID);

            View listContainer = layout.findViewById(R.id.listContainer);
            listContainer.setId(LIST_CONTAINER_ID);

            View emptyView = layout.findViewById(R.id.empty);
            // Tapping the empty view retries the load when the network is available, otherwise it
            // shows a network error toast.
            emptyView.setOnClickListener(new View.OnClickListener() {//retry click

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // 加网络状态判断
                    if (StringUtils2.isNetworkAvailable(getActivity())) {
                        loadChannels();
                    } else {
                        ToastUtils2.showNetworkError(getActivity());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            emptyView.setId(EMPTY_VIEW_ID);
            ListView listView = (ListView) layout
                    .findViewById(android.R.id.list);


            //一开始添加listViewFooter
            if (!getArguments().getBoolean(FOOTER_REMOVED_KEY)) {
                footerView = inflater.inflate(R.layout.listview_footer_more, null);
                listView.addFooterView(footerView);
            }
            listView.setFooterDividersEnabled(true);
            listView.setOnScrollListener(this);

            // A missing key reads as false, so no title bar is shown.
            boolean isTitleBarShow = getArguments().getBoolean(TITLE_BAR_SHOW_KEY);
            if (isTitleBarShow) {
                setupTitleBar(layout);
            }

            NBSFragmentSession.fragmentOnCreateViewEnd(NPCommonListFragment.class.getName(),
                    "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment");
            return layout;
        }


        private void setupTitleBar(RelativeLayout parentView) {
            View titleView = parentView.findViewById(R.id.titleLayout);
            titleView.setVisibility(View.VISIBLE);
            // The title shows the "areaName" argument, or 搜索结果 (search results) when searching.
            boolean isSearch = getArguments().getBoolean("isSearch", false);
            if (!isSearch) {
                TextView tvTitle = (TextView) parentView.findViewById(R.id.tvTitle);
                tvTitle.setText(getArguments().getString("areaName"));
            } else {
                TextView tvTitle = (TextView) parentView.findViewById(R.id.tvTitle);
                tvTitle.setText("搜索结果");
            }
            ImageView btnBack = (ImageView) parentView.findViewById(R.id.btnBack);
            // Back goes through the activity's onBackPressed, which in
            // NPCommonListFragmentActivity finishes with the group position result.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    getActivity().onBackPressed();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            Logger2.getLogger().i(TAG, "onDestroy");
            // Pairs with the bindService call in onActivityCreated.
            getActivity().unbindService(this);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {//go to channel
            Logger2.getLogger().i("LoaderCustom", "Item clicked: " + id);
            // Rows at or past channels.size() are the footer; with 30 channels the footer sits at
            // position 30 and its click is ignored.
            if (position >= channels.size()) {
                return;
            }
            RssChannelInfo channelInfo = channels.get(position);
            Intent intent = new Intent(getActivity(), RssChannelContentActivity.class);
            intent.putExtra("channelInfo", channelInfo);
            intent.putExtra("from", "contentCenter");
            intent.putExtra("position", position);
            intent.putExtra("cataId", "-" + 2);
            // Started from the activity with request code 0 and the fixed category id "-2".
            getActivity().startActivityForResult(intent, 0);
        }


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Loads when the last row is visible, no load is pending, and either the list has
            // scrolled past its first row or the row count minus the footer equals totalPages.
            // Example: 30 channels plus the footer make 31 rows; with firstVisibleItem 20 and 11
            // visible rows, 20 + 11 = 31, so page goes from 1 to 2 and loadChannels runs.
            if (totalItemCount > 1) {
                boolean footerAdded = firstVisibleItem > 0;
                if ((footerAdded || (totalItemCount - 1) == totalPages)
                        && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    if (!loading) {
                        if (StringUtils2.isNetworkAvailable(getActivity())) {
                            // Set before loading so further scroll callbacks do not request the
                            // same page again; the handler clears it when more pages remain.
                            loading = true;
                            page += 1;
                            loadChannels();
                        } else {
                            ToastUtils2.showNetworkError(getActivity());
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to CloudServiceBinder; a binder of another type throws
            // ClassCastException.
            ResourceCloudService.CloudServiceBinder binder = (ResourceCloudService.CloudServiceBinder) service;
            cloudService = binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onAddChannel(RssChannelInfo channel, long tagId) {
            // The cloud call happens only while bound, but subscription listeners and
            // ActivityUtils are notified regardless.
            if (cloudService != null) {
                cloudService.addChannel(channel, tagId);
            }
            ResourceSubscribeManager.getInstance().notifyChanged(channel);
            ActivityUtils.notifyResourceChanged(getActivity());
        }


        @Override
        public void onRemoveChannel(RssChannelInfo channel) {
            // Nothing happens unless the service is bound and the channel is non-null; then the
            // channel is removed, its cached cover file deleted and listeners notified.
            if (cloudService != null && channel != null) {
                cloudService.removeChannel(channel);

                //移除封面
                String imgUrl = channel.getImgUrl();
                String imgPath = PathUtils.getImagePath(imgUrl);
                if (!StringUtils3.isEmpty(imgPath)) {
                    File file = new File(imgPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                ResourceSubscribeManager.getInstance().notifyChanged(channel);
            }
        }

        /**
         * This and the following lifecycle overrides only wrap the superclass calls with
         * NBSFragmentSession hooks.
         */
        @Override
        public void onPause() {
            NBSFragmentSession.getInstance().fragmentSessionPause(NPCommonListFragment.class.getName(),
                    NPCommonListFragment.this);
            super.onPause();
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NPCommonListFragment.class.getName());
            super.setUserVisibleHint(isVisibleToUser);
        }

        @Override
        public void onResume() {
            NBSFragmentSession.fragmentSessionResumeBegin(NPCommonListFragment.class.getName(),
                    "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment");
            super.onResume();
            NBSFragmentSession.fragmentSessionResumeEnd(NPCommonListFragment.class.getName(),
                    "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment");
        }

        @Override
        public void onStart() {
            NBSFragmentSession.getInstance().fragmentSessionStarted(NPCommonListFragment.class.getName(),
                    "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment",
                    NPCommonListFragment.this);
            super.onStart();
            NBSFragmentSession.fragmentStartEnd(NPCommonListFragment.class.getName(),
                    "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment");
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of the current account's missions for the type given in the
 * arguments, and opens the matching screen when a row is tapped. loadMissions requests one page
 * and observes the response. A first-page load replaces the shared missions list and later pages
 * are appended to it, while pageCount from updatePageCount decides whether the footer offers more.
 * A tap marks the row read and routes it by active type; live rows go through a LoaderManager
 * loader whose body is parsed in onCompleteInBackground before LiveLoaderCallbacks acts on it.
 * Views must exist before initArguments sets the adapter and starts the first load.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.fanya.common.model.MoocLiveParams;
import com.elnoren.fanya.common.model.OpenClassInfo;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.Gson;

import app.swipeback.BaseFragment;
import app.course.ChapterNavigator;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.net.ApiClient;
import app.net.Resource2;
import chat.api.ChatApi;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;
import app.live.push.CastHelper;
import app.live.push.LiveManager;
import app.cache.store.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionListFragment extends BaseFragment implements View.OnClickListener, DataLoader.OnCompleteListener {
    public static final String TYPE_KEY = "type";
    public static final String TITLEBAR_HEIGHT_KEY = "titlebarHeight";

    public static final int STATUS_UNDERWAY = 1;
    public static final int STATUS_FINISHED = 2;

    public static final int PAGE_SIZE = 20;

    /**
     * The type used when the arguments carry no TYPE_KEY; it also selects the underway count in
     * updatePageCount.
     */
    public static final int STATUS_DEFAULT = STATUS_UNDERWAY;

    PullToRefreshListView listView;
    View reloadView;
    View loadingView;
    CourseMissionAdapter2 adapter;
    Activity activity3;
    /**
     * Loader id used by openChat; it is never assigned here, so it keeps the int default.
     */
    private int loaderId;

    private int missionType = STATUS_DEFAULT;
    /**
     * One-based index of the page most recently requested; refresh resets it to 1 and load-more
     * increments it.
     */
    private int pageIndex = 1;
    /**
     * Stays 0 until a response reports a nonzero count, so load-more cannot advance before the
     * first successful load.
     */
    private int pageCount = 0;
    /**
     * Backing list handed to the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<MissionStatusBean.MissionItem> missions = new ArrayList<>();
    ViewTopicListFooter footer;
    private int titlebarHeight;

    private ChapterNavigator liveHelper;
    private MissionCallback listener;

    private void initView(View view) {
         loadingView = findView(R.id.viewLoading2);
         reloadView = view.findViewById(R.id.viewReload);
         listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setupRefresh();
        listView.refresh();
        footer = new ViewTopicListFooter(getActivity());
        footer.setLoadMoreState(true, false);
        // Reads resources through activity3, which onAttach sets, so this relies on attach having
        // run before onCreateView.
        footer.setEndText(activity3.getResources().getString(R.string.list_end));
        listView.addFooterView(footer);
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        // Without arguments nothing below runs: no adapter is set and no first load starts.
        if (bundle == null ) {
            return;
        }
        missionType = bundle.getInt(TYPE_KEY, STATUS_DEFAULT);
        // A missing height reads as 0.
        titlebarHeight = bundle.getInt(TITLEBAR_HEIGHT_KEY);

        adapter = new CourseMissionAdapter2(getActivity(), missions);
        listView.setAdapter(adapter);

        liveHelper = ChapterNavigator.getInstance();
        // true makes the response replace the list instead of extending it.
        loadMissions(true);
    }

    private void bindListeners() {
        reloadView.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting before the request makes the reload fetch page 1, which then clears
                // the old rows.
                pageIndex = 1;
                loadMissions(true);
            }
        });
        footer.setTopicListFooterListener(new ViewTopicListFooter.TopicListFooterListener() {
            @Override
            public void onLoadMore() {
                // Advances only while pages remain; with pageCount 3 and pageIndex 3 a load-more
                // request does nothing.
                if (pageCount > pageIndex) {
                    pageIndex++;
                    loadMissions(false);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once scrolling stops with the last row, which is the footer because
                // getCount includes it, in view, provided the footer reports state 0 and can load
                // more.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && footer.getState() == 0
                        && footer.canLoadMore()) {
                    footer.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {}
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Ignores rapid repeat taps so one row cannot open its target twice.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // Adapter positions include header rows, so the header count is subtracted to
                // index missions; a tap on the footer gives an index at or past the end and is
                // ignored.
                if (position - listView.getHeaderViewsCount() >= missions.size()) {
                    return;
                }
                MissionStatusBean.MissionItem item = missions.get(position - listView.getHeaderViewsCount());
                if (item == null) {
                    return;
                }
                // The row is marked read before routing, so its tip is hidden even when the chosen
                // target fails to open.
                markAsRead(position + listView.getHeaderViewsCount(), item);
                // Values 5, 17 and 34 select topic, live and extra-info handling; every other
                // value opens the item's plain URL.
                if (item.getActiveType() == 5) {
                    openTopic(item);
                } else if (item.getActiveType() == 17) {
                    openLive(item);
                } else if (item.getActiveType() == 34) {
                    openExtraUrl(item);
                } else {
                    openUrl(item);
                }
            }
        });
    }

    /**
     * The flag decides whether a successful response clears missions before adding rows (true) or
     * appends to them (false). The request sends the current account's puid, the mission type,
     * pageIndex and PAGE_SIZE as strings, and the fragment is the lifecycle owner for the
     * observer.
     */
    private void loadMissions(boolean autoShowLoading) {
        ApiClient.forHost(ApiHosts.MISSION_BASE_URL)
                .create(ChatApi.class)
                .getMissionList(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        missionType + "",
                        pageIndex + "",
                        PAGE_SIZE + "").observe(this, new Observer<Resource2<MissionStatusBean>>() {
            @Override
            public void onChanged(@Nullable Resource2<MissionStatusBean> resource) {
                // A resource that is neither success nor error leaves every view untouched.
                if (resource.isSuccess()) {
                    // Returns before touching any view or activity3 once the fragment is detached
                    // or its activity is finishing.
                    if (isDetachedOrFinishing()) {
                        return;
                    }
                    // Both spinners are stopped before the payload is checked, so they end even
                    // when the body is rejected below.
                    footer.loadFinished();
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    MissionStatusBean missionStatusBean = resource.data;
                    // A missing body or a status other than 1 counts as a failure: the reload view
                    // and an error toast appear and the list keeps its old rows.
                    if (missionStatusBean == null || missionStatusBean.getStatus() != 1) {
                        reloadView.setVisibility(View.VISIBLE);
                        ToastUtils2.show(activity3, "访问网络出错");
                        return;
                    }
                    reloadView.setVisibility(View.GONE);
                    // Must run before the footer decision below, which compares the new pageCount
                    // with pageIndex.
                    updatePageCount(missionStatusBean);
                    if (autoShowLoading) {
                        missions.clear();
                    }
                    if (missionStatusBean.getData() != null && !missionStatusBean.getData().isEmpty()) {
                        missions.addAll(missionStatusBean.getData());
                    }
                    // The host gets the whole bean after missions is updated but before the
                    // adapter redraws.
                    if (listener != null) {
                        listener.onMissionLoaded(missionStatusBean);
                    }
                    // Example: a count of 45 gives pageCount 3, so pages 1 and 2 leave load-more
                    // on, and page 3 takes the end branch; an empty list turns both footer flags
                    // off.
                    if (pageCount > pageIndex) {
                        footer.setLoadMoreState(true, false);
                    } else if (missions != null && missions.size() != 0) {
                        if (isLiveEnabled()) {
                            footer.setLoadMoreState(false, false);
                        } else {
                            footer.setLoadMoreState(false, true);
                        }
                    } else {
                        footer.setLoadMoreState(false, false);
                    }

                    adapter.notifyDataSetChanged();

                } else if (resource.isError()) {
                    // On error pageIndex is left as it was, so a load-more failure leaves the
                    // index on the page that failed.
                    footer.loadFinished();
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    reloadView.setVisibility(View.VISIBLE);
                    ToastUtils2.show(activity3, "访问网络出错");
                }
            }
        });
    }

    public void refreshList() {
        // Public hook that lets the host restart the list through the pull-to-refresh view.
        listView.refresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached for toasts, dialogs, loaders and navigation; onAttach precedes onCreateView, so
        // initView can already use it.
        this.activity3 = activity;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Reload fetches the current pageIndex again. The first page replaces the list, and later
        // pages are appended.
        if (vId == R.id.viewReload) {
            loadMissions(pageIndex == 1);
        }
    }

    /**
     * Runs on the loader's background thread and fills result before onLoadFinished sees it.
     * Loader 1, openLive's request, gets the live status as its data. For the others, status 1
     * parses the data, and any other status is only copied. A parse exception leaves result
     * unchanged.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        String rawData = result.getRawData();
        // An empty body leaves result exactly as the loader produced it.
        if (StringUtils3.isEmpty(rawData)) {
            return;
        }
        try {
            if (id == 1) {
                result.setData(GsonProvider.get().fromJson(rawData, LiveStatus.class));
                return;
            }
            JSONObject jsonObject = new JSONObject(rawData);
            int status = jsonObject.optInt("status");
            if (status == 1) {
                JSONArray activeList = jsonObject.optJSONArray("activeList");
                JSONArray groupList = jsonObject.optJSONArray("groupList");
                Gson gson = GsonProvider.get();
                List<StudentMission> missionsList = new ArrayList<>();
                List<StudentMissionGroup> missionGroupList = new ArrayList<>();
                for (int missionIndex = 0; missionIndex < activeList.length(); missionIndex++) {
                    JSONObject jsonObject1 = activeList.optJSONObject(missionIndex);
                    String json = jsonObject1.toString();
                    StudentMission studentMission = gson.fromJson(json, StudentMission.class);
                    missionsList.add(studentMission);
                }
                // groupList is optional; without it no groups exist and buildMissionData returns
                // an empty list.
                if (groupList != null) {
                    for (int groupIndex = 0; groupIndex < groupList.length(); groupIndex++) {
                        JSONObject jsonObject1 = groupList.optJSONObject(groupIndex);
                        Gson groupGson = GsonProvider.get();
                        String json = jsonObject1.toString();
                        StudentMissionGroup missionGroup = groupGson.fromJson(json, StudentMissionGroup.class);
                        missionGroupList.add(missionGroup);
                    }
                }

                // Status and data are both set only here, when the body parsed fully with status
                // 1.
                List<StudentMissionData> data = buildMissionData(missionsList, missionGroupList);
                result.setStatus(status);
                result.setData(data);
            } else {
                result.setStatus(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_mission_list, null);
        // Order matters: initArguments needs listView, and bindListeners needs reloadView and
        // footer.
        initView(view);
        initArguments();
        bindListeners();
        return view;
    }

    /**
     * Holds the tapped mission so the live status fetched by loader 1 can be matched with that
     * mission's description when loading ends.
     */
    public class LiveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private MissionStatusBean.MissionItem mission;

        LiveLoaderCallbacks(MissionStatusBean.MissionItem mission) {
            this.mission = mission;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The args bundle carries the apiUrl set in openLive, and the fragment is the
            // completion listener, so parsing happens in onCompleteInBackground.
            DataLoader loader = new DataLoader(activity3, args);
            loader.setOnCompleteListener(MissionListFragment.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the finished loader makes the next openLive build a fresh loader instead
            // of getting this cached result from initLoader.
            getLoaderManager().destroyLoader(loader.getId());
            if (result.getStatus() == 1) {
                LiveStatus liveStatus = (LiveStatus) result.getData();
                // The mission's description map is turned back into JSON, which is the form the
                // live navigator and LiveParams parsing take.
                HashMap hashMap = mission.getDescription();
                Gson gson = GsonProvider.get();
                String json = gson.toJson(hashMap);
                // For livestatus 4, ifreview 1 shows a dialog and stops, an active cast shows its
                // tip and stops, and only otherwise is the live opened with status 4.
                if (liveStatus.getLivestatus() == 4) {
                    if (liveStatus.getIfreview() == 1) {
                        CustomerDialog dialog = new CustomerDialog(activity3);
                        dialog.setTitleText("此直播不支持回看")
                                .setOkButton(getString(com.gartetor.R.string.comment_ok),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        dialog.show();
                        return;
                    }
                    if (CastHelper.isActive()) {
                        CastHelper.showActiveTip(activity3);
                        return;
                    }
                    liveHelper.openLive(getActivity(), json, 4, mission.getNameTwo());
                } else {
                    // For any other status with a cast active in mode 1, the description becomes
                    // LiveParams; if it equals the live already playing, a dialog appears, else
                    // the current live plays it and a LiveException is only logged. Any other cast
                    // mode shows the tip, and with no cast the live opens with the reported
                    // status.
                    if (CastHelper.isActive()) {
                        if (CastHelper.getMode() == 1) {
                            // An empty description JSON stops here without any message.
                            if (TextUtils.isEmpty(json)) return;
                            LiveParams param = GsonProvider.get().fromJson(json, com.elnoren.mobile.live.LiveParams.class);
                            if (param.equals(LiveManager.getInstance().getCurrentLive().getLiveParams())) {
                                CustomerDialog dialog = new CustomerDialog(getContext());
                                dialog.setTitleText("此直播正在观看")
                                        .setOkButton("确定",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                dialog.show();
                                return;
                            }
                            try {
                                LiveManager.getInstance().getCurrentLive().play(param, mission.getNameTwo());
                            } catch (LiveException e) {
                                Logger2.getLogger().e("live_tag", Log.getStackTraceString(e));
                            }
                        } else {
                            CastHelper.showActiveTip(getContext());
                        }
                    } else {
                        liveHelper.openLive(getActivity(), json, liveStatus.getLivestatus(), mission.getNameTwo());
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Handles the result of the loader started by openChat, keeping the mission whose URL may be
     * opened.
     */
    public class OpenClassLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private MissionStatusBean.MissionItem mission;

        OpenClassLoaderCallbacks(MissionStatusBean.MissionItem mission) {
            this.mission = mission;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity3, args);
            loader.setOnCompleteListener(MissionListFragment.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroyed for the same reason as in LiveLoaderCallbacks, so a repeat openChat gets a
            // fresh request.
            getLoaderManager().destroyLoader(loader.getId());
            if (result.getStatus() == 1) {
                OpenClassInfo openClassInfo = (OpenClassInfo) result.getData();
                if (openClassInfo == null) {
                    // Runs only when status is 1 and no OpenClassInfo came back.
                    liveHelper.openPage((Context) activity3, "", 2, mission.getUrl());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    private void openUrl(MissionStatusBean.MissionItem mission) {
        // Passes the item's URL to the navigator unchanged, so an item without a URL reaches it as
        // null.
        String url = mission.getUrl();
        liveHelper.openPage((Context) activity3, "", 2, url);
    }

    /**
     * Reads chatId from the item's extraInfo, formats it with an empty string into isUpCourseUrl,
     * and starts the loader under loaderId with that URL.
     */
    private void openChat(MissionStatusBean.MissionItem mission) {
        String extraInfo = mission.getExtraInfo();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(extraInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String chatId = jsonObject.optString("chatId");
        // Destroying first makes initLoader create a new loader with this bundle rather than reuse
        // one already under the same id.
        getLoaderManager().destroyLoader(loaderId);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", String.format(ApiUrls.isUpCourseUrl(), "", chatId));

        getLoaderManager().initLoader(loaderId, bundle, new OpenClassLoaderCallbacks(mission));
    }

    private void openExtraUrl(MissionStatusBean.MissionItem mission) {
        String extraInfo = mission.getExtraInfo();
        // Blank or null extraInfo opens nothing.
        if (!StringUtils3.isBlank(extraInfo)) {
            liveHelper.openByExtraInfo(activity3, extraInfo);
        }
    }

    /**
     * extraInfo must be JSON whose topicId parses as an integer; any failure there is printed and
     * no topic opens.
     */
    private void openTopic(MissionStatusBean.MissionItem mission) {
        try {

            String extraInfo = mission.getExtraInfo();
            JSONObject jsonObject = new JSONObject(extraInfo);
            String groupId = jsonObject.optString("groupId");
            String topicId = jsonObject.optString("topicId");
            liveHelper.openGroupTopic(activity3,"",groupId,Integer.valueOf(topicId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标记课程列表中的条目为已读
     */
    private void markAsRead(int position, MissionStatusBean.MissionItem item) {
        if (item.getIsLook() == 0) {
            item.setIsLook(1);
            adapter.hideTipAt(position - listView.getHeaderViewsCount(), listView);
        }
    }

    private void openLive(MissionStatusBean.MissionItem mission) {
        //get live params
        getLoaderManager().destroyLoader(1);
        Bundle bundle = new Bundle();
        Gson gson = GsonProvider.get();
        HashMap hashMap = mission.getDescription();
        String json = gson.toJson(hashMap);
        // The stream name and vdoid from these params build the live status URL; id 1 makes
        // onCompleteInBackground parse the reply as LiveStatus.
        MoocLiveParams moocLiveParams = GsonProvider.get().fromJson(json, MoocLiveParams.class);
        bundle.putString("apiUrl", ApiUrls.liveStatusUrl(moocLiveParams.getStreamName(), moocLiveParams.getVdoid()));

        getLoaderManager().initLoader(1, bundle, new LiveLoaderCallbacks(mission));
    }

    /**
     * Arguments set here are read in initArguments under TYPE_KEY and TITLEBAR_HEIGHT_KEY.
     */
    public static MissionListFragment newInstance(Bundle bundle) {
        MissionListFragment missionListFragment = new MissionListFragment();
        missionListFragment.setArguments(bundle);
        return missionListFragment;
    }

    /**
     * Rounds the reported total up to whole pages: 45 gives 45 / 20 + 1 = 3, and 40 gives 2. A
     * count of 0 keeps the earlier pageCount.
     */
    private void updatePageCount(MissionStatusBean missionStatusBean) {
        int count = 0;
        // Any type other than STATUS_UNDERWAY reads the finished count.
        if (missionType == STATUS_UNDERWAY) {
            count = missionStatusBean.getUnderWayCount();
        } else {
            count = missionStatusBean.getFinishCount();
        }
        if (count != 0) {
            if (count % PAGE_SIZE == 0) {
                pageCount = count / PAGE_SIZE;
            } else {
                pageCount = count / PAGE_SIZE + 1;
            }
        }
    }

    public void setListener(MissionCallback listener) {
        // Optional; loadMissions checks for null before calling it.
        this.listener = listener;
    }

    /**
     * Each group, in order, gets the missions whose groupId equals its id; missions without a
     * matching group are left out. If missionsList is empty, the result is empty even when groups
     * exist.
     */
    private List<StudentMissionData> buildMissionData(List<StudentMission> missionsList, List<StudentMissionGroup> missionGroupList) {
        List<StudentMissionData> data = new ArrayList<>();
        if (missionsList != null && missionsList.size() > 0) {
            for (StudentMissionGroup group : missionGroupList) {
                StudentMissionData studentMissionData = new StudentMissionData();
                studentMissionData.setGroup(group);
                List<StudentMission> subList = new ArrayList<>();
                for (StudentMission mission : missionsList) {
                    if (group.getId() == mission.getGroupId()) {
                        subList.add(mission);
                    }
                }
                studentMissionData.setChildList(subList);
                data.add(studentMissionData);
            }
        }
        return data;
    }

    private boolean isLiveEnabled() {
        // Fixed false, so a last page with rows always gets setLoadMoreState(false, true).
        return false;
    }

    /**
     * Called once for each successful response whose status is 1, after the list has been updated.
     */
    public interface MissionCallback {
        void onMissionLoaded(MissionStatusBean bean);
    }
}

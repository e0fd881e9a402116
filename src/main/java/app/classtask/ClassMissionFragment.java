/*
 * Shows one tab of a class's activity list as grouped, expandable rows and carries out the start,
 * end, delete, edit and add actions that the row adapter reports back. loadMissions sends the
 * tab's status and stored mcode to the list endpoint. MissionListParser turns the JSON reply into
 * MissionListData groups on the loader's background thread, and MissionListLoaderCallbacks merges
 * them into missionGroups, the same list the adapter draws from. Starting or ending an item puts
 * its aid in the static pendingAids set and sends a request through ChatCourseLoaderCallbacks; on
 * success that reloads the list and may post the item to the class chat. Items opened by click are
 * queued in pendingAttachmentIds and fetched again in onResume, so their row shows changes made on
 * the other screen. Each loader id is destroyed before it is started again, so every call sends a
 * new request instead of handing back a kept result.
 */
package app.classtask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.ui.ClassMissionActivity;
import com.elnoren.mobile.fanya.ui.EditMissionActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.refresh.PullToRefreshBase;
import com.gartetor.refresh.PullToRefreshExpandableListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.base.lifecycle.ActivityLauncher;
import app.cache.store.Logger2;
import app.course.LiveLauncher;
import app.live.push.CastHelper;
import app.live.push.LiveManager;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.attachment.AttachmentParser;
import app.attachment.videoupload.AttachmentSender;
import app.popup2.CacheManager;
import editor.html.ChatCourseDetailActivity;
import group.topic.detail.TopicBodyFragment;
import app.course.ChapterNavigator;
import app.mooc.course.net.api.ApiUrls;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter events arrive here through MissionActionListener. The adapter and the onLoadFinished
 * callbacks share missionGroups, and that list is changed only in those main-thread callbacks. The
 * background parsers hand back new lists and objects through Result instead.
 */
@NBSInstrumented
public class ClassMissionFragment extends BaseFragment implements MissionListAdapter.MissionActionListener {
    /**
     * Request codes for the edit screen. onActivityResult treats edit and add alike, reloading on
     * RESULT_OK, and treats refresh as a pull-to-refresh. They are sent through the activity's
     * startActivityForResult, so results reach this fragment's onActivityResult only if the host
     * passes them on.
     */
    public static final int EDIT_MISSION_REQUEST = 0x9111;
    public static final int ADD_MISSION_REQUEST = 0x9112;
    public static final int REFRESH_REQUEST = 0x9113;
    /**
     * Loader ids are kept apart from listLoaderId (0x8111), so the list load and these requests
     * can run at the same time. SYNC and MISSION share LoaderResultCallbacks and are told apart by
     * id, both in the background parser and in dispatchLoaderResult.
     */
    public static final int SYNC_LOADER_ID = 0x8115;
    public static final int MISSION_LOADER_ID = 0x8114;
    public static final int CHAT_COURSE_LOADER_ID = 0x8113;
    public static final int CHAT_STATUS_LOADER_ID = 0x8112;

    /**
     * Read from the fragment arguments in onCreateView. Their ids, together with the account puid,
     * go into the request URLs.
     */
    public Clazz clazz;
    public Course course;

    public int index;//fragment下标
    /**
     * Tab shown by this fragment. Tab 0 is the only tab where items can be edited or have their
     * html page opened from the toggle. getTabMcode and setTabMcode map 0 and 1 to their own mcode
     * fields and any other value to tabMcode2.
     */
    public int status;

    /**
     * Set to the host activity in onAttach and used for loaders, dialogs and launch intents.
     */
    public Context context;
    /**
     * Visible from initView until the first load finishes. reloadView appears only when a list
     * load returns a status other than 1.
     */
    public View loadingView;
    public View reloadView;

    public TextView emptyView;
    public PullToRefreshExpandableListView listView;
    /**
     * Built in initView over missionGroups itself, so rows are updated by changing that list and
     * calling notifyDataSetChanged.
     */
    public MissionListAdapter adapter;
    /**
     * The last item confirmed for start or end in loadAttachmentDetail. AttachmentStatusParser and
     * ChatCourseLoaderCallbacks read it when the reply arrives, so a later toggle of another item
     * replaces it.
     */
    public Attachment attachment;
    public NBSTraceUnit _nbs_trace;

    //每个tab的数据mcode，同步数据后更新
    public String tabMcode0 = "";
    public String tabMcode1 = "";
    public String tabMcode2 = "";

    //列表数据加载器
    public int listLoaderId = 0x8111;
    //列表数据解析结果
    public ArrayList<MissionListData> missionGroups = new ArrayList<>();
    //是否要同步数据
    public boolean syncFailed = false;
    //待刷新的活动id
    public List<String> pendingAttachmentIds = new ArrayList<>();
    //开始活动aid(防止短时间重复开始)
    public static Set<String> pendingAids = new HashSet<>();

    /**
     * Returns the static set, which every instance of this fragment shares. A start sent from one
     * tab therefore blocks toggling the same aid on another tab until a list load clears the set.
     */
    public static Set getPendingAids() {
        return pendingAids;
    }

    private void startAddMission() {
        // The current groups go into CacheManager under "data" for the edit screen to read. The
        // screen then opens in mode 0, with position 0 and no group.
        CacheManager.getInstance().put("data", missionGroups);
        Intent intent = buildEditIntent(0, 0, null);
        getActivity().startActivityForResult(intent, ADD_MISSION_REQUEST);
    }

    //打开web页面
    private void openWebViewer() {
        WebViewerParams params = new WebViewerParams();
        // The page address comes from ApiUrls, built from the course id, the current account's
        // puid and the class id.
        params.setUrl(ApiUrls.asyncActivePageUrl(course.id, AccountManager.getInstance().getCurrentAccount().getPuid(),
                clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    //更新空白状态
    private void refreshEmptyView() {
        // The host's canAddMission result overwrites syncFailed on every call. A value set by
        // handleSyncResult or onActivityResult therefore lasts only until the next call here.
        if (getActivity() instanceof ClassMissionActivity) {
            syncFailed = ((ClassMissionActivity) getActivity()).canAddMission();
        }
        // On tab 0 with the flag set, the hint with a coloured, clickable part is shown, and the
        // method returns whatever the list holds.
        if (status == 0 && syncFailed) {
            emptyView.setVisibility(View.VISIBLE);
            String str = getString(R.string.course_no_activity_tag1);
            String colorStr = getString(R.string.course_no_activity_tag2);
            // The coloured span starts at the first place the second string occurs in the first,
            // and runs for its length. For example, index 5 and length 4 colour characters 5 to 8.
            // This local index hides the field of the same name.
            int index = str.indexOf(colorStr);
            SpannableStringBuilder sb = new SpannableStringBuilder(str);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), index, index + colorStr.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyView.setText(sb);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // A click on the hint opens the page built in openWebViewer.
                    openWebViewer();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return;
        }
        emptyView.setText(R.string.course_no_activity);
        // Groups can exist with no children, so the view is hidden only when at least one group
        // has a child. Groups with 3 and 0 children give visibleLen 1 and hide it; groups with 0
        // and 0 children show it.
        if (missionGroups.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            int visibleLen = 0;
            for (MissionListData data : missionGroups) {
                List<Attachment> children = data.getMissionList();
                if (children != null && children.size() > 0) {
                    visibleLen++;
                }
            }
            if (visibleLen > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView(View view) {
        listView = (PullToRefreshExpandableListView) view.findViewById(R.id.lvMission);
        // A null indicator removes the expand arrow. Groups are expanded in code after each load
        // instead.
        listView.getRefreshableView().setGroupIndicator(null);
        listView.setOnRefreshListener(refreshListener);
        // Only a pull from the top refreshes, and that calls refreshListener, which asks the host
        // to reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat list position is turned into a packed group/child position. A group row
                // opens the add screen, while a child row only reads its positions. Returning
                // false leaves the long press unconsumed.
                long packPosition = listView.getRefreshableView().getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(packPosition);
                int groupPosition = 0, childPosition;
                switch (itemType) {
                    case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                        groupPosition = ExpandableListView.getPackedPositionGroup(packPosition);
                        startAddMission();
                        break;
                    case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                        groupPosition = ExpandableListView.getPackedPositionGroup(packPosition);
                        childPosition = ExpandableListView.getPackedPositionChild(packPosition);
                        break;
                }
                return false;
            }
        });
        // The adapter also gets the tab status, and it reports row actions back through this
        // fragment's listener methods.
        adapter = new MissionListAdapter(missionGroups, context, status);
        adapter.setMissionActionListener(this);
        listView.getRefreshableView().setAdapter(adapter);
        loadingView = view.findViewById(R.id.viewLoading);
        // Stays visible until a list load finishes. A fragment whose status differs from its index
        // keeps it until loadMissions runs.
        loadingView.setVisibility(View.VISIBLE);
        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Retry runs the list load again.
                loadMissions();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        emptyView = (TextView) view.findViewById(R.id.showEmpty);
    }

    //重新加载待刷新活动的数据
    private void loadSyncState() {
        // getLoaderManager needs an attached fragment, so no request is sent once the fragment is
        // detached.
        if (!isAdded()) return;
        getLoaderManager().destroyLoader(SYNC_LOADER_ID);
        Bundle args = new Bundle();
        // Only the first queued id is requested. applyAttachmentUpdate then clears the whole
        // queue, so any later ids in it are not fetched.
        args.putString("apiUrl", ApiUrls.activeDataUrl(pendingAttachmentIds.get(0)));
        getLoaderManager().initLoader(SYNC_LOADER_ID, args, new LoaderResultCallbacks());
    }

    //加载云同步数据
    private void loadMissionStatus() {
        // Fetches cloud-sync status for the course, account and class. The reply goes through
        // parseStatusResult and then handleSyncResult.
        getLoaderManager().destroyLoader(MISSION_LOADER_ID);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.asyncActiveLibDataUrl(course.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), clazz.id));
        getLoaderManager().initLoader(MISSION_LOADER_ID, args, new LoaderResultCallbacks());
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Serves both SYNC_LOADER_ID and MISSION_LOADER_ID. The background parser attached here and
     * dispatchLoaderResult both branch on the loader id.
     */
    public class LoaderResultCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            // MissionLoaderListener shapes the Result on the loader's thread before onLoadFinished
            // sees it.
            loader.setOnCompleteListener(new MissionLoaderListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the finished loader means the next initLoader with this id builds a new
            // loader instead of delivering this result again.
            getLoaderManager().destroyLoader(loader.getId());
            // loadingView is hidden for both ids, including the sync re-fetch, which did not show
            // it.
            loadingView.setVisibility(View.GONE);
            dispatchLoaderResult(loader.getId(), result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    //处理回调
    private void dispatchLoaderResult(int loaderId, Result result) {
        // Ids other than these two are ignored.
        switch (loaderId) {
            case SYNC_LOADER_ID:
                applyAttachmentUpdate(result);
                break;
            case MISSION_LOADER_ID:
                handleSyncResult(result);
                break;
            default:
                break;
        }
    }

    //处理云同步
    private void handleSyncResult(Result result) {
        // Status 1 is set by parseStatusResult. Success clears the flag and starts the same reload
        // a pull gesture would. Failure shows a toast and leaves the list as it is.
        if (result.getStatus() == 1) {
            syncFailed = false;
            refreshListener.onRefresh(listView);
        } else {
            ToastUtils2.showToast(getActivity(), "同步数据出错");
            syncFailed = true;
        }
    }

    private void applyAttachmentUpdate(Result result) {
        // The queue is emptied first, so a failed re-fetch is not repeated on the next resume.
        pendingAttachmentIds.clear();
        if (result.getStatus() == 1) {
            // The reply is a single updated item. In each group, the first attachment with the
            // same aid receives it; the break leaves only the inner loop, so the other groups are
            // still checked. Children lists and each child's chat course are read without null
            // checks.
            AttChatCourse attChatCourse = (AttChatCourse) result.getData();
            for (MissionListData data : missionGroups) {
                if (data == null) continue;
                List<Attachment> children = data.getMissionList();
                for (Attachment att : children) {
                    AttChatCourse att2 = att.getAtt_chat_course();
                    if (StringUtils3.isEqual(attChatCourse.getAid(), att2.getAid())) {
                        att.setAtt_chat_course(attChatCourse);
                        break;
                    }
                }
            }
            // One refresh after all groups have been updated.
            adapter.notifyDataSetChanged();
        }
    }

    //加载课程任务
    public void loadMissions() {
        // Skipped when detached, because getLoaderManager needs the fragment attached.
        if (!isAdded()) return;
        getLoaderManager().destroyLoader(listLoaderId);
        Bundle args = new Bundle();
        // The mcode stored for this tab is sent so the server can answer with cresult.
        // parseSyncResultData stores the new mcode when the list is replaced. Page 0 and the
        // course role are also sent.
        String mcode = getTabMcode(status);
        args.putString("apiUrl", ApiUrls.taskListUrl(course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), status, 0, mcode, course.role));
        getLoaderManager().initLoader(listLoaderId, args, new MissionListLoaderCallbacks());
    }

    //获取每个TAB的数据更新mcode
    private String getTabMcode(int status) {
        // Any status other than 0 or 1 reads tabMcode2, the same mapping as setTabMcode.
        if (status == 0) {
            return tabMcode0;
        } else if (status == 1) {
            return tabMcode1;
        }
        return tabMcode2;
    }

    /**
     * 解析列表数据
     */
    public class MissionListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // MissionListParser builds the grouped list on the loader thread.
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new MissionListParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Ends the pull indicator whether or not the load succeeded.
            listView.onRefreshComplete();
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (result.getStatus() == 1) {
                // cresult 1 replaces the list and stores the new mcode. Any other value, including
                // -1 for unreadable JSON, appends the new groups to those already shown. Example:
                // 2 shown groups plus 2 received give 4 groups with cresult 0, but 2 groups with
                // cresult 1.
                List<MissionListData> items = (List<MissionListData>) result.getData();
                int cresult = parseSyncResultData(result);
                if(cresult==1){
                    missionGroups.clear();
                }
                missionGroups.addAll(items);
                // Every group is expanded, because children are always shown open. The empty view
                // and the adapter are refreshed after every successful load.
                if (missionGroups != null && !missionGroups.isEmpty()) {
                    for (int i = 0; i < missionGroups.size(); i++) {
                        listView.getRefreshableView().expandGroup(i);
                    }
                }
                refreshEmptyView();
                adapter.notifyDataSetChanged();
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
            // The shared set is cleared after every finished list load, success or not, so any
            // item can be toggled again.
            getPendingAids().clear();
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    //解析云同步
    private int parseSyncResultData(Result result) {
        // The raw JSON is parsed again here on the main thread. A missing cresult reads as 0
        // through optInt.
        String jsonStr = result.getRawData();
        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            int cresult = jsObj.optInt("cresult");
            if (cresult == 1) {
                // The new mcode is stored under this tab's status.
                setTabMcode(jsObj.optString("mcode"), status);
            }
            return cresult;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // -1 marks unparsable JSON, and the caller then appends instead of replacing.
        return -1;
    }

    private void setTabMcode(String mcode, int position) {
        if (position == 0) {
            tabMcode0 = mcode;
        } else if (position == 1) {
            tabMcode1 = mcode;
        } else {
            tabMcode2 = mcode;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used as the context for loaders, dialogs and intents.
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ClassMissionFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassMissionFragment", container);
        // With no container there is no view to show, so nothing is read or loaded.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(ClassMissionFragment.class.getName(),
                    "com.elnoren.mobile.fanya.ui.ClassMissionFragment");
            return null;
        }
        // The arguments come from newInstance and must hold clazz, course, status and index.
        Bundle args = getArguments();
        clazz = args.getParcelable("clazz");
        course = args.getParcelable("course");
        status = args.getInt("status");
        index = args.getInt("index");
        View layout = inflater.inflate(R.layout.class_mission_list, container, false);
        initView(layout);
        // Set before the first load. refreshEmptyView reads the host again each time it runs.
        if (getActivity() instanceof ClassMissionActivity) {
            syncFailed = ((ClassMissionActivity) getActivity()).canAddMission();
        }
        // Only the fragment whose status equals its index loads at once. The others wait until
        // loadMissions is called.
        if(status==index){
            loadMissions();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(ClassMissionFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassMissionFragment");
        return layout;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ClassMissionFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassMissionFragment");
        super.onResume();
        // Items opened by click are queued in handleAttachmentClick. Returning to this screen
        // fetches the first of them again, so its row shows what changed on the other screen.
        if (!pendingAttachmentIds.isEmpty()) {
            loadSyncState();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(ClassMissionFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassMissionFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers any work, so a cancelled edit screen leaves the list as shown.
        if (requestCode == EDIT_MISSION_REQUEST || requestCode == ADD_MISSION_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                loadMissions();
            }
        } else if (requestCode == REFRESH_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The refresh request comes from startEditMission. A successful result shows the
                // refreshing state and clears the flag.
                listView.setRefreshing();
                syncFailed = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This adapter event needs no work here.
     */
    @Override
    public void onAttachmentSelected(Attachment attachment) {
    }

    public PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Reloading is done by the host, which owns all the tabs. When the host is another
            // activity, the refresh does nothing here.
            if (getActivity() instanceof ClassMissionActivity) {
                ((ClassMissionActivity) getActivity()).loadMissionList(true);
            }
        }
    };

    public void startEditMission(int position) {
        // The empty args bundle adds no extras. The edit screen opens in mode 1 at the flattened
        // position from indexOfItem, and its result returns as REFRESH_REQUEST.
        Bundle args = new Bundle();
        CacheManager.getInstance().put("data", missionGroups);
        Intent intent = buildEditIntent(1, position, null);
        intent.putExtras(args);
        getActivity().startActivityForResult(intent, REFRESH_REQUEST);
    }

    public static ClassMissionFragment newInstance(Bundle args) {
        // The bundle must carry clazz, course, status and index, which onCreateView reads.
        ClassMissionFragment fragment = new ClassMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void parseCourseResult(Result result) {
        // Runs on the loader thread for SYNC_LOADER_ID. Empty raw data returns with the Result
        // untouched. result 1 maps the data object into AttChatCourse through Gson; any other
        // value copies msg into the message. Any exception, such as a missing data object, sets
        // status 0.
        String jsonStr = result.getRawData();
        if (StringUtils3.isEmpty(jsonStr)) return;
        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            int res = jsObj.optInt("result");
            if (res == 1) {
                result.setStatus(1);
                JSONObject obj = jsObj.optJSONObject("data");
                Gson gson = GsonProvider.getGson();
                // The instanceof checks send the call through the tracing wrapper when the object
                // has the expected type.
                String dataStr = !(obj instanceof JSONObject) ? obj.toString()
                        : NBSJSONObjectInstrumentation.toString(obj);
                AttChatCourse attChatCourse = !(gson instanceof Gson)
                        ? gson.fromJson(dataStr, AttChatCourse.class)
                        : NBSGsonInstrumentation.fromJson(gson, dataStr, AttChatCourse.class);
                result.setData(attChatCourse);
            } else {
                String msg = jsObj.optString("msg");
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
    }

    private void parseStatusResult(Result result) {
        // Runs for MISSION_LOADER_ID. A status field of 1 means success and anything else sets 0.
        // Empty raw data or a parse error leaves the Result as the loader made it.
        String jsonStr = result.getRawData();
        if (StringUtils3.isEmpty(jsonStr)) return;
        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            if (jsObj.optInt("status") == 1) {
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAttachmentDetail(Attachment attachment) {
        // Sends the start or end request for a type 15 item. For any other type it only removes
        // the previous loader.
        getLoaderManager().destroyLoader(CHAT_COURSE_LOADER_ID);
        Bundle args = new Bundle();
        if (attachment.getAttachmentType() == 15) {
            // Stored for AttachmentStatusParser and ChatCourseLoaderCallbacks, which read it when
            // the reply arrives.
            this.attachment = attachment;
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            if (attChatCourse == null) return;
            // The aid is marked before sending, so onToggleRequest refuses a second toggle of it
            // until a list load clears the set or the request fails.
            pendingAids.add(attChatCourse.getAid());
            String jurl = attChatCourse.getUrl();
            // Type 27 gets startflag=1 added to its url, the same as in onToggleRequest.
            if (attChatCourse.getActiveType() == 27) {
                jurl += "&startflag=1";
            }
            try {
                // The url and title are UTF-8 encoded because they go into the query string of
                // another URL.
                String encodeJurl = URLEncoder.encode(jurl, "utf-8");
                String encodeTitle = URLEncoder.encode(attChatCourse.getTypeTitle(), "utf-8");
                // Placeholders are filled in order: aid, class id, status + 1 (tab 0 sends 1, tab
                // 1 sends 2), puid, encoded title, encoded url, course id. If an exception occurs
                // here, it is printed and no request is sent.
                String url = String.format(ApiUrls.taskSetStatusDetailUrl(), attChatCourse.getAid(), clazz.id,
                        status + 1, AccountManager.getInstance().getCurrentAccount().getPuid(), encodeTitle,
                        encodeJurl, course.id);
                args.putString("apiUrl", url);
                getLoaderManager().initLoader(CHAT_COURSE_LOADER_ID, args, new ChatCourseLoaderCallbacks(attChatCourse));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击了附件
     */
    private void handleAttachmentClick(Attachment attachment) {
        // Only type 15 items are handled. The branch depends on activeType together with the tab
        // status, so the same type can open differently on different tabs; type 17 on tab 0, for
        // example, falls through to the web page.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            String attachmentId = attChatCourse.getAid();
            // Queued for the onResume re-fetch unless the aid is "0" or this is tab 2.
            if (!(Objects.equals("0", attachmentId)) && status != 2) {
                pendingAttachmentIds.add(attachmentId);
            }
            if (attChatCourse.getActiveType() == 35 && status == 0) {
                openChatCourseDetail(attChatCourse, 0);
            } else if (attChatCourse.getActiveType() == 17 && status != 0) {//直播
                // The live state comes from the status field of the extra info. If the extra info
                // is not JSON, the state stays 0.
                String info = attChatCourse.getExtraInfo();
                int liveStatus = 0;
                try {
                    liveStatus = new JSONObject(info).optInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The description is turned back into a JSON string, both for the live launchers
                // and for reading LiveParams.
                Gson gson = GsonProvider.getGson();
                String description = !(gson instanceof Gson) ? gson.toJson(attChatCourse.getDescription())
                        : NBSGsonInstrumentation.toJson(gson, attChatCourse.getDescription());
                // States 1 and 3 take the join path. Otherwise, ifReview 1 shows a notice, and any
                // other item opens through openLiveDefault.
                if (liveStatus == 1 || liveStatus == 3) {
                    // While a cast is active, a type 1 cast switches the running live unless it is
                    // already this one. Other cast types only show the tip.
                    if (CastHelper.isActive()) {
                        if (CastHelper.getActiveType() == 1) {
                            LiveParams controlLiveParams = attChatCourse.getLiveParams(LiveParams.class);
                            if (controlLiveParams == null) return;
                            if (controlLiveParams.equals(LiveManager.getInstance().getController().getLiveParams())) {
                                CustomerDialog dialog = new CustomerDialog(getContext());
                                dialog.setTitleText("此直播正在观看")
                                        .setOkButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                di.dismiss();
                                            }
                                        });
                                dialog.show();
                            } else {
                                try {
                                    LiveManager.getInstance().getController().switchLive(controlLiveParams,
                                            attChatCourse.getSubTitle());
                                } catch (LiveException e) {
                                    Logger2.getInstance().e("live_tag", Log.getStackTraceString(e));
                                }
                            }
                        } else {
                            CastHelper.showActiveTip(context);
                        }
                    } else {
                        try {
                            // Without a cast, LiveParams are read from the description. isYunShi 1
                            // uses the course launcher; anything else uses the push launcher with
                            // the raw JSON.
                            JSONObject object = new JSONObject(description);
                            String objectStr = NBSJSONObjectInstrumentation.toString(object);
                            LiveParams params = !(gson instanceof Gson)
                                    ? gson.fromJson(objectStr, LiveParams.class)
                                    : NBSGsonInstrumentation.fromJson(gson, objectStr, LiveParams.class);
                            if (params == null) return;
                            if (params.getIsYunShi() == 1) {//云视直播
                                LiveLauncher.launchLive(context, params, attChatCourse.getSubTitle());
                            } else {
                                app.live.push.LiveLauncher.openLiveFromJson(context, description, attChatCourse
                                        .getSubTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (attChatCourse.getIfReview() == 1) {
                    // ifReview 1 ends here with a notice dialog and opens nothing.
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitleText("此直播不支持回看")
                            .setOkButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    // An active cast stops this path with only a tip.
                    if (CastHelper.isActive()) {
                        CastHelper.showActiveTip(context);
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(description);
                        String objectStr = NBSJSONObjectInstrumentation.toString(object);
                        LiveParams params = !(gson instanceof Gson)
                                ? gson.fromJson(objectStr, LiveParams.class)
                                : NBSGsonInstrumentation.fromJson(gson, objectStr, LiveParams.class);
                        if (params == null) return;
                        if (params.getIsYunShi() == 1) {//云视直播
                            LiveLauncher.launchLive(context, params, attChatCourse.getSubTitle());
                        } else {
                            app.live.push.LiveLauncher.openLiveDefault(context, description, attChatCourse
                                    .getSubTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (attChatCourse.getActiveType() == 5 && status != 0) {//话题讨论
                try {
                    String info = attChatCourse.getExtraInfo();
                    // Blank extra info does nothing. Only when both ids are empty is the toast
                    // shown. A topicId that is empty or not numeric makes Integer.valueOf throw;
                    // that is caught and nothing opens. For example, topicId "" with groupId "7"
                    // opens nothing.
                    if(!StringUtils3.isBlank(info)){
                        JSONObject object = new JSONObject(info);
                        String topicId = object.optString("topicId");
                        String groupId = object.optString("groupId");
                        if (StringUtils3.isEmpty(topicId) && StringUtils3.isEmpty(groupId)) {
                            ToastUtils2.showToast(getActivity(), "小组id不能为空");
                            return;
                        }
                        //打开小组话题评论
                        TopicBodyFragment.launchTopicBody(context, groupId, "", "", Integer.valueOf(topicId));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if(attChatCourse.getActiveType() == 27 && status ==1){//章节
                ChapterNavigator chapterNavigator = ChapterNavigator.getInstance();
                // The course is set on clazz because only clazz is passed on to the navigator.
                clazz.course = course;
                chapterNavigator.navigate(context,clazz,true);
            }else if(attChatCourse.getActiveType() == 31 && status != 0){
                try {
                    clazz.course = course;
                    // zjid from the extra info goes to StudentCourseActivity as knowledgeId, with
                    // from set to 2. Blank extra info opens nothing.
                    String info = attChatCourse.getExtraInfo();
                    if(!StringUtils3.isBlank(info)){
                        JSONObject object = new JSONObject(info);
                        String knowledgeId = object.optString("zjid");
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) clazz);
                        intent.putExtra("knowledgeId",knowledgeId);
                        intent.putExtra("from",2);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {//其他活动用web页打开
                // Every remaining case opens the item's url in the web viewer with client tool 2.
                WebViewerParams params = new WebViewerParams();
                params.setUrl(attChatCourse.getUrl());
                params.setUseClientTool(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onAttachmentClick(Attachment attachment) {
        // An adapter click goes straight to handleAttachmentClick.
        handleAttachmentClick(attachment);
    }

    @Override
    public boolean onAttachmentLongClick(Attachment attachment) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * 按分组整理任务列表
     */
    private List<MissionListData> buildMissionGroups(List<Attachment> missions,
                                                     List<MissionGroup> groups) {
        // Each group gets the attachments whose chat-course planId equals its id, in the order
        // they arrived. Attachments with no chat course or no matching group are left out, and an
        // attachment matching several groups appears in each. Example: groups g1 and g2 with items
        // of planId g1, g3, g1 give g1 two children and g2 none.
        List<MissionListData> items = new ArrayList<>();
        for (MissionGroup group : groups) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(group);
            List<Attachment> children = new ArrayList<>();
            for (Attachment attachment : missions) {
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                if (attChatCourse == null) continue;
                if (StringUtils3.isEqual(group.getId(), attChatCourse.getPlanId())) {
                    children.add(attachment);
                }
            }
            data.setMissionList(children);
            items.add(data);
        }
        return items;
    }

    private boolean hasSingleMission() {
        // Looks only at the first group and needs missionGroups to be non-empty. Returns true when
        // that group holds exactly one item.
        MissionListData parentData = missionGroups.get(0);
        List<Attachment> children = parentData.getMissionList();
        return children != null && children.size() == 1;
    }

    private void loadAttachmentStatus(int groupIndex, int missionIndex, Attachment attachment) {
        // Delete request for type 15 items. The indices are kept so the row can be removed once
        // the server agrees.
        getLoaderManager().destroyLoader(CHAT_STATUS_LOADER_ID);
        Bundle args = new Bundle();
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            // The second placeholder is always sent as 1.
            args.putString("apiUrl", String.format(ApiUrls.taskSetDelUrl(), attChatCourse.getAid(), 1));
            getLoaderManager().initLoader(CHAT_STATUS_LOADER_ID, args, new DeleteMissionLoaderCallbacks(groupIndex,
                    missionIndex));
        }
    }

    private void openChatCourseDetail(AttChatCourse attChatCourse, int from) {
        Bundle data = new Bundle();
        // Passes mode 1, the given from value and the aid, as a string, to
        // ChatCourseDetailActivity.
        data.putInt("mode", 1);
        data.putInt("from", from);
        data.putString("aid", "" + attChatCourse.getAid());
        ActivityLauncher.launch(getContext(), ChatCourseDetailActivity.class, data);
    }

    private void openEditMission(Attachment attachment, int groupIndex) {
        // Editing is offered only on tab 0. The target position comes from indexOfItem, which
        // finds the item by aid.
        if (status == 0) {
            startEditMission(indexOfItem(attachment));
        }
    }

    @Override
    public void onToggleRequest(final Attachment attachment) {
        // Only type 15 items can be toggled.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            // On tab 0, html items open their page, with startflag added for type 27, instead of
            // sending a start request.
            if (attChatCourse.getIshtml() == 1 && status == 0) {
                String jurl = attChatCourse.getUrl();
                if (attChatCourse.getActiveType() == 27) {
                    jurl += "&startflag=1";
                }
                WebViewerParams params = new WebViewerParams();
                params.setUrl(jurl);
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
                return;
            }
            // An aid still in pendingAids has a request in flight or has not yet been cleared by a
            // list load, so a tip is shown instead.
            if (pendingAids.contains(attChatCourse.getAid())) {
                ToastUtils2.showTip(getActivity(), "正在提交...");
                return;
            }
            // Tab 0 asks whether to start and shows the item's time; every other tab asks whether
            // to end. Confirming sends the request, and cancel does nothing.
            String msg = status == 0 ? "确认开始此活动？\n" + attChatCourse.getTimeLongch() : "确认结束此活动？";
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(msg)
                    .setOkButton(com.gartetor.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadAttachmentDetail(attachment);
                        }
                    }).setCancelButton(com.gartetor.R.string.dialog_cancel_button, null);
            dialog.show();
        }
    }

    /**
     * Background shaping for the two ids served by LoaderResultCallbacks. Any other id passes the
     * Result through unchanged.
     */
    public class MissionLoaderListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            switch (loaderId) {
                case SYNC_LOADER_ID:
                    parseCourseResult(result);
                    break;
                case MISSION_LOADER_ID:
                    parseStatusResult(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 解析开始/结束活动的结果
     */
    @NBSInstrumented
    public class AttachmentStatusParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            String jsonStr = result.getRawData();
            if (StringUtils3.isEmpty(jsonStr)) return;
            try {
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                JSONObject jsObj = new JSONObject(jsonStr);
                int resultStatus = jsObj.optInt("status");
                String message = jsObj.optString("messages");
                String time = jsObj.optString("startTime");
                result.setStatus(resultStatus);
                result.setMessage(message);
                // For type 17 the item's text is shifted: the old subtitle becomes the title when
                // it is not blank, and the subtitle becomes startTime or the empty string.
                if (attChatCourse.getActiveType() == 17) {
                    JSONObject object = jsObj.optJSONObject("description");
                    String title = attChatCourse.getSubTitle();
                    if (!StringUtils3.isBlank(title)) {
                        attChatCourse.setTitle(title);
                    }
                    if (!StringUtils3.isBlank(time)) {
                        attChatCourse.setSubTitle(time);
                    } else {
                        attChatCourse.setSubTitle("");
                    }
                    if (object instanceof JSONObject)
                        result.setData(NBSJSONObjectInstrumentation.toString(object));
                    else if (object != null)
                        result.setData(object.toString());
                } else if (attChatCourse.getActiveType() == 5 || attChatCourse.getActiveType() == 31) {
                    JSONObject object = jsObj.optJSONObject("infos");
                    result.setData(AttachmentParser.fromJsonObject(object));
                } else if (attChatCourse.getActiveType() == 27) {
                    result.setData(jsObj.optString("jurl"));
                } else {
                    result.setData(time);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @NBSInstrumented
    public class ChatCourseLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * This field hides the fragment's course, so inside this class course means the item's
         * chat course.
         */
        public AttChatCourse course;

        public ChatCourseLoaderCallbacks(AttChatCourse course) {
            this.course = course;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new AttachmentStatusParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            // On success the list is reloaded and the host reselects this tab.
            if (result.getStatus() == 1) {
                loadMissions();
                ((ClassMissionActivity) getActivity()).selectTab(status, true);
                if (status == 0) {
                    // After a start on tab 0, when the first group holds exactly one item, the
                    // list is loaded again and tab 1 is selected.
                    if (hasSingleMission()) {
                        loadMissions();
                        ((ClassMissionActivity) getActivity()).selectTab(1, true);
                    }
                    try {
                        AttachmentSender attachmentSender = new AttachmentSender(context);
                        // The post goes to the class chat room, and ifSendMessage 1 in the extra
                        // info decides whether it is sent. If the extra info is not JSON, the
                        // catch below skips every remaining step.
                        String roomId = clazz.chatid;
                        AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                        String extra = attChatCourse.getExtraInfo();
                        ArrayList<Attachment> attachments = new ArrayList<>();
                        int ifSend = new JSONObject(extra).optInt("ifSendMessage");
                        // What is posted depends on type. Type 27 opens the returned jurl and
                        // posts nothing; 5 and 31 post the parsed Attachment; 17 posts the item
                        // with the returned description; any other type posts the item with its
                        // text moved as below.
                        if (attChatCourse.getActiveType() == 27) {
                            String jurl = (String) result.getData();
                            WebViewerParams params = new WebViewerParams();
                            params.setUrl(jurl);
                            params.setUseClientTool(1);
                            params.setToolbarType(2);
                            Intent intent = new Intent(context, WebAppViewerActivity.class);
                            intent.putExtra("webViewerParams", params);
                            startActivity(intent);
                        } else if (attChatCourse.getActiveType() == 5 || attChatCourse.getActiveType() == 31) {
                            attachments.add((Attachment) result.getData());
                        } else if (attChatCourse.getActiveType() == 17) {
                            String description = (String) result.getData();
                            Gson gson = GsonProvider.getGson();
                            HashMap des = !(gson instanceof Gson)
                                    ? gson.fromJson(description, HashMap.class)
                                    : NBSGsonInstrumentation.fromJson(gson, description, HashMap.class);
                            attChatCourse.setDescription(des);
                            attachment.setAtt_chat_course(attChatCourse);
                            attachments.add(attachment);
                        } else {
                            // The old subtitle becomes the title, and startTime from the reply
                            // becomes the subtitle.
                            String time = attChatCourse.getSubTitle();
                            if (!StringUtils3.isBlank(time)) {
                                attChatCourse.setTitle(time);
                            }
                            String text = (String) result.getData();
                            if (!StringUtils3.isBlank(text)) {
                                attChatCourse.setSubTitle(text);
                            } else {
                                attChatCourse.setSubTitle("");
                            }
                            attachment.setAtt_chat_course(attChatCourse);
                            attachments.add(attachment);
                        }
                        if (ifSend == 1) {
                            attachmentSender.sendAttachments(roomId, true, attachments);
                        }
                        // A started live item then opens the same way as a click: a type 1 cast is
                        // switched, other cast types get a tip, and otherwise a launcher is chosen
                        // by isYunShi. The returns in this block also skip the type check that
                        // follows.
                        if (attChatCourse.getActiveType() == 17) {
                            if (CastHelper.isActive()) {
                                if (CastHelper.getActiveType() == 1) {
                                    LiveParams controlLiveParams = attChatCourse.getLiveParams(LiveParams.class);
                                    if (controlLiveParams == null) return;
                                    if (controlLiveParams.equals(LiveManager.getInstance().getController()
                                            .getLiveParams())) {
                                        CustomerDialog dialog = new CustomerDialog(getContext());
                                        dialog.setTitleText("此直播正在观看")
                                                .setOkButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface di, int which) {
                                                        di.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                        return;
                                    }
                                    try {
                                        LiveManager.getInstance().getController().switchLive(controlLiveParams,
                                                attChatCourse.getSubTitle());
                                    } catch (LiveException e) {
                                        Logger2.getInstance().e("live_tag", Log.getStackTraceString(e));
                                    }
                                } else {
                                    CastHelper.showActiveTip(context);
                                }
                            } else {
                                try {
                                    Gson gson = GsonProvider.getGson();
                                    JSONObject object = new JSONObject((String) result.getData());
                                    String objectStr = NBSJSONObjectInstrumentation.toString(object);
                                    LiveParams params = !(gson instanceof Gson)
                                            ? gson.fromJson(objectStr, LiveParams.class)
                                            : NBSGsonInstrumentation.fromJson(gson, objectStr, LiveParams.class);
                                    if (params == null) return;
                                    if (params.getIsYunShi() == 1) {//云视直播
                                        LiveLauncher.launchLive(context, params, attChatCourse.getSubTitle());
                                    } else {
                                        app.live.push.LiveLauncher.openLiveFromJson(context, (String)
                                                result.getData(), attChatCourse.getSubTitle());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // When the raw reply has type 1, extraInfo.url opens in the web viewer
                        // after everything above.
                        String jsonStr = result.getRawData();
                        JSONObject jsObj = new JSONObject(jsonStr);
                        int type = jsObj.optInt("type");
                        if (type == 1) {
                            JSONObject extraInfoJs = jsObj.optJSONObject("extraInfo");
                            String jurl = extraInfoJs.optString("url");
                            WebViewerParams params = new WebViewerParams();
                            params.setUrl(jurl);
                            params.setUseClientTool(1);
                            params.setToolbarType(2);
                            Intent intent = new Intent(context, WebAppViewerActivity.class);
                            intent.putExtra("webViewerParams", params);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // On failure the server message is shown and the aid is freed, so the item can be
                // toggled again.
                ToastUtils2.showMessage(context, result.getMessage());
                if (getPendingAids().contains(course.getAid())) {
                    getPendingAids().remove(course.getAid());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    //动态生成新增任务
    private void openAddMission(MissionGroup group, Attachment attach) {
        // Both the groups and the single attachment are cached for the edit screen, which opens in
        // mode 3 with the group. Its result arrives as EDIT_MISSION_REQUEST and reloads the list
        // on RESULT_OK.
        CacheManager.getInstance().put("data", missionGroups);
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(attach);
        CacheManager.getInstance().put("attachments", attachments);
        Intent intent = buildEditIntent(3, 0, group);
        getActivity().startActivityForResult(intent, EDIT_MISSION_REQUEST);
    }

    /**
     * 解析任务列表数据
     */
    @NBSInstrumented
    public class MissionListParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            // Background parse of the list reply. Empty raw data leaves the Result as the loader
            // made it, and a JSONException leaves its status unset by this parser.
            String jsonStr = result.getRawData();
            if (StringUtils3.isEmpty(jsonStr)) return;
            try {
                JSONObject jsObj = new JSONObject(jsonStr);
                int resultStatus = jsObj.optInt("status");
                List<MissionListData> items = new ArrayList<>();
                // message holds the flat item array and taskList holds the groups.
                // buildMissionGroups then places the items under their groups.
                if (resultStatus == 1) {
                    JSONArray jsArr = jsObj.optJSONArray("message");
                    JSONArray groupsArr = jsObj.optJSONArray("taskList");
                    List<Attachment> missions = new ArrayList<>();
                    // This local list hides the field, so the background thread builds its own
                    // groups and does not touch the adapter's list.
                    List<MissionGroup> missionGroups = new ArrayList<>();
                    if (jsArr != null)
                        if (jsArr instanceof JSONArray)
                            missions = AttachmentParser
                                    .parseAttachmentList(NBSJSONArrayInstrumentation.toString(
                                            jsArr));
                        else
                            missions = AttachmentParser.parseAttachmentList(jsArr.toString());
                    if (groupsArr != null) {
                        for (int i = 0; i < groupsArr.length(); i++) {
                            JSONObject jsObject = groupsArr.getJSONObject(i);
                            Gson gson = GsonProvider.getGson();
                            String groupStr;
                            if (jsObject instanceof JSONObject)
                                groupStr = NBSJSONObjectInstrumentation.toString(jsObject);
                            else
                                groupStr = jsObject.toString();
                            MissionGroup group = !(gson instanceof Gson)
                                    ? gson.fromJson(groupStr, MissionGroup.class)
                                    : NBSGsonInstrumentation.fromJson(gson, groupStr, MissionGroup.class);
                            missionGroups.add(group);
                        }
                    }
                    items = buildMissionGroups(missions, missionGroups);
                    result.setStatus(resultStatus);
                    result.setData(items);
                } else {
                    // A status other than 1 still stores an empty list as the data.
                    result.setStatus(resultStatus);
                    result.setData(items);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除任务完成的回调
     */
    public class DeleteMissionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * Indices from the adapter at request time. They must still point at the same row when the
         * reply arrives.
         */
        public int groupIndex;
        public int missionIndex;

        public DeleteMissionLoaderCallbacks(int groupIndex, int missionIndex) {
            this.groupIndex = groupIndex;
            this.missionIndex = missionIndex;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new StatusMessageParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            // On success the host reselects this tab, the row is removed locally without a reload,
            // and the empty view is checked again.
            if (result.getStatus() == 1) {
                ((ClassMissionActivity) getActivity()).selectTab(status, true);
                missionGroups.get(groupIndex).getMissionList().remove(missionIndex);
                adapter.notifyDataSetChanged();
                refreshEmptyView();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * 解析状态完成的回调
     */
    public class StatusMessageParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            // Copies status and message from the delete reply into the Result. Empty raw data
            // leaves it untouched. The local status hides the tab field.
            String jsonStr = result.getRawData();
            if (StringUtils3.isEmpty(jsonStr)) return;
            try {
                JSONObject jsObj = new JSONObject(jsonStr);
                int status = jsObj.optInt("status");
                String message = jsObj.optString("message");
                result.setStatus(status);
                result.setMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDeleteRequest(final int groupIndex, final int missionIndex, final Attachment attachment) {
        // The delete is sent only after the user confirms. Cancel closes the dialog without
        // sending anything.
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(R.string.activity_delete_message).setOkButton(R.string.common_delete, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadAttachmentStatus(groupIndex, missionIndex, attachment);
            }
        }).setCancelButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    @Override
    public void onEditMission(int groupIndex, int position, Attachment attachment) {
        // The edit position is found again from the attachment's aid, not from the indices passed
        // in.
        openEditMission(attachment, position);
    }

    @Override
    public void onAddMission(MissionGroup parent, Attachment attachment) {
        openAddMission(parent, attachment);
    }

    /**
     * Shared by add (0), edit (1) and add-to-group (3). status and type are sent as 0 whatever the
     * tab is, and group is null except in mode 3.
     */
    private Intent buildEditIntent(int action, int position, MissionGroup group) {
        Bundle args = new Bundle();
        args.putInt("editMode", action);
        args.putParcelable("course", course);
        args.putParcelable("clazz", clazz);
        args.putInt("position", position);
        args.putParcelable("group", group);
        args.putInt("status", 0);
        args.putInt("type", 0);
        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(args);
        return intent;
    }

    /**
     * Flattened position in the expandable list: each group header counts one, followed by its
     * children. Groups match by identity, items by aid. Example: groups A with 2 items and B with
     * 1 give A=0, A's items 1 and 2, B=3 and B's item 4. When nothing matches, the total row count
     * is returned.
     */
    private int indexOfItem(Object item) {
        int indexOfItems = 0;
        MissionGroup group = null;
        Attachment attachment = null;
        if (item instanceof MissionGroup) {
            group = (MissionGroup) item;
        } else if (item instanceof Attachment) {
            attachment = (Attachment) item;
        }
        for (int i = 0; i < missionGroups.size(); i++) {
            if (group != null && group == missionGroups.get(i).getMissionGroup()) {
                indexOfItems++;
                return indexOfItems - 1;
            }
            indexOfItems++;
            List<Attachment> children = missionGroups.get(i).getMissionList();
            if (children == null) continue;
            for (int j = 0; j < children.size(); j++) {
                if (attachment != null && StringUtils3.isEqual(attachment.getAtt_chat_course().getAid(),
                        children.get(j).getAtt_chat_course().getAid())) {
                    return indexOfItems;
                }
                indexOfItems++;
            }
        }
        return indexOfItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lifecycle overrides below wrap their super calls with performance-tracing hooks and
        // add no behaviour of their own.
        NBSTraceEngine.startTracingInFragment(ClassMissionFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ClassMissionFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ClassMissionFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ClassMissionFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassMissionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ClassMissionFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.ClassMissionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported to the tracing hooks before the framework handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ClassMissionFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}

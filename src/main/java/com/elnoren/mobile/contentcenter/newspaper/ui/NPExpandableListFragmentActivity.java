/*
 * Shows newspaper areas as a two-level list: the activity only adds one list fragment, and that
 * fragment does all the work. In onActivityCreated the fragment resets the area list and channel
 * map it shares with its adapter and builds the adapter once over them. It then starts an async
 * area load, whose callback appends results and reveals the list, and binds to the cloud resource
 * service. Expanding a group opens a per-area screen and tapping a channel opens its content
 * screen, both started for a result through the host activity. Subscription changes reported by
 * the adapter go to the service binder once it has connected.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.NPAreaInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;
import app.base2.util.StringUtils2;
import app.cache.store.Logger2;
import app.core.api.paper.listener.SubscriptionHandler;
import app.core.api.paper.data.AreaListLoadTask;
import app.core.api.paper.data.adapter.AreaExpandableAdapter;
import app.core.api.v2.BaseExpandableListFragment;
import app.main.core.rss.data.ResourceDataManager;
import app.async.TaskCallback;
import app.util2.ToastUtils2;
import app.util2.ActivityUtils;
import app.util2.StringUtils3;
import app.common.file.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@NBSInstrumented
public class NPExpandableListFragmentActivity extends BaseActivity2 {

    /**
     * Request codes the fragment passes to startActivityForResult; onActivityResult branches on
     * them, so the two values must stay distinct.
     */
    public static final int REQUEST_CHANNEL = 0;
    public static final int REQUEST_AREA = 1;

    /**
     * Extra keys: REQUEST_URL_KEY is read from the fragment arguments, the area keys go into a
     * Bundle stored under BUNDLE_KEY, and GROUP_POSITION_KEY is also read back from the area
     * screen's result.
     */
    public static final String GROUP_POSITION_KEY = "groupPosition";
    public static final String AREA_ID_KEY = "areaId";
    public static final String AREA_NAME_KEY = "areaName";
    public static final String REQUEST_URL_KEY = "requestUrl";
    public static final String BUNDLE_KEY = "bundle";
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NPExpandableListFragmentActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        FragmentManager fm = getSupportFragmentManager();
        // Add the fragment only on a fresh start; after recreation the FragmentManager restores
        // the existing fragment into fl_container, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            NPExpandableListFragment fragment = new NPExpandableListFragment();
            fm.beginTransaction().add(R.id.fl_container, fragment).commit();
        }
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
        NBSAppInstrumentation.activityRestartBeginIns(NPExpandableListFragmentActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NPExpandableListFragmentActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NPExpandableListFragmentActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NPExpandableListFragmentActivity.class.getName());
        super.onStop();
    }

    @NBSInstrumented
    public static class NPExpandableListFragment extends BaseExpandableListFragment implements SubscriptionHandler.OnSubscriptionChangedListener,
            ServiceConnection {

        /**
         * Created once in onActivityCreated over areaList and channelsByArea and reused on later
         * passes.
         */
        public AreaExpandableAdapter adapter;
        public ResourceDataManager cacheManager;
        /**
         * Null until onServiceConnected runs; the subscription callbacks check it because binding
         * is asynchronous and may not complete.
         */
        public ResourceCloudService.CloudServiceBinder cloudBinder;
        public String lastRequestUrl;
        public ArrayList<NPAreaInfo> areaList;
        /**
         * Channel lists keyed by area id, not by group position.
         */
        public HashMap<Integer, List<RssChannelInfo>> channelsByArea;
        public int selectedGroup;

        /**
         * Fixed view ids that onCreateView gives to the inflated progress container, list
         * container and empty view in place of their layout ids.
         */
        public static final int EMPTY_VIEW_ID = 0x00FF0001;
        public static final int PROGRESS_CONTAINER_ID = 0x00FF0002;
        public static final int LIST_CONTAINER_ID = 0x00FF0003;
        public static final String TAG = NPExpandableListFragment.class.getSimpleName();
        public NBSTraceUnit _nbs_trace;

        /**
         * Runs when AreaListLoadTask finishes. A non-null result is appended to areaList, so each
         * load adds to what is already there, and the adapter is told to refresh. With or without
         * data, the loading view is swapped for the list or its empty view, but only while the
         * fragment is visible.
         */
        public TaskCallback loadCallback = new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                if (null != obj) {
                    @SuppressWarnings("unchecked")
                    final List<NPAreaInfo> areas = (List<NPAreaInfo>) obj;
                    areaList.addAll(areas);
                    adapter.notifyDataSetChanged();
                }

                if (isVisible()) {
                    setListShownNoAnimation(true);
                }

            }
        };


        @Override
        public void onCreate(Bundle savedInstanceState) {
            NBSTraceEngine.startTracingInFragment(NPExpandableListFragment.class.getName());
            super.onCreate(savedInstanceState);
            NBSFragmentSession.fragmentOnCreateEnd(NPExpandableListFragment.class.getName());
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            setEmptyText(getActivity().getString(R.string.no_data));
            // The same fragment can pass through onActivityCreated again. In that case the
            // existing collections are cleared rather than replaced, because the adapter is only
            // built when null and keeps the instances it was given.
            if (areaList == null) {
                areaList = new ArrayList<NPAreaInfo>();
                channelsByArea = new HashMap<Integer, List<RssChannelInfo>>();
            } else {
                areaList.clear();
                channelsByArea.clear();
            }

            cacheManager = ResourceDataManager.getInstance(getActivity().getApplicationContext());

            if (adapter == null) {
                adapter = new AreaExpandableAdapter(getActivity(), areaList, channelsByArea);
                adapter.setResourceDataManager(cacheManager);
                adapter.setOnSubscriptionChangedListener(this);
                setListAdapter(adapter);
            }

            // Keep the progress container showing until loadCallback reveals the list.
            setListShownNoAnimation(false);
            loadAreas();
            // Flag 0 omits BIND_AUTO_CREATE, so the connection only completes if the service gets
            // created by other means; until then cloudBinder stays null.
            getActivity().bindService(new Intent(getActivity(), ResourceCloudService.class), this, 0);
        }

        @Override
        public void onResume() {
            NBSFragmentSession.fragmentSessionResumeBegin(NPExpandableListFragment.class.getName(),"com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment");
            super.onResume();
            NBSFragmentSession.fragmentSessionResumeEnd(NPExpandableListFragment.class.getName(),"com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment");
        }

        @Override
        public void onPause() {
            NBSFragmentSession.getInstance().fragmentSessionPause(NPExpandableListFragment.class.getName(),this);
            super.onPause();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // REQUEST_CHANNEL results carry an isAdded flag from the channel screen; when it is
            // true the adapter is marked changed and redrawn. Results without a data intent are
            // ignored for both codes.
            if (requestCode == REQUEST_CHANNEL && null != data) {
                boolean isAdded = data.getBooleanExtra("isAdded", false);
                if (isAdded) {
                    adapter.setSubscriptionChanged(true);
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == REQUEST_AREA && null != data) {
                // Collapse the group that opened the area screen; if the extra is missing, group 0
                // is collapsed.
                getListView().collapseGroup(data.getIntExtra(GROUP_POSITION_KEY, 0));
            }
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            RssChannelInfo channelInfo = adapter.getChild(groupPosition, childPosition);
            Intent intent = new Intent(getActivity(), RssChannelContentActivity.class);
            intent.putExtra("channelInfo", channelInfo);
            intent.putExtra("from", "contentCenter");
            intent.putExtra("cataId", "-2");
            // The intent goes out once, through the activity with REQUEST_CHANNEL. Because the
            // request is made by the host activity, that activity is the one that receives the
            // result.
            getActivity().startActivityForResult(intent, REQUEST_CHANNEL);
            // Returning true marks the child click as handled.
            return true;
        }

        private void loadAreas() {
            // Without arguments, as when the activity above creates the fragment, the URL is an
            // empty string; with arguments that lack the key, getString yields null.
            String url = getArguments() == null ? "" : getArguments().getString(REQUEST_URL_KEY);
            AreaListLoadTask fetcher = new AreaListLoadTask(loadCallback);
            fetcher.load(new String[]{url});
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            NBSFragmentSession.fragmentOnCreateViewBegin(NPExpandableListFragment.class.getName(),"com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment",container);
            // Inflated with a null parent; the fragment container attaches the returned view.
            FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_list_np_expandable, null);
            // After these id swaps, findViewById with the original R ids no longer finds these
            // views; the listener below is attached through the reference already held.
            rootView.findViewById(R.id.progressContainer).setId(PROGRESS_CONTAINER_ID);
            rootView.findViewById(R.id.listContainer).setId(LIST_CONTAINER_ID);
            ((TextView) rootView.findViewById(R.id.tvLoading)).setText(R.string.loading_newspaper_please_wait);

            View emptyView = rootView.findViewById(R.id.empty);
            // Tapping the empty view retries the load when the network is available
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (StringUtils2.isNetworkAvailable(getActivity())) {
                        loadAreas();
                    } else {
                        ToastUtils2.showNetworkError(getActivity());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            emptyView.setId(EMPTY_VIEW_ID);

            NBSFragmentSession.fragmentOnCreateViewEnd(NPExpandableListFragment.class.getName(),"com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment");

            return rootView;
        }

        /**
         * Packs the group position, area id and name into a Bundle nested under BUNDLE_KEY. For
         * example, expanding group 2 sends groupPosition 2 with that area's id and name; when the
         * screen returns data holding groupPosition 2, onActivityResult collapses group 2.
         * groupPosition must be a valid index into areaList.
         */
        private void openAreaList(int groupPosition) {
            Intent intent = new Intent(getActivity(), NPCommonListFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(GROUP_POSITION_KEY, groupPosition);
            bundle.putInt(AREA_ID_KEY, areaList.get(groupPosition).getAreaId());
            bundle.putString(AREA_NAME_KEY, areaList.get(groupPosition).getAreaName());
            intent.putExtra(BUNDLE_KEY, bundle);
            getActivity().startActivityForResult(intent, REQUEST_AREA);
        }


        @Override
        public void onGroupCollapse(int groupPosition) {
            super.onGroupCollapse(groupPosition);
        }

        @Override
        public void onGroupExpand(int groupPosition) {
            // The area id is read before openAreaList so both use the same entry; the channel list
            // for that id is then set to a new empty list, replacing any earlier one.
            final int areaId = areaList.get(groupPosition).getAreaId();
            openAreaList(groupPosition);
            channelsByArea.put(areaId, new ArrayList<RssChannelInfo>());


            if (null == channelsByArea.get(areaId)) {
                Logger2.getLogger().i(TAG, "load from web for child group:" + areaId);
            } else { // 本地有
                Logger2.getLogger().i(TAG, "load from local for child group:" + areaId);
            }

            super.onGroupExpand(groupPosition);

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unbinds through the same activity that bound the service in onActivityCreated.
            getActivity().unbindService(this);
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the service returns its CloudServiceBinder from onBind.
            cloudBinder = (ResourceCloudService.CloudServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }

        @Override
        public void onChannelSubscribed(RssChannelInfo channelInfo, long changedFlag) {
            // The channel is forwarded to the service only when bound, but the
            // subscription-changed notification is sent either way.
            if (cloudBinder != null) {
                cloudBinder.addChannel(channelInfo, changedFlag);
            }
            ActivityUtils.notifySubscriptionChanged(getActivity());
        }

        @Override
        public void onChannelUnsubscribed(RssChannelInfo channelInfo) {
            if (cloudBinder != null) {
                if (channelInfo != null) {
                    cloudBinder.removeChannel(channelInfo);
                    // After removal through the service, the channel's cached image is located
                    // from its image URL and deleted if the path is non-empty and the file exists.
                    // Nothing happens when the binder or the channel is null.
                    String oldImagePath = PathUtils.getImageCachePath(channelInfo.getImgUrl());
                    if (!StringUtils3.isEmpty(oldImagePath)) {
                        File oldImageFile = new File(oldImagePath);
                        if (oldImageFile.exists()) {
                            oldImageFile.delete();
                        }
                    }
                }

            }
        }

        @Override
        public void onStart() {
            NBSFragmentSession.getInstance().fragmentSessionStarted(NPExpandableListFragment.class.getName(),"com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment",this);
            super.onStart();
            NBSFragmentSession.fragmentStartEnd(NPExpandableListFragment.class.getName(),"com.elnoren.mobile.contentcenter.newspaper.ui.NPExpandableListFragmentActivity$NPExpandableListFragment");
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            NBSFragmentSession.setUserVisibleHint(isVisibleToUser,NPExpandableListFragment.class.getName());
            super.setUserVisibleHint(isVisibleToUser);
        }
    }


}

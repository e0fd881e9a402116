/*
 * Shows a group's list of community modules and lets the user switch each one on or off. The group
 * arrives as the "groupInfo" extra, and the module list is fetched through TopicDetailViewModel
 * into the modules list that the adapter displays. Tapping an item sends a toggle request, and the
 * whole list is then reloaded from the server rather than changed locally. The dataChanged flag
 * records whether the most recent toggle succeeded, and onDestroy reads it to decide whether to
 * post an EventBus event. If no group was passed, both loading and toggling do nothing.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.CommModuleSetupBean;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.book.util.ClickUtils;
import app.base.lifecycle.BaseActivity;
import group.topic.model.SelectionHolder;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class CommunityModuleSetupActivity extends BaseActivity {
    public SwipeRecyclerView moduleList;
    public CommModuleSetupAdapter adapter;
    public TopicDetailViewModel viewModel;
    public Group group;
    public View loadingView;

    public CToolbar toolbar;
    /**
     * Only the toolbar's left action is handled, and it behaves like the back key. Taps on any
     * other action view are ignored.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == CommunityModuleSetupActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };
    /**
     * The list shown by the adapter. loadModules clears and refills this same instance, so the
     * field is never reassigned.
     */
    public List<CommModuleSetupBean> modules = new ArrayList<>();
    /**
     * Holds the outcome of the most recent toggle only. A failed toggle sets it back to false, so
     * an earlier success is no longer reported in onDestroy.
     */
    public boolean dataChanged = false;

    public CommModuleSetupAdapter.OnModuleCheckedListener itemListener = new CommModuleSetupAdapter.OnModuleCheckedListener() {
        @Override
        public void onModuleClick(CommModuleSetupBean bean) {
            // A tap is dropped when ClickUtils reports it as too fast, using a 1000 ms window.
            // This stops repeated toggle requests from a double tap.
            if (ClickUtils.isFastClick(1000L)) {
                return;
            }
            if (bean == null) {
                return;
            }
            updateModuleOpen(bean);
        }
    };

    /**
     * Starting an activity from a context that is not an Activity, such as an application or
     * service context, needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case. The
     * caller's bundle must include "groupInfo", or the screen stays empty.
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, CommunityModuleSetupActivity.class);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CommunityModuleSetupActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_modulesetuplist);
        // The view model is scoped to this activity, so the LiveData observers registered below
        // are tied to its lifecycle.
        viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            group = bundle.getParcelable("groupInfo");
        }
        // initViews must run before fetchModules, because loadModules uses loadingView and
        // notifies the adapter created there.
        initViews();
        fetchModules();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Notify listeners only when a module setting was changed successfully
        if (dataChanged) {
            // The SelectionHolder argument is passed through exactly as given.
            EventBus.getDefault().post(new SelectionHolder(3));
        }
        super.onDestroy();
    }

    private void initViews() {
        toolbar = findViewById(R.id.title_bar);
        loadingView = findViewById(R.id.pbWait);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText("模块配置");
        moduleList = (SwipeRecyclerView) findViewById(R.id.lvTopic);
        moduleList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommModuleSetupAdapter(this, modules);
        adapter.setListener(itemListener);
        moduleList.setAdapter(adapter);
    }

    /**
     * Asks the server to flip a single module. Nothing is changed locally, and the list is
     * reloaded whatever the result.
     */
    private void updateModuleOpen(CommModuleSetupBean bean) {
        if (group == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        int type = bean.getType();
        // Flips the state: a current open value of 1 is sent as 0, and any other value, such as 0,
        // is sent as 1.
        int open = bean.getOpen() == 1 ? 0 : 1;
        Map map = new HashMap();
        map.put("bbsid", group.getBbsid());
        // type is sent as a String, while open goes into the map as an Integer.
        map.put("type", "" + type);
        map.put("open", open);
        viewModel.praiseTopic(map).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> object) {
                loadingView.setVisibility(View.GONE);
                if (object != null && object.getResult() == 1) {
                    // On success the list is reloaded from the server, so the row shows the stored
                    // state and not a guessed one.
                    loadModules();
                    dataChanged = true;
                } else {
                    dataChanged = false;
                    // The list is also reloaded on failure, which brings the screen back in line
                    // with the server.
                    loadModules();
                    if (object != null && !TextUtils.isEmpty(object.getErrorMsg())) {
                        ToastUtils2.showToast(CommunityModuleSetupActivity.this, object.getErrorMsg());
                    }
                }
            }
        });
    }

    private void fetchModules() {
        loadModules();
    }

    private void loadModules() {
        if (group == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The request needs only the group's bbsid.
        Map<String, Object> map = new HashMap<>();
        map.put("bbsid", group.getBbsid());
        viewModel.getModuleSetup(map).observe(this, new Observer<TData<TopicParseList<CommModuleSetupBean>>>() {
            @Override
            public void onChanged(@Nullable TData<TopicParseList<CommModuleSetupBean>> object) {
                loadingView.setVisibility(View.GONE);
                if (object != null && object.getResult() == 1) {
                    List<CommModuleSetupBean> result = object.getData().getList();
                    // The old entries are cleared only when the result is 1. A null or empty list
                    // then leaves the screen empty, while a failed request keeps the old rows.
                    modules.clear();
                    if (result != null && !result.isEmpty()) {
                        modules.addAll(result);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A toast appears only when the failure response carries a non-empty message.
                    // A null response fails silently.
                    if (object != null && !TextUtils.isEmpty(object.getErrorMsg())) {
                        ToastUtils2.showToast(CommunityModuleSetupActivity.this, object.getErrorMsg());
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CommunityModuleSetupActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CommunityModuleSetupActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CommunityModuleSetupActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CommunityModuleSetupActivity.class.getName());
        super.onStop();
    }
}

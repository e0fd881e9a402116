/*
 * Shows units fetched as deleted and lets the user recover them one at a time. observeUnits fills
 * the shared units list from PersonViewModel.fetchDeletedUnits, and each row gets a right swipe
 * menu with a single recover item built by createRecoverButton. Choosing that item calls
 * requestRecover, which asks the view model to recover the unit by its recover id. On success, it
 * moves the unit from units to recoveredUnits. finish packs recoveredUnits, and whether units is
 * now empty, into the result; recovering the last unit calls finish automatically.
 */
package com.elnoren.mobile.login.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.core.base.util.DisplayUtils;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.invitecode.UnitAdapter;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class DelUnitsActivity extends BaseActivity {
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public UnitAdapter adapter;
    /**
     * The same list object is handed to UnitAdapter, so changes made here show up after
     * notifyDataSetChanged.
     */
    public List<UnitItem> units = new ArrayList<>();
    /**
     * 恢复成功的学校
     */
    public ArrayList<UnitItem> recoveredUnits = new ArrayList<>();
    public PersonViewModel viewModel;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(DelUnitsActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_delete_unit);
        initViews();
        viewModel = ViewModelProviders.of(this).get(PersonViewModel.class);
        observeUnits();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void finish() {
        // With nothing recovered no result is set, so the caller gets the default cancelled
        // result.
        if (!recoveredUnits.isEmpty()) { // 如果恢复了删除的学校
            Intent data = new Intent();
            Bundle b = new Bundle();
            // True only when every listed unit was recovered; for example, 3 listed and 3
            // recovered leaves units empty.
            b.putBoolean("isRecoverdAllUnit", units.isEmpty()); // 是否恢复了全部删除的学校
            b.putParcelableArrayList("recoverdUnits", recoveredUnits);
            data.putExtras(b);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        toolbar.setTitle(R.string.persioninfo_del_unit);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                // The toolbar action goes through the overridden finish, so recovered units are
                // still reported.
                finish();
            }
        });
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rvUnit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(itemClickListener);
        adapter = new UnitAdapter(getApplication(), units);
        recyclerView.setAdapter(adapter);
    }

    private void observeUnits() {
        viewModel.fetchDeletedUnits(this)
                .observe(this, new Observer<ResponseResult>() {
                    @Override
                    public void onChanged(@Nullable ResponseResult result) {
                        // The list is replaced only on result 1 with non-null data; otherwise the
                        // current rows stay.
                        if (result.getResult() == 1 && result.getData() != null) {
                            units.clear();
                            List u = (List) result.getData();
                            if (u != null) {
                                units.addAll(u);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // There is one item per row, so the menu position checked in itemClickListener can
            // only be 0.
            rightMenu.addMenuItem(createRecoverButton(getString(R.string.recover), getResources().getColor(R.color.public_swipe_menu_red)));
        }
    };

    /**
     * One Paint is reused to measure each menu title.
     */
    public Paint paint = new Paint();

    private SwipeMenuItem createRecoverButton(String title, int color) {
        paint.setTextSize(DisplayUtils.spToPx(DelUnitsActivity.this, 16.0F));
        // Width is the title's pixel width at 16sp plus 24dp; at density 2 with a 64px title, that
        // is 64 + 48 = 112px. Height -1 equals MATCH_PARENT, so the item fills the row.
        int width = (int) paint.measureText(title) + DisplayUtils.dpToPx(DelUnitsActivity.this, 24.0F);
        return new SwipeMenuItem(this).setBackgroundColor(color).setText(title)
                .setTextColor(Color.WHITE).setTextSize(16).setWidth(width).setHeight(-1);
    }

    public OnItemMenuClickListener itemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge bridge, int position) {
            int menuPostion = bridge.getPosition();
            // position is the adapter position of the swiped row.
            final UnitItem u = (UnitItem) adapter.getItem(position);
            if (menuPostion == 0) {
                requestRecover(u);
            }
            // The menu closes right away, before the recover request answers.
            bridge.closeMenu();
        }
    };



    private void requestRecover(final UnitItem unit) {
        // The recover id is sent as a string, and each call observes the LiveData the view model
        // returns for that request.
        viewModel.recoverUnit(this, unit.getRecoverId() + "")
                .observe(this, new Observer<ResponseResult>() {
                    @Override
                    public void onChanged(@Nullable ResponseResult result) {
                        if (result.getResult() == 1) {
                            // Removal uses the same object taken from the adapter, so only that
                            // row goes.
                            units.remove(unit);
                            adapter.notifyDataSetChanged();
                            recoveredUnits.add(unit);
                            // Recovering the last row closes the screen and reports all units as
                            // recovered.
                            if (units.isEmpty()) {
                                finish();
                            }
                        } else {
                            ToastUtils2.show(DelUnitsActivity.this, result.getMsg());
                        }
                    }
                });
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
        // This and the lifecycle overrides below only wrap the superclass call with tracing hooks.
        NBSAppInstrumentation.activityRestartBeginIns(DelUnitsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(DelUnitsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(DelUnitsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(DelUnitsActivity.class.getName());
        super.onStop();
    }
}

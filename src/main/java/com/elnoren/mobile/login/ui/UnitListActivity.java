/*
 * Shows the user's units (schools) in a swipeable list, where each row can be made the default or
 * deleted, and reports back to the caller whether anything changed. The list starts from the
 * "unitList" intent extra, or from `PersonViewModel.loadUnits()` when that extra is missing or
 * empty, and it can be refetched when a bind message arrives. Deleting, switching the default, and
 * recovering units from `DelUnitsActivity` each change the shared `units` list, notify the
 * adapter, and set one of three flags. `finish()` reads those flags to decide whether to return
 * "isRefresh". `onCreate` must build the views and the view model before loading, because the
 * loading paths use the adapter, the tips view and the view model.
 */
package com.elnoren.mobile.login.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.personalInfo.UnitItem;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.common.util.StringUtils;
import app.net.Resource2;
import app.base.lifecycle.BaseActivity;
import app.core.base.util.DisplayUtils;
import app.api.ApiUrls;
import app.invitecode.UnitAdapter;
import app.login.invitecode.text.SpannableTextBuilder;
import app.login.invitecode.text.StyledText;
import app.course.track.MineReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class UnitListActivity extends BaseActivity {

    /**
     * Request code for the delete-records screen. `onActivityResult` reads recovered units only
     * when this code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_DELETE_UNITS = 39312;

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public UnitAdapter adapter;
    public TextView addUnitView;
    public TextView unboundTipsView;

    /**
     * List handed to `UnitAdapter` in `initViews`. Every change to it below is followed by
     * `notifyDataSetChanged` so the rows stay in step with it.
     */
    public List<UnitItem> units = new ArrayList<>();
    public PersonViewModel viewModel;
    public NBSTraceUnit traceUnit;
    /**
     * 是否正常删除过学校
     */
    public boolean unitsDeleted = false;
    /**
     * 是否从回收站中恢复过学校
     */
    public boolean unitsRecovered = false;
    /**
     * 是否切换过默认学校
     */
    public boolean unitsSwitched = false;

    /**
     * Builds each row's swipe menu. The order of items added here sets the menu indexes that
     * `itemMenuClickListener` relies on.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        private Paint paint = new Paint();

        // Button width is the label's width measured at 14sp plus 24dp of padding. For example, a
        // 56px label on a density-3 screen gives 56 + 72 = 128px. A height of -1 equals
        // MATCH_PARENT, so the button fills the row height.
        private SwipeMenuItem createMenuButton(String text, int color) {
            paint.setTextSize(DisplayUtils.spToPx(getApplicationContext(), 14));
            int width = (int) paint.measureText(text);
            width = width + DisplayUtils.dpToPx(getApplicationContext(), 24);
            return new SwipeMenuItem(getApplicationContext())
                    .setBackgroundColor(color)
                    .setText(text)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(-1);
        }

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // When only one unit is listed, no swipe menu is built at all, so the last unit can't
            // be swiped.
            if (adapter.getItemCount() == 1) {
                return;
            }
            // Rows after the first get "set default" at menu index 0 and "delete" at index 1. Row
            // 0 already is the default, so it gets only "delete" at index 0.
            if (position > 0) {
                // 第一项没有设为默认的菜单
                rightMenu.addMenuItem(createMenuButton(getString(R.string.personinfo_unit_default), getResources().getColor(R.color.common_stick)));
            }
            rightMenu.addMenuItem(createMenuButton(getString(R.string.common_menu_delete), getResources().getColor(R.color.common_delete)));
        }
    };

    /**
     * Turns a menu tap back into an action, using the row position and the menu index laid out in
     * `onCreateMenu`.
     */
    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Taps that come too soon after the last one are dropped, so one gesture can't start
            // two requests.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Object o = adapter.getItem(position);
            if (o == null) {
                return;
            }

            UnitItem unitItem = (UnitItem) o;
            // Row 0 has a single menu item, so any tap on it means delete. On other rows, index 0
            // switches the default and index 1 deletes.
            if (position == 0) {
                // 第一项只有删除菜单
                if (o instanceof UnitItem) {
                    showDeleteConfirm(unitItem);
                }
            } else {
                // 其他学校的删除与默认
                if (menuBridge.getPosition() == 0) {
                    switchUnit(unitItem);
                } else if (menuBridge.getPosition() == 1) {
                    showDeleteConfirm(unitItem);
                }
            }
            // The menu is closed after any handled tap. The dialog and the network requests carry
            // on on their own.
            menuBridge.closeMenu();
        }
    };

    /**
     * Logs the add-unit event, then opens the import-course page in the in-app web viewer. Client
     * tools are on and zoom is off. Both the add button and the link in the unbound tips lead
     * here.
     */
    private void openAddUnitPage() {
        MineReporter.reportMineAddUnit();
        String url = ApiUrls.importCourseUrl();
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setScalability(false);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The result comes back in `onActivityResult`, which appends any recovered units.
     */
    private void startDeleteUnits() {
        startActivityForResult(new Intent(this, DelUnitsActivity.class), REQUEST_CODE_DELETE_UNITS);
    }

    /**
     * A non-empty "unitList" extra is used as is and no request is made. Otherwise the list is
     * fetched, and the tips are updated once the response arrives.
     */
    private void loadUnitsFromIntent() {
        Bundle bundle = getIntent().getExtras();
        ArrayList<UnitItem> unitItems = null;
        if (bundle != null) {
            unitItems = bundle.getParcelableArrayList("unitList");
        }
        if (unitItems != null && !unitItems.isEmpty()) {
            units.addAll(unitItems);
            adapter.notifyDataSetChanged();
            showUnboundTips();
        } else {
            fetchUnits();
        }
    }

    /**
     * Builds the empty-state text: a plain message followed by a clickable "add unit" span that
     * opens the same page as the add button.
     */
    private void showUnboundTips() {
        SpannableString addUnitTips = SpannableTextBuilder.create()
                .appendText(getString(R.string.person_unbound_units))
                .appendStyled(StyledText.builder(getString(R.string.person_unbound_units_add_unit))
                        .addSpanWithFlags(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                NBSActionInstrumentation.onClickEventEnter(widget, this);
                                openAddUnitPage();
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                // The link is drawn in an opaque blue with no underline, in place
                                // of the default link styling.
                                ds.setColor(0xff0099ff);
                                ds.setUnderlineText(false);
                            }
                        }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .build())
                .toSpannable();

        unboundTipsView.setText(addUnitTips);
        unboundTipsView.setMovementMethod(LinkMovementMethod.getInstance());
        // remove the highlight shown when the link is tapped
        unboundTipsView.setHighlightColor(0);
        // The tips are shown only while the list is empty.
        unboundTipsView.setVisibility(units.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up and wires the views. The toolbar's left action closes the screen (through `finish`,
     * so the result flags still apply), and the right action opens the delete-records screen.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        toolbar.setTitle(R.string.persioninfo_unit_my);
        toolbar.getRightAction().setText(R.string.unit_delete_record);
        toolbar.getRightAction().setTextSize(15);
        toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar myToolbar, View targetView) {
                if (myToolbar.getLeftAction() == targetView) {
                    finish();
                } else if (myToolbar.getRightAction() == targetView) {
                    startDeleteUnits();
                }
            }
        });

        recyclerView = (SwipeRecyclerView) findViewById(R.id.rvUnit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);

        // The adapter is built here, before any data is loaded, so the loading paths can always
        // notify it.
        adapter = new UnitAdapter(getApplication(), this.units);
        recyclerView.setAdapter(adapter);
        addUnitView = (TextView) findViewById(R.id.tvAddUnit);
        addUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openAddUnitPage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        unboundTipsView = (TextView) findViewById(R.id.tvTipsUnboundUnits);
        // Kept hidden until `showUnboundTips` decides from the loaded list.
        unboundTipsView.setVisibility(View.GONE);
    }

    /**
     * Each call observes a fresh LiveData from the view model. Only a result code of 1 with
     * non-null data replaces the list.
     */
    private void fetchUnits() {
        LiveData<ResponseResult<UnitAccountData>> responseResultLiveData = viewModel.loadUnits();

        responseResultLiveData.observe(this, new Observer<ResponseResult<UnitAccountData>>() {
            @Override
            public void onChanged(@Nullable ResponseResult<UnitAccountData> responseResult) {
                if (responseResult.getResult() == 1 && responseResult.getData() != null) {
                    // The list is cleared before adding, so a refetch replaces the rows rather
                    // than doubling them. A null fid list leaves the list empty.
                    units.clear();
                    List<UnitItem> fidAccountList = responseResult.getData().getFids();
                    if (fidAccountList != null) {
                        // 刷新单位列表
                        units.addAll(fidAccountList);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Runs whether or not the request succeeded, so the tips always match the current
                // list.
                showUnboundTips();
            }
        });
    }

    /**
     * Deletion starts only from the positive button. Cancel closes the dialog and changes nothing.
     */
    private void showDeleteConfirm(final UnitItem unit) {
        new CustomerDialog(this).setMessage(R.string.person_delUnit_tip).setPositiveButton(R.string.comment_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteUnit(unit);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * On a result code of 1, the unit is removed by `equals` and `unitsDeleted` is set. Any other
     * result leaves the list and the flag unchanged.
     */
    private void deleteUnit(final UnitItem unit) {
        LiveData<ResponseResult> liveData = viewModel.deleteUnit(this, unit);
        liveData.observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult responseResult) {
                if (responseResult != null && responseResult.getResult() == 1) {
                    // 删除成功后刷新界面
                    units.remove(unit);
                    adapter.notifyDataSetChanged();
                    unitsDeleted = true;
                }
            }
        });
    }

    /**
     * Sets `unit` as the default. On a result code of 1, it opens a login web page through
     * `AccountManager`, moves the unit to the front and sets `unitsSwitched`. At the front, the
     * unit takes row 0 and so loses its "set default" menu item. A failed resource is passed to
     * `handleError`.
     */
    private void switchUnit(final UnitItem unit) {
        LiveData<Resource2<ResponseResult>> result = viewModel.setDefaultUnit(unit);
        result.observe(this, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> resource) {
                if (resource.isSuccess()) {
                    ResponseResult result = resource.data;
                    if (result != null && result.getResult() == 1) {
                        String gotoURL = "https://sso.campus.example/apis/login/userLogin4Uname.do";
                        AccountManager.getInstance().openWebPage(gotoURL, 3);
                        // The unit is moved only if it is still in the list, for example if it
                        // wasn't deleted while the request was running.
                        if (units != null
                                && !units.isEmpty()
                                && units.contains(unit)) {
                            units.remove(unit);
                            units.add(0, unit);
                            adapter.notifyDataSetChanged();
                        }
                        unitsSwitched = true;
                    }
                } else {
                    resource.handleError();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The "isRefresh" result is set only when a delete, recover or switch has succeeded. Otherwise
     * the caller gets whatever result was set before, which is RESULT_CANCELED if none was.
     */
    @Override
    public void finish() {
        if (unitsDeleted || unitsRecovered || unitsSwitched) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRefresh", true);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recovered units are appended to the end of the list, after the current default and the
        // others.
        if (requestCode == REQUEST_CODE_DELETE_UNITS && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                ArrayList<UnitItem> recoverdUnits = bundle.getParcelableArrayList("recoverdUnits");
                if (recoverdUnits != null
                        && !recoverdUnits.isEmpty()) {
                    units.addAll(recoverdUnits);
                    adapter.notifyDataSetChanged();
                    unitsRecovered = true;
                }
            }
        }
    }

    /**
     * The order matters. `initViews` creates the adapter and tips view, and the view model must
     * exist before `loadUnitsFromIntent`, which may call `fetchUnits`.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UnitListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_unit);
        initViews();
        viewModel = ViewModelProviders.of(this).get(PersonViewModel.class);
        loadUnitsFromIntent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Message code 14720 carries a JSON string under "value". A "typeflag" of "CX_BINDUNIT"
     * refetches the list. Parse errors are printed and swallowed, and the method returns true for
     * every message.
     */
    @Override
    public boolean onReceiveMessage(int what, Bundle data) {
        if (what == 14720 && data != null) {
            try {
                String message = data.getString("value");
                if (StringUtils.isEmpty(message)) {
                    // An empty payload is treated as handled, with no refetch.
                    return true;
                }
                JSONObject valueObj = new JSONObject(message);
                String typeflag = valueObj.optString("typeflag");
                if (StringUtils.isEqual("CX_BINDUNIT", typeflag)) {
                    fetchUnits();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * This lifecycle override and the ones below only wrap the superclass call with tracing hooks.
     * They have no screen logic.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UnitListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UnitListActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UnitListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UnitListActivity.class.getName());
        super.onStop();
    }
}

/*
 * Shows the user's Wi-Fi reminders in a swipeable list, loaded through a RemindModel whose results
 * remindObserver copies into the shared reminders list. Every resume triggers a refresh, so
 * changes made in WiFiOperationReminderActivity appear when the user comes back to this list. That
 * editor is opened without an id to add a reminder, or with a "remindId" extra to edit one.
 * Flipping a row's switch saves through RemindRepository and only redraws, while a swipe-delete
 * cancels the row's alarms, deletes its records and reloads. refreshAdapter queues the adapter
 * notification and the empty-state check together after any change to the list.
 */
package com.elnoren.mobile.office;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.WiFiReminder;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.viewmodel.RemindModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import app.net.Resource2;
import app.attendance.RemindAdapter;
import app.office.attendance.RemindRepository;
import app.punch.quick.ObjectUtils;
import app.punch.quick.PunchRemindAlarm;
import app.image3.CollectionUtils;
import app.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class WiFiRemindActivity extends BaseActivity {

    /**
     * Shown by refreshReminders and hidden by remindObserver once a successful result carrying
     * data arrives.
     */
    public View loadingView;
    public SwipeRecyclerView reminderRecyclerView;
    public RemindAdapter adapter;
    public Button addButton;
    public RemindModel viewModel;
    public TextView emptyView;
    /**
     * Backing list for the adapter and for every click handler; adapter positions index into it.
     * remindObserver replaces its contents wholesale, and the switch handler edits entries in
     * place.
     */
    public final List<RemindInfo> reminders = new ArrayList<>();
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WiFiRemindActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_remind);
        // initViews must run before bindListeners, because the listeners use the viewModel,
        // adapter, emptyView and addButton that initViews creates.
        initViews();
        bindListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void bindListeners() {
        // Bound to this activity's lifecycle; each viewModel.refresh() result is delivered here.
        viewModel.getReminders().observe(this, remindObserver);
        emptyView.setOnClickListener(v -> {
            openAddReminder();
        });
        findViewById(R.id.btnLeft).setOnClickListener(v -> {
            finish();
        });
        addButton.setOnClickListener(v -> {
            openAddReminder();
        });
        adapter.setListener(new RemindAdapter.OnRemindListener() {
            @Override
            public void onRemindClick(int position) {
                // Skips the click when the list is empty, so a stale position is never used to
                // index it.
                if (CollectionUtils.isEmpty(reminders)) {
                    return;
                }
                RemindInfo remindInfo = reminders.get(position);
                editReminder(remindInfo.getRemindId());
            }

            @Override
            public void onRemindSwitch(int position, boolean isChecked) {
                if (CollectionUtils.isEmpty(reminders)) {
                    return;
                }
                RemindInfo remindInfo = reminders.get(position);
                // The open state is stored as an int: 1 when the switch is on, 0 when it is off.
                remindInfo.setOpen(isChecked ? 1 : 0);
                reminders.set(position, remindInfo);

                // Persisted locally without reloading from the view model; refreshAdapter only
                // redraws the list already held.
                RemindRepository.getInstance(getActivityContext()).saveRemindInfo(remindInfo);

                refreshAdapter();
            }
        });
    }

    private void openAddReminder() {
        Intent intent = new Intent(getActivityContext(), WiFiOperationReminderActivity.class);
        startActivity(intent);
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        // ViewModelProviders keeps the same RemindModel instance for this activity across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(RemindModel.class);
        TextView tvTitle = findViewById(R.id.tvTitle);  //绑定标题
        tvTitle.setText(getResources().getString(R.string.wifi_remind_settings));
        emptyView = findViewById(R.id.emptyTv);
        addButton = findViewById(R.id.btnRight);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(getResources().getString(R.string.comment_add));
        addButton.setTextColor(getResources().getColor(R.color.elnoren_blue));
        // Called last because it creates the adapter that bindListeners attaches its listener to.
        initRecyclerView();
    }

    /**
     * The result of the refresh arrives asynchronously in remindObserver, which hides the loading
     * view again.
     */
    private void refreshReminders() {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.refresh();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WiFiRemindActivity.class.getName());
        super.onResume();
        // Runs on every resume, including the first one and each return from the add or edit
        // screen.
        refreshReminders();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void updateEmptyView() {
        if (adapter.getItemCount() <= 0) {
            String hint = getResources().getString(R.string.wifi_remind_empty_hint);
            String subHint = getResources().getString(R.string.wifi_settings_add);
            SpannableString spannableString = new SpannableString(hint);
            // Colors only the part of the hint that matches subHint; for example, a subHint of
            // length 2 found at index 8 gives s = 8 and e = 10, coloring characters 8 and 9.
            int s = hint.indexOf(subHint);
            int e = s + subHint.length();
            spannableString.setSpan(new ForegroundColorSpan(0xFF0099FF), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyView.setText(spannableString);
            reminderRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            reminderRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void refreshAdapter() {
        // The redraw and the empty-state check are queued as one task, so the visibility always
        // reflects the count the adapter has just been notified of.
        getWeakHandler().post(() -> {
            adapter.notifyDataSetChanged();
            updateEmptyView();
        });
    }

    /**
     * Acts only on a non-null, successful resource with non-null data; any other result leaves the
     * list and the loading view as they were.
     */
    public final Observer<Resource2<WiFiReminder>> remindObserver = new Observer<Resource2<WiFiReminder>>() {
        @Override
        public void onChanged(@Nullable Resource2<WiFiReminder> listResource) {
            if (ObjectUtils.isNotNull(listResource) && listResource.isSuccess()) {
                if (listResource.data != null) {
                    List<RemindInfo> reminderList = listResource.data.getRemindInfoList();
                    // Cleared first, so a null or empty reminder list leaves no stale rows behind.
                    reminders.clear();
                    if (!CollectionUtils.isEmpty(reminderList)) {
                        reminders.addAll(reminderList);
                    }
                    refreshAdapter();
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    };

    private void initRecyclerView() {
        reminderRecyclerView = findViewById(R.id.remindRecyclerView);
        reminderRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        // Every row gets the same swipe menu, and taps on its items go to itemMenuClickListener.
        reminderRecyclerView.setSwipeMenuCreator(menuCreator);
        reminderRecyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        adapter = new RemindAdapter(reminders);
        reminderRecyclerView.setAdapter(adapter);
    }

    public final OnItemMenuClickListener itemMenuClickListener = (closeable, adapterPosition) -> {
        RemindInfo remindInfo = reminders.get(adapterPosition);
        // Menu item positions follow the order in which menuCreator adds them: 0 is edit and 1 is
        // delete.
        if (closeable.getPosition() == 0) {
            //edit reminder
            editReminder(remindInfo.getRemindId());
        } else if (closeable.getPosition() == 1) {
            //delete reminder
            //取消本地闹铃
            PunchRemindAlarm.cancelAllAlarms(remindInfo, getActivityContext());
            // The alarms were cancelled first using the still-loaded RemindInfo; then both the
            // config and the info record are removed by remind id.
            RemindRepository.getInstance(getActivityContext()).deleteRemindConfig(remindInfo.getRemindId());
            RemindRepository.getInstance(getActivityContext()).deleteRemindInfo(remindInfo.getRemindId());
            // The list is reloaded from the view model instead of removing the row locally.
            refreshReminders();
        }
        // The menu is closed whichever item was tapped.
        closeable.closeMenu();
    };

    /**
     * Edit is added before delete, and that order fixes the positions that itemMenuClickListener
     * checks.
     */
    public final SwipeMenuCreator menuCreator = (leftMenu, rightMenu, position) -> {
        createEditMenu(rightMenu);
        createDeleteMenu(rightMenu);
    };

    public void createDeleteMenu(SwipeMenu rightMenu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivityContext());
        deleteItem.setBackgroundColor(Color.parseColor("#fb362d"));
        // 60 dp is converted to pixels for the current screen density.
        deleteItem.setWidth(DensityUtils.dpToPx(getActivityContext(), 60));
        deleteItem.setHeight(0xFFFFFFFF);
        deleteItem.setTextSize(16);
        deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        deleteItem.setTextColor(Color.WHITE);
        deleteItem.setText(getResources().getString(R.string.common_delete));
        rightMenu.addMenuItem(deleteItem);
    }

    public void createEditMenu(SwipeMenu rightMenu) {
        SwipeMenuItem openItem = new SwipeMenuItem(getActivityContext());
        openItem.setBackgroundColor(Color.parseColor("#f7a923"));
        // Same width as the delete item, so the two swipe buttons match.
        openItem.setWidth(DensityUtils.dpToPx(getActivityContext(), 60));
        openItem.setHeight(0xFFFFFFFF);
        openItem.setTextSize(16);
        openItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        openItem.setTextColor(Color.WHITE);
        openItem.setText(getResources().getString(R.string.common_edit));
        rightMenu.addMenuItem(openItem);
    }

    private void editReminder(long id) {
        Intent intent = new Intent(getActivityContext(), WiFiOperationReminderActivity.class);
        // The editor receives the id under "remindId"; openAddReminder sends no extra.
        intent.putExtra("remindId", id);
        startActivity(intent);
    }

    /**
     * Returns the activity itself, which serves as the Context for intents, the repository and the
     * menu items.
     */
    private Context getActivityContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WiFiRemindActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WiFiRemindActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WiFiRemindActivity.class.getName());
        super.onStop();
    }
}

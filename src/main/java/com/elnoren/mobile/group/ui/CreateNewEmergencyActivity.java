/*
 * Form screen that creates or edits a group reminder from four inputs: selected managers, a start
 * time, an end time and a set of repeat days. The bundle supplies the group and, when editing, an
 * existing RemindListBean, which loadRemindData copies into the text views, selectedPersons and
 * selectedWeeks. Each picker callback (person selection result, time picker, repeat popup) writes
 * its text view and then calls updateSubmitState, which enables the toolbar's right action only
 * when the form is complete. Submitting reads the text views back, builds a parameter map and
 * sends it through TopicDetailViewModel, finishing with RESULT_OK when the server reports result
 * 1.
 */
package com.elnoren.mobile.group.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.widget.TextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.RemindListBean;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.contacts.selection.ContactSelectionHolder;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ActivityLauncher;
import app.core.feature.schedule.dialog.MicroCourseSaver;
import group.topic.detail.ForwardSelectFragment;
import app.ui.common.RepeatMenuPopup;
import app.util2.ToastUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@NBSInstrumented
public class CreateNewEmergencyActivity extends BaseActivity implements View.OnClickListener, MicroCourseSaver.OnTimePickedListener {
    //选择管理人员
    public static final int SELECT_PERSON_REQUEST_CODE = 65316;
    /**
     * Managers chosen for the reminder; the submit path reads only each entry's puid, so entries
     * rebuilt from an existing reminder carry nothing but a puid.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList();

    public CToolbar toolbar;
    public ActionView leftAction;
    public TextView titleView;
    public ActionView rightAction;

    public View progressBar;

    public Group group;
    public TopicDetailViewModel viewModel;

    public View managerLayout;
    public AppCompatTextView managerText;
    public View startTimeLayout;
    public AppCompatTextView startTimeText;
    public View endTimeLayout;
    public AppCompatTextView endTimeText;
    public View repeatingLayout;
    public AppCompatTextView repeatingText;

    /**
     * Placeholder shown in the time and repeat rows; updateSubmitState compares against it to tell
     * an unset row from a chosen one.
     */
    public String noSelectionText = "请选择";

    /**
     * 0 when the time picker was opened from the start row, 1 from the end row; onTimeSet uses it
     * to pick which text view receives the result.
     */
    public int pickerTarget;
    public CalendarDay selectedDay;
    /**
     * Non-null means an existing reminder is being edited: its values prefill the form and its
     * uuid sends submit down the update call.
     */
    public RemindListBean remindBean;
    /**
     * Labels from R.array.remind_value, loaded only when editing so saved day labels can be mapped
     * back to their array indexes.
     */
    public String[] remindValues = null;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateNewEmergencyActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_newemergency);
        // The view model and the bundle extras must exist before loadRemindData, which reads
        // remindBean and fills views created by initViews.
        viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            group = bundle.getParcelable("groupInfo");
            remindBean = (RemindListBean) bundle.getParcelable("remindListBean");
        }
        initViews();
        initToolbar();
        loadRemindData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Left action closes the screen; right action gathers the current form text and submits it.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == leftAction) {
                CreateNewEmergencyActivity.this.finish();
            } else if (v == rightAction) {
                String startTime = startTimeText.getText().toString().trim();
                String endTime = endTimeText.getText().toString().trim();
                String weeks = repeatingText.getText().toString().trim();
                StringBuffer puids = new StringBuffer();
                // Joins puids with a trailing comma, so persons with puids a and b give "a,b,",
                // and the block below strips the last comma to "a,b".
                if (selectedPersons != null && !selectedPersons.isEmpty()) {
                    for (int i = 0; i < selectedPersons.size(); i++) {
                        puids.append((selectedPersons.get(i).getPuid()) + ",");
                    }
                }
                // An empty buffer is skipped so substring is never called with a negative start
                // index.
                if (!TextUtils.isEmpty(puids.toString().trim())) {
                    String startStr = puids.substring(puids.length() - 1, puids.length());
                    if (startStr.equals(",")) {
                        puids.deleteCharAt(puids.length() - 1);
                    }
                }
                // The right action is made unclickable by updateSubmitState, so this path normally
                // runs only with every row filled in.
                submit(puids.toString().trim(), startTime, endTime, weeks);
            }
        }
    };

    @SuppressLint("WrongViewCast")
    private void initViews() {
        progressBar = findViewById(R.id.pbWait);
        // Hidden until submit starts a request.
        progressBar.setVisibility(View.GONE);
        managerLayout = findViewById(R.id.rl_select_mange);
        managerText = (AppCompatTextView) findViewById(R.id.tv_select_mange);
        managerLayout.setOnClickListener(this);
        startTimeLayout = findViewById(R.id.rl_startWeekDateTime);
        startTimeText = (AppCompatTextView) findViewById(R.id.tv_startWeekDateTime);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout = findViewById(R.id.rl_endWeekDateTime);
        endTimeText = (AppCompatTextView) findViewById(R.id.tv_endWeekDateTime);
        endTimeLayout.setOnClickListener(this);
        repeatingLayout = findViewById(R.id.rl_repeating);
        repeatingText = (AppCompatTextView) findViewById(R.id.tv_repeating);
        repeatingLayout.setOnClickListener(this);
    }

    private void initToolbar() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        leftAction = toolbar.getLeftAction();
        titleView = toolbar.getTitleView();
        rightAction = toolbar.getRightAction();
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.setVisibility(View.VISIBLE);
        titleView.setText("新建审核提醒");
        rightAction.setText("完成");
        rightAction.setVisibility(View.VISIBLE);
    }

    /**
     * Enables the right action (blue, clickable) only when the manager text is non-empty, neither
     * time nor the repeat row shows the placeholder, and the two times differ as strings.
     * Otherwise it is greyed and unclickable.
     */
    private void updateSubmitState() {
        String managers = managerText.getText().toString().trim();
        String startTime = startTimeText.getText().toString().trim();
        String endTime = endTimeText.getText().toString().trim();
        String weeks = repeatingText.getText().toString().trim();
        if (!TextUtils.isEmpty(managers) && !TextUtils.equals(startTime, noSelectionText) && !TextUtils.equals(endTime, noSelectionText)
                && !TextUtils.equals(weeks, noSelectionText) && !TextUtils.equals(startTime, endTime)) {
            // The outer check has already ruled out the placeholder for both times, so this branch
            // comes down to start parsing to no later than end; for example "8:0" and "9:30"
            // enable the action, while "10:0" against "9:30" greys it.
            if (TextUtils.equals(startTime, noSelectionText) || TextUtils.equals(endTime, noSelectionText)
                    || parseTimeToMillis(startTime) <= parseTimeToMillis(endTime)) {
                rightAction.setTextColor(0xFF0099FF);
                rightAction.setClickable(true);
            } else {
                rightAction.setTextColor(0xFFB3B3B3);
                rightAction.setClickable(false);
            }
        } else {
            rightAction.setTextColor(0xFFB3B3B3);
            rightAction.setClickable(false);
        }
    }

    /**
     * Parses an "H:M" string with the pattern "mm:ss", so "9:30" is read as 9 minutes 30 seconds.
     * Both times go through the same parse, so only their relative order matters to the caller. A
     * string that fails to parse yields 0.
     */
    private long parseTimeToMillis(String time) {
        SimpleDateFormat hourFormat = new SimpleDateFormat("mm:ss");
        long millis = 0;
        try {
            millis = hourFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Opens the contact selector in multi-choice mode with the current selection passed in;
        // the result arrives in onActivityResult under SELECT_PERSON_REQUEST_CODE.
        if (id == R.id.rl_select_mange) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            bundle.putBoolean("choiceModel", true);
            bundle.putBoolean("showSelectAll", true);
            bundle.putParcelableArrayList("selectedPersonItems", selectedPersons);
            ActivityLauncher.launchForResult(this, ForwardSelectFragment.class, bundle, SELECT_PERSON_REQUEST_CODE);
        } else if (id == R.id.rl_startWeekDateTime) {
            // Records the target before the dialog shows, because onTimeSet relies on this field
            // to decide which row to fill.
            pickerTarget = 0;
            MicroCourseSaver picker = new MicroCourseSaver(this, R.style.schedule_calendar_happen_time_dialog_style, 1);
            picker.setOnTimePickedListener(this);
            String startStr = startTimeText.getText().toString().trim();
            // When the row already holds a time such as "9:30", it is split on ':' so the picker
            // opens at hour 9, minute 30 rather than its default.
            if (!TextUtils.isEmpty(startStr) && !TextUtils.equals(startStr, noSelectionText)) {
                String[] times = startTimeText.getText().toString().trim().split(":");
                picker.setTime(Integer.parseInt(times[0]), Integer.parseInt(times[1]));
            }
            picker.show();
        } else if (id == R.id.rl_endWeekDateTime) {
            // Same flow as the start row, with the end row as target.
            pickerTarget = 1;
            MicroCourseSaver picker = new MicroCourseSaver(this, R.style.schedule_calendar_happen_time_dialog_style, 2);
            picker.setOnTimePickedListener(this);
            String startStr = endTimeText.getText().toString().trim();
            if (!TextUtils.isEmpty(startStr) && !TextUtils.equals(startStr, noSelectionText)) {
                String[] times = endTimeText.getText().toString().trim().split(":");
                picker.setTime(Integer.parseInt(times[0]), Integer.parseInt(times[1]));
            }
            picker.show();
        } else if (id == R.id.rl_repeating) {
            showWeekPicker();
        }
        NBSActionInstrumentation.onClickEventExit();

    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        if (pickerTarget == 0) {
            // Values are formatted without zero padding, so 9 and 5 give "9:5"; the split in
            // onClick and parseTimeToMillis both accept this form.
            startTimeText.setText(String.format("%s:%s", hourOfDay,minute));
        } else {
            endTimeText.setText(String.format("%s:%s", hourOfDay, minute));
        }
        updateSubmitState();
    }

    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, CreateNewEmergencyActivity.class);
        intent.putExtras(bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity, such as an application context.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PERSON_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // The chosen contacts are read from ContactSelectionHolder rather than from the
                // returned intent, although the intent must still be non-null for this branch to
                // run.
                ArrayList<ContactPersonInfo> persons = ContactSelectionHolder.getSelectedContacts(true);
                // The previous selection is replaced, not merged, so deselected people drop out.
                if (selectedPersons != null && !selectedPersons.isEmpty()) {
                    selectedPersons.clear();
                }
                // Names are joined with "、" and the trailing separator is trimmed, so persons
                // named A and B show as "A、B". An empty result leaves the manager row blank, which
                // updateSubmitState treats as unset.
                StringBuffer names = new StringBuffer();
                if (persons != null && !persons.isEmpty()) {
                    for (ContactPersonInfo person : persons) {
                        selectedPersons.add(person);
                        names.append(person.getName() + "、");
                    }
                }
                if (!TextUtils.isEmpty(names.toString())) {
                    String lastStr = names.substring(names.length() - 1, names.length());
                    if (lastStr.equals("、")) {
                        names.deleteCharAt(names.length() - 1);
                    }
                }
                managerText.setText(names.toString() + "");
                updateSubmitState();
            }
        }
    }

    /**
     * Repeat-day selection keyed by index into the popup's value list, with the label as value. It
     * is handed to RepeatMenuPopup as the initial selection.
     */
    public HashMap<Integer, String> selectedWeeks = new HashMap<>();

    private void showWeekPicker() {
        RepeatMenuPopup popup = new RepeatMenuPopup();
        popup.setSelections(selectedWeeks);
        popup.setListener(new RepeatMenuPopup.SelectionListener() {
            @Override
            public void onSelectionChanged(HashMap<Integer, String> selections) {
                StringBuffer value = new StringBuffer();
                if (selections != null && selections.size() > 0) {
                    // Only a non-empty selection replaces selectedWeeks. Clearing every day resets
                    // the text to the placeholder but keeps the previous map as the popup's next
                    // starting selection.
                    selectedWeeks = selections;
                    Iterator iter = selectedWeeks.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        // Labels are joined in the map's iteration order, each followed by "、",
                        // and the last separator is trimmed below.
                        value.append(entry.getValue() + "、");
                    }
                }
                if (!TextUtils.isEmpty(value.toString())) {
                    String lastStr = value.substring(value.length() - 1, value.length());
                    if (lastStr.equals("、")) {
                        value.deleteCharAt(value.length() - 1);
                    }
                }
                if (!TextUtils.isEmpty(value.toString())) {
                    repeatingText.setText("" + value.toString());
                } else {
                    repeatingText.setText("请选择");
                }
                updateSubmitState();
            }
        });
        // The popup's values are loaded before it is shown, anchored to the toolbar.
        popup.loadRemindValues(this);
        popup.show(this, toolbar);
    }

    /**
     * Prefills the form from remindBean when editing. In every case it ends with
     * updateSubmitState, so a new, empty form starts with the submit action disabled.
     */
    private void loadRemindData() {
        if (remindBean != null) {
            remindValues = getResources().getStringArray(R.array.remind_value);
            // Manager names joined with "、" fill the manager row, trimmed of the trailing
            // separator as in onActivityResult.
            String[] managers = remindBean.getNamesList();
            if (managers != null && managers.length > 0) {
                StringBuffer names = new StringBuffer();
                for (int i = 0; i < managers.length; i++) {
                    names.append(managers[i] + "、");
                }
                if (!TextUtils.isEmpty(names.toString())) {
                    String lastStr = names.substring(names.length() - 1, names.length());
                    if (lastStr.equals("、")) {
                        names.deleteCharAt(names.length() - 1);
                    }
                }
                managerText.setText(names.toString().trim());
            }
            String puids = remindBean.getPuids();
            if (!TextUtils.isEmpty(puids)) {
                // Saved puids are comma-separated. Each becomes a ContactPersonInfo holding only
                // that puid, so submitting without reopening the selector sends the same puids
                // back.
                if (puids.contains(",")) {
                    String[] puidss = puids.split(",");
                    for (int i = 0; i < puidss.length; i++) {
                        String puid = puidss[i];
                        ContactPersonInfo person = new ContactPersonInfo();
                        person.setPuid(puid);
                        selectedPersons.add(person);
                    }
                } else {
                    ContactPersonInfo person = new ContactPersonInfo();
                    person.setPuid(puids);
                    selectedPersons.add(person);
                }
            }
            String start = remindBean.getStartTime();
            // A null start or end time shows the placeholder instead of passing null to setText.
            startTimeText.setText(start != null ? start : noSelectionText);
            endTimeText.setText(remindBean.getEndTime() != null ? remindBean.getEndTime() : noSelectionText);
            String days = remindBean.getWeeks();
            repeatingText.setText(days + "");
            // Maps saved day labels back to indexes in remindValues so the popup can preselect
            // them. For example, "A、B" with A at index 2 and B at index 4 of remind_value gives
            // {2: A, 4: B}. A label absent from the array is dropped from selectedWeeks but stays
            // in the row's text.
            if (!TextUtils.isEmpty(days)) {
                if (days.contains("、")) {
                    String[] daysS = days.split("、");
                    if (remindValues != null) {
                        for (int j = 0; j < remindValues.length; j++) {
                            String value = remindValues[j];
                            for (int k = 0; k < daysS.length; k++) {
                                if (TextUtils.equals(value, daysS[k])) {
                                    selectedWeeks.put(j, daysS[k]);
                                }
                            }
                        }
                    }
                } else {
                    // With no "、", the whole string is a single day label and is matched as one
                    // value.
                    if (remindValues != null) {
                        for (int j = 0; j < remindValues.length; j++) {
                            String value = remindValues[j];
                            if (TextUtils.equals(value, days)) {
                                selectedWeeks.put(j, days);
                            }
                        }
                    }
                }
            }
        }
        updateSubmitState();
    }

    /**
     * Returns without feedback when no group was passed in, since bbsid comes from it.
     */
    private void submit(String managerPuids, String start, String end, String days) {
        if (group == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        final Map<String, Object> params = new HashMap<>();
        params.put("bbsid", group.getBbsid());
        params.put("startTime", start);
        params.put("endTime", end);
        params.put("managerPuids", managerPuids);
        params.put("weeks", days);
        LiveData<TData<String>> liveData;
        // An existing reminder adds its uuid and goes through submitTopic; a new one goes through
        // sendTopicRequest with the same other parameters.
        if (remindBean != null) {
            params.put("uuid", remindBean.getUuid());
            liveData = viewModel.submitTopic(params);
        } else {
            liveData = viewModel.sendTopicRequest(params);
        }
        liveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                // The progress bar is hidden on every response. Only result 1 counts as success,
                // showing the server message, returning RESULT_OK and closing. Any other result
                // shows the error message, if there is one, and leaves the form open for another
                // try.
                progressBar.setVisibility(View.GONE);
                if (data.getResult() == 1) {
                    ToastUtils2.showToast(CreateNewEmergencyActivity.this, data.getMsg());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(data.getErrorMsg())) {
                        ToastUtils2.showToast(CreateNewEmergencyActivity.this, data.getErrorMsg());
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
    public void onStart() {
        // Starts, stops, restarts and resumes are reported to the NBS agent around the base class
        // calls, matching the tracing begun in onCreate.
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateNewEmergencyActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateNewEmergencyActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateNewEmergencyActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateNewEmergencyActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


}

/*
 * Lets the user view and edit a course's grading weights one class at a time and send them back to
 * the server. onCreate reads the Course from the intent and builds the toolbar and list. When the
 * course has classes, it picks the first one and loads its weights; choosing another class in the
 * picker dialog replaces selectedChild and reloads. Loaded data is flattened into weightItems, the
 * list shared with the adapter, and the proportion picker and slider dialogs edit those same
 * objects in place before refreshing the adapter. The toolbar's right action gathers every row
 * into one JSON object and submits only when the proportions add up to 100, finishing the activity
 * on a successful reply.
 */
package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.Config;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.CourseWeight;
import com.elnoren.mobile.fanya.model.CourseWeightItem;
import com.elnoren.mobile.fanya.model.CourseWeightResponse;
import com.elnoren.mobile.fanya.model.FlagConfig;
import com.elnoren.mobile.fanya.model.WeightItem;
import com.elnoren.mobile.webapp.jsprotocal.SpinnerMenu;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.base.lifecycle.BaseActivity;
import app.core.base.util.DisplayUtils;
import app.config.ApiHosts;
import app.network.api.CourseApi;
import app.verify.VerifiedResponseParser;
import app.main.feature.selector.wheel.ProportionPicker;
import app.main.feature.widget.SliderDialog;
import app.main.feature.widget.spinner.ClassPickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class CourseWeightActivity extends BaseActivity {

    /**
     * Request code given to the class picker; onActivityResult passes results with this code back
     * to the picker still held in the field.
     */
    public static final int REQUEST_PICK = 152;
    public CToolbar toolbar;
    public ClassPickerDialog picker;
    /**
     * Class whose weights are shown; its option carries the class id sent with both the load and
     * submit calls. It stays null until the default is built or a class is picked, and loadWeights
     * and submitWeight both read it.
     */
    public SpinnerMenu.SpinnerChild selectedChild;
    public View loadingView;

    public CourseWeightAdapter adapter;

    /**
     * Backing list shared by reference with the adapter; applyWeight refills it in place rather
     * than replacing it, so the adapter keeps seeing the current rows.
     */
    public List<CourseWeightItem> weightItems = new ArrayList<>();
    public SwipeRecyclerView weightList;
    public Course course;

    /**
     * Row callbacks from the adapter; each opens the matching editor or tip dialog for that row.
     */
    public CourseWeightAdapter.OnWeightItemClickListener itemListener = new CourseWeightAdapter.OnWeightItemClickListener() {
        @Override
        public void onProportionClick(CourseWeightItem item) {
            showProportionPicker(item);
        }

        @Override
        public void onConfigClick(CourseWeightItem item, Config config) {
            showConfigSlider(item, config);
        }

        @Override
        public void onTipClick(WeightItem item) {
            showTips(item);
        }
    };

    /**
     * Left action goes back, right action validates and submits, and tapping the title layout
     * turns the arrow up and opens the class picker.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == CourseWeightActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == CourseWeightActivity.this.toolbar.getRightAction()) {
                submitWeights();
            } else if (view == CourseWeightActivity.this.toolbar.getTitleLayout()) {
                updateTitleArrow(1);
                showClassPicker();
            }
        }
    };
    /**
     * Set on the title text itself by updateTitleArrow, so taps on the text open the picker just
     * like the title layout; the enter and exit calls bracket the click for the monitoring hooks.
     */
    public View.OnClickListener titleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == toolbar.getTitleView()) {
                updateTitleArrow(1);
                showClassPicker();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * The picker is closed first and a null selection is ignored. Otherwise the title and
     * selectedChild are updated before loadWeights, because the request reads selectedChild's
     * option.
     */
    public ClassPickerDialog.OnClassSelectListener<SpinnerMenu.SpinnerChild> spinnerListener = new ClassPickerDialog.OnClassSelectListener<SpinnerMenu.SpinnerChild>() {
        @Override
        public void onChildSelected(SpinnerMenu.SpinnerChild spinnerChild) {
            if (picker != null) {
                picker.dismiss();
            }
            if (spinnerChild == null) {
                return;
            }
            selectedChild = spinnerChild;
            toolbar.getTitleView().setText(spinnerChild.getMenu());
            loadWeights();
        }
    };
    /**
     * Each dismissal of the picker, whether by a selection or by going back, turns the arrow down
     * again.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            updateTitleArrow(0);
        }
    };


    /**
     * If the intent carries no course, an error toast is shown and the activity finishes before
     * any view is wired; the end-of-create hook still runs on that early return.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseWeightActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_weight);
        course = getIntent().getParcelableExtra("course");
        if (course == null) {
            ToastUtils2.showToast(this, "参数错误");
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initViews();
        // With no classes there is nothing to load, so the list stays empty and selectedChild
        // stays null.
        if (!course.clazzList.isEmpty()) {
            selectedChild = buildDefaultChild();
            loadWeights();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Builds the selection for the first class with the same fields as buildClassList's entry at
     * index 0, so the picker can show it as the current choice.
     */
    private SpinnerMenu.SpinnerChild buildDefaultChild() {
        Clazz clazz = course.clazzList.get(0);
        SpinnerMenu.SpinnerChild child = new SpinnerMenu.SpinnerChild();
        child.setMenu(clazz.name);
        child.setbName(clazz.name);
        child.setSelect(true);
        child.setbId(0);
        child.setOption(clazz.id);
        return child;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches weights for the selected class and course, handing the parser a callback that
     * re-runs this same request. Results are observed with the activity as lifecycle owner.
     */
    private void loadWeights() {
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseWeightResponse>(this, () -> loadWeights()) {
                    @Override
                    public CourseWeightResponse parseContent(String content) throws IOException {
                        Gson gson = GsonProvider.get();
                        return !(gson instanceof Gson) ? gson.fromJson(content, CourseWeightResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, content, CourseWeightResponse.class);
                    }
                })
                .request(ApiClient.RequestMode.DEFAULT, ApiHosts.ScreenState)
                .create(CourseApi.class)
                .getWeights(selectedChild.getOption(), course.id)
                .observe(this, new Observer<Resource2<CourseWeightResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseWeightResponse> courseWeightResponseResource) {
                        // Loading shows the overlay. Success with result 1 replaces the rows,
                        // while any other success or a finished state only hides the overlay and
                        // keeps the current rows.
                        if (courseWeightResponseResource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (courseWeightResponseResource.isSuccess()) {
                            if (courseWeightResponseResource.data.getResult() == 1 && courseWeightResponseResource.data != null) {
                                CourseWeight weight = courseWeightResponseResource.data.getData();
                                applyWeight(weight);
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (courseWeightResponseResource.isFinished()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The right action is relabelled as a finish button, and the title starts as the first class
     * name when one exists.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setText(getResources().getString(R.string.finish));
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));

        if (!course.clazzList.isEmpty()) {
            String name = course.clazzList.get(0).name;
            toolbar.getTitleView().setText(name);
        }

        // Down arrow means the picker is closed and the title is clickable.
        updateTitleArrow(0);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        weightList = findViewById(R.id.rv_weight);
        weightList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given weightItems itself, which applyWeight fills later.
        adapter = new CourseWeightAdapter(this, weightItems);
        weightList.setAdapter(adapter);
        adapter.setListener(itemListener);
    }

    private void showClassPicker() {
        picker = new ClassPickerDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        picker.setOnSelectListener(spinnerListener);
        picker.setCanceledOnTouchOutside(false);
        picker.setOnDismissListener(dismissListener);
        picker.setItems(buildClassList());
        picker.setRequestCode(REQUEST_PICK);
        picker.setSelected(selectedChild);
        picker.setShowSearch(true);
        picker.setSearchHint("搜索班级");
        picker.show();
    }

    /**
     * 0 shows the down arrow and 1 the up arrow while the picker is open, both keeping the title
     * clickable; any other value removes both the arrow and the click listener.
     */
    private void updateTitleArrow(int direction) {
        if (direction == 0) {// down
            toolbar.getTitleView().setOnClickListener(titleClickListener);
            toolbar.getTitleView().setCompoundDrawablePadding(DisplayUtils.dip2px(this, 8.0F));
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        } else if (direction == 1) {
            toolbar.getTitleView().setOnClickListener(titleClickListener);
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            toolbar.getTitleView().setCompoundDrawablePadding(DisplayUtils.dip2px(this, 8.0F));
        } else {
            toolbar.getTitleView().setOnClickListener(null);
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Raw-typed list with one selection per class, in clazzList order, with bId set to its
     * position.
     */
    private List buildClassList() {
        List list = new ArrayList();
        for (int index = 0; index < course.clazzList.size(); index++) {
            Clazz clazz = course.clazzList.get(index);
            SpinnerMenu.SpinnerChild child = new SpinnerMenu.SpinnerChild();
            child.setMenu(clazz.name);
            child.setbName(clazz.name);
            child.setSelect(true);
            child.setbId(index);
            child.setOption(clazz.id);
            list.add(child);
        }
        return list;
    }

    /**
     * Offers 0% to 100% in a three-column picker. A current value such as "40%" is stripped to 40,
     * which is also its index because index equals percent. A value that fails to parse falls back
     * to the middle index, 101 / 2 = 50.
     */
    private void showProportionPicker(CourseWeightItem item) {
        List<String> allValues = buildPercentList();
        ProportionPicker picker = new ProportionPicker(this);
        picker.setColumnCount(3);
        picker.setTitle(item.getWeightItem().getTitle());
        picker.setItems(allValues);
        // 设置当前数值
        try {
            if (item.getWeightItem().getProportion() != null)
                picker.setSelectedIndex(Integer.parseInt(item.getWeightItem().getProportion().getValue().replace("%", "")));
        } catch (Exception e) {
            e.printStackTrace();
            picker.setSelectedIndex(allValues.size() / 2);
        }
        // A blank choice is ignored; otherwise the value is written straight into the row's
        // proportion, so the edit lives only in weightItems until submitWeights reads it.
        picker.setOnSelectListener(new ProportionPicker.OnProportionSelectListener() {
            @Override
            public void onProportionSelected(int index, String value) {
                if (StringUtils3.isBlank(value)) {
                    return;
                }
                if (item.getWeightItem().getProportion() != null) {
                    item.getWeightItem().getProportion().setValue(value);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDismiss() {

            }
        });
        picker.show();
    }

    /**
     * Builds 101 labels from "0%" to "100%", where each label's index equals its number.
     */
    private List<String> buildPercentList() {
        List<String> list = new ArrayList<>();
        for (int index = 0; index <= 100; index ++) {
            list.add(index + "%");
        }
        return list;
    }

    /**
     * Edits one config's whole-number value in the range 0 to 9999, anchored to the toolbar; an
     * unchanged value skips the redraw.
     */
    private void showConfigSlider(CourseWeightItem item, Config config) {
        SliderDialog dialog = new SliderDialog();
        dialog.setRange(0.0f, 9999.0f);
        dialog.setValue(config.getValue());
        dialog.setOnValueChangedListener(new SliderDialog.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                if (value == config.getValue()) {
                    return;
                }
                config.setValue(value);
                adapter.notifyDataSetChanged();
            }
        });
        dialog.show(toolbar, this, config.getTitle());
    }

    /**
     * Rebuilds the rows: an optional flag row first, then one weight row for each item in server
     * order.
     */
    private void applyWeight(CourseWeight weight) {
        weightItems.clear();
        List<CourseWeightItem> resultList = new ArrayList<>();
        if (weight.getFlagConfig() != null) {
            CourseWeightItem flagItem = toFlagItem(weight.getFlagConfig());
            resultList.add(flagItem);
        }
        for (WeightItem item : weight.getList()) {
            resultList.add(toWeightItem(item));
        }
        weightItems.addAll(resultList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Type 1 marks the flag row; submitWeights reads its flag from rows of this type.
     */
    private CourseWeightItem toFlagItem(FlagConfig config) {
        CourseWeightItem flagItem = new CourseWeightItem();
        flagItem.setItemType(1);
        flagItem.setFlagConfig(config);
        return flagItem;
    }

    /**
     * Type 2 marks a weight row whose proportion and configs submitWeights collects.
     */
    private CourseWeightItem toWeightItem(WeightItem item) {
        CourseWeightItem weightItem = new CourseWeightItem();
        weightItem.setItemType(2);
        weightItem.setWeightItem(item);
        return weightItem;
    }

    /**
     * Shows the item's tip text with one button that only closes the dialog; tapping outside also
     * closes it.
     */
    private void showTips(WeightItem item) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContent(item.getTips());
        dialog.setCancelButton2(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Walks every row. A type 1 row sets the flag passed on as the reset argument. Each type 2 row
     * adds its proportion to the running total, stores it under its key, and then stores every
     * config value under its own key. For example, rows of 60% and 40% give a total of 100 and a
     * request of {keyA:60, keyB:40}. A later row with the same key overwrites the earlier one.
     */
    private void submitWeights() {
        JSONObject request = new JSONObject();
        try {
            int value = 0;
            int flag = 0;
            for (CourseWeightItem item : weightItems) {
                if (item.getItemType() == 1) {
                    flag = item.getFlagConfig().getFlag();
                } else if (item.getItemType() == 2) {
                    WeightItem weightItem = item.getWeightItem();
                    if (weightItem.getProportion() != null) {
                        int proportion = Integer.parseInt(weightItem.getProportion().getValue().replace("%", ""));
                        value += proportion;
                        request.put(weightItem.getProportion().getKey(), proportion);
                    }
                    if (weightItem.getConfig() != null && !weightItem.getConfig().isEmpty()) {
                        for (Config config : weightItem.getConfig()) {
                            request.put(config.getKey(), config.getValue());
                        }
                    }
                }
            }

            // Any total other than exactly 100 shows the warning dialog and sends nothing.
            if (value != 100) {
                showTotalWarning();
            } else {
                submitWeight(NBSJSONObjectInstrumentation.toString(request), flag);
            }
        } catch (Exception e) {
            // A parse or JSON error is only printed, so nothing is submitted and the user sees no
            // message.
            e.printStackTrace();
        }
    }

    /**
     * Single-button notice telling the user that the weights must add up to 100%; it leaves the
     * rows as they are for further editing.
     */
    private void showTotalWarning() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage("各项权重值相加等于100%才可以完成哦~");
        dialog.setOkButton("知道了", null);
        dialog.show();
    }

    /**
     * Sends course id, class id, the JSON string and the flag, with a callback that re-sends the
     * same arguments. A true status shows the server message and finishes; any other status shows
     * the message and stays so the user can correct the weights.
     */
    private void submitWeight(String config, int isReset) {
        new NetworkBuilder()
                .setResponseParser(new VerifiedResponseParser<CourseBaseResponse>(this, () -> submitWeight(config, isReset)) {
                    @Override
                    public CourseBaseResponse parseContent(String content) throws IOException {
                        Gson gson = GsonProvider.get();
                        return !(gson instanceof Gson) ? gson.fromJson(content, CourseBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, content, CourseBaseResponse.class);
                    }
                })
                .request(ApiClient.RequestMode.DEFAULT, ApiHosts.ScreenState)
                .create(CourseApi.class)
                .setWeights(course.id, selectedChild.getOption(), config, isReset)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource) {
                        if (courseBaseResponseResource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (courseBaseResponseResource.isSuccess()) {
                            if (courseBaseResponseResource.data.isStatus()) {
                                if (courseBaseResponseResource.data != null) {
                                    ToastUtils2.showToast(CourseWeightActivity.this, courseBaseResponseResource.data.getMsg());
                                    finish();
                                }
                            } else {
                                ToastUtils2.showToast(CourseWeightActivity.this, courseBaseResponseResource.data.getMsg());
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (courseBaseResponseResource.isFinished()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Only successful results for REQUEST_PICK are passed on, and only while a picker has been
     * created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {
            if (picker != null) {
                picker.handleActivityResult(data);
            }
        }
    }

    /**
     * Lifecycle overrides wrap each super call with the monitoring hooks and add no behaviour of
     * their own.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseWeightActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseWeightActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseWeightActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseWeightActivity.class.getName());
        super.onStop();
    }
}

/*
 * Edits four per-group speaking limits, each shown as a row with a checkbox and a numeric field.
 * onCreate finds the views, reads the Group from the "groupInfo" extra, sets up the toolbar and
 * inputs, then bindGroupData checks each row whose stored value is positive. Tapping a row toggles
 * its checkbox, and refreshInputStates enables or greys the matching field. The toolbar confirm
 * action runs saveSettings, which builds a parameter map and writes the values back onto the
 * shared group. uploadParams then sends the map through the view model and, on success, returns
 * the group with RESULT_OK.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.book.util.ClickUtils;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 发言权限设置activity
 */
@NBSInstrumented
public class GroupSpeaksSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which putParams attaches a Params object.
     */
    public static final String PARAMS_KEY = "params";

    //外界传递过来的参数
    public static class Params implements Parcelable {
        /**
         * Both fields go into the Parcel as group first, then from; the Parcel constructor and
         * readFromParcel must read them back in that same order.
         */
        public Group group;
        public int from;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any new field must be written here and read at the same position in both readers
            // below, or later fields will be read from the wrong offset.
            dest.writeParcelable(this.group, flags);
            dest.writeInt(this.from);
        }

        public void readFromParcel(Parcel source) {
            this.group = source.readParcelable(Group.class.getClassLoader());
            this.from = source.readInt();
        }

        public Params() {
        }

        /**
         * Used by CREATOR when Params is rebuilt from an Intent extra.
         */
        public Params(Parcel in) {
            this.group = in.readParcelable(Group.class.getClassLoader());
            this.from = in.readInt();
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }


    public CToolbar toolbar;
    public View waitView;
    /**
     * Group being edited. saveSettings mutates it in place and uploadParams hands it back as the
     * "groupInfo" result; while it is null, nothing is bound and the confirm action returns early.
     */
    public Group group;

    public TopicDetailViewModel viewModel;

    /**
     * Rows 1 to 4 each pair with the checkbox and field of the same number; a click on the row is
     * what toggles that checkbox.
     */
    public RelativeLayout speaksSetLayout1;

    public RelativeLayout speaksSetLayout2;

    public RelativeLayout speaksSetLayout3;

    public RelativeLayout speaksSetLayout4;

    public CheckBox leastTopicWordCheck;
    public EditText leastTopicWordInput;

    public CheckBox addTopicCheck;
    public EditText addTopicInput;

    public CheckBox replyInvitationCheck;
    public EditText replyInvitationInput;

    public CheckBox replyTopicCheck;
    public EditText replyTopicInput;

    public NBSTraceUnit traceUnit;

    /**
     * The left action backs out. The right action saves, but is dropped when
     * ClickUtils.isFastClick(500L) reports a repeat tap or when no group was passed in.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == GroupSpeaksSettingActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == GroupSpeaksSettingActivity.this.toolbar.getRightAction()) {
                if (ClickUtils.isFastClick(500L)) {
                    return;
                }
                if (group == null) return;
                saveSettings();
            }
        }
    };

    /**
     * Each of the four rows follows one rule. Unchecked sends "0" and stores 0. Checked with empty
     * text sends "0" and sets hasZero. Checked with a number sends it and sets hasZero if it is
     * not positive. Example: row 1 checked with "15", row 2 checked but empty, rows 3 and 4
     * unchecked gives leastTopicWord "15" and "0" for the rest, with hasZero true. That shows a
     * toast and uploads nothing, yet group already holds 15 and the three zeros.
     */
    private void saveSettings() {
        Map<String, Object> paramMap = new HashMap<>();
        // Every request carries the group's bbsid alongside the four limits.
        paramMap.put("bbsid", group.getBbsid());

        String leastTopicWord = leastTopicWordInput.getText().toString();
        String addTopicNumber = addTopicInput.getText().toString();
        String replyInvitationWord = replyInvitationInput.getText().toString();
        String replyTopicNumber = replyTopicInput.getText().toString();

        int num1 = 0;
        int num2 = 0;
        int num3 = 0;
        int num4 = 0;
        boolean hasZero = false;
        //如果有一个值为0，就执行另外的逻辑
        if (leastTopicWordCheck.isChecked()) {
            if (!TextUtils.isEmpty(leastTopicWord)) {
                // The field only accepts digits, so text such as "007" parses to 7 and is sent as
                // "7"; "0" or "00" parses to 0 and counts as a zero entry.
                num1 = Integer.parseInt(leastTopicWord);
                if (num1 <= 0) {
                    hasZero = true;
                }
                paramMap.put("leastTopicWord", "" + num1);
                group.setLeastTopicWord(num1);
            } else {
                hasZero = true;
                paramMap.put("leastTopicWord", "0");
                group.setLeastTopicWord(0);
            }
        } else {
            paramMap.put("leastTopicWord", "0");
            group.setLeastTopicWord(0);
        }


        if (addTopicCheck.isChecked()) {
            if (!TextUtils.isEmpty(addTopicNumber)) {
                num2 = Integer.parseInt(addTopicNumber);
                if (num2 <= 0) {
                    hasZero = true;
                }
                paramMap.put("addTopicNumber", "" + num2);
                group.setAddTopicNumber(num2);
            } else {
                hasZero = true;
                paramMap.put("addTopicNumber", "0");
                group.setAddTopicNumber(0);
            }
        } else {
            paramMap.put("addTopicNumber", "0");
            group.setAddTopicNumber(0);
        }


        if (replyInvitationCheck.isChecked()) {
            if (!TextUtils.isEmpty(replyInvitationWord)) {
                num3 = Integer.parseInt(replyInvitationWord);
                if (num3 <= 0) {
                    hasZero = true;
                }
                paramMap.put("replyInvitationWord", "" + num3);
                group.setReplyInvitationWord(num3);
            } else {
                hasZero = true;
                paramMap.put("replyInvitationWord", "0");
                group.setReplyInvitationWord(0);
            }
        } else {
            paramMap.put("replyInvitationWord", "0");
            group.setReplyInvitationWord(0);
        }


        if (replyTopicCheck.isChecked()) {
            if (!TextUtils.isEmpty(replyTopicNumber)) {
                num4 = Integer.parseInt(replyTopicNumber);
                if (num4 <= 0) {
                    hasZero = true;
                }
                paramMap.put("replyTopicNumber", "" + num4);
                group.setReplyTopicNumber(num4);
            } else {
                paramMap.put("replyTopicNumber", "0");
                hasZero = true;
                group.setReplyTopicNumber(0);
            }
        } else {
            paramMap.put("replyTopicNumber", "0");
            group.setReplyTopicNumber(0);
        }

        // With no box checked, all four values are "0" and the map is uploaded straight away,
        // without the hasZero check. This is the path that clears every limit.
        if (leastTopicWordCheck.isChecked() || addTopicCheck.isChecked() ||
                replyInvitationCheck.isChecked() || replyTopicCheck.isChecked()) {

        } else {
            //什么都不输入也能提交
            uploadParams(paramMap);
            Logger2.getLogger().e(GroupSpeaksSettingActivity.class.getSimpleName(), "paramMap:" + paramMap.toString());
            return;
        }
        // At least one box is checked here. A single checked row that is empty or not positive
        // blocks the whole request; rows are never sent partially.
        if (hasZero) {
            ToastUtils2.showToast(GroupSpeaksSettingActivity.this, "设置项数值不能为0");
            return;
        }
        uploadParams(paramMap);
        Logger2.getLogger().e(GroupSpeaksSettingActivity.class.getSimpleName(), "paramMap:" + paramMap.toString());
    }

    /**
     * Enabled shows the confirm text in blue and disabled shows it in grey; within this class it
     * is only called with true.
     */
    private void setRightActionEnabled(boolean enable) {
        if (enable) {
            toolbar.getRightAction().setEnabled(true);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    /**
     * Must run after findViews, since every field it touches is assigned there. The
     * refreshInputStates call here reflects the checkboxes before any group data is bound;
     * bindGroupData refreshes again afterwards.
     */
    private void initViews() {
        //toolbar
        toolbar.getTitleView().setText("发言设置");
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(actionClickListener);
        toolbar.getRightAction().setText(getResources().getString(R.string.ok_button));
        setRightActionEnabled(true);

        // Restricting the fields to numbers keeps their text in digits for Integer.parseInt in
        // saveSettings.
        leastTopicWordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        addTopicInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        replyInvitationInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        replyTopicInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        refreshInputStates();

        //设置布局1
        leastTopicWordCheck.setClickable(false);
        // With the checkbox itself not clickable, the row click handled in onClick is the only way
        // to toggle it.
        speaksSetLayout1.setOnClickListener(this);

        //设置布局2
        addTopicCheck.setClickable(false);
        speaksSetLayout2.setOnClickListener(this);

        //设置布局3
        replyInvitationCheck.setClickable(false);
        speaksSetLayout3.setOnClickListener(this);

        //设置布局4
        replyTopicCheck.setClickable(false);
        speaksSetLayout4.setOnClickListener(this);
    }

    /**
     * Only a positive stored value checks a row and fills its field. A zero leaves the row
     * unchecked and empty, which matches saveSettings storing 0 for unchecked rows. Example:
     * leastTopicWord 20 checks row 1 and shows "20".
     */
    private void bindGroupData() {
        if (group != null) {
            //上一次的设置选中相应bbs
            if (group.getLeastTopicWord() > 0) {
                leastTopicWordCheck.setChecked(true);
                leastTopicWordInput.setText("" + group.getLeastTopicWord());
            }
            if (group.getAddTopicNumber() > 0) {
                addTopicCheck.setChecked(true);
                addTopicInput.setText("" + group.getAddTopicNumber());
            }
            if (group.getReplyInvitationWord() > 0) {
                replyInvitationCheck.setChecked(true);
                replyInvitationInput.setText("" + group.getReplyInvitationWord());
            }
            if (group.getReplyTopicNumber() > 0) {
                replyTopicCheck.setChecked(true);
                replyTopicInput.setText("" + group.getReplyTopicNumber());
            }

            // Setting the checkboxes above does not change the fields' enabled state, so this
            // refresh is needed once all four are set.
            refreshInputStates();
        }
    }

    /**
     * The ids pair each row with its checkbox and field (rl_speakers_set1 with cb_selector1 and
     * et_topic_number, and so on). This must run before initViews and bindGroupData.
     */
    private void findViews() {
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        waitView = findViewById(R.id.pbWait);

        speaksSetLayout1 = (RelativeLayout) findViewById(R.id.rl_speakers_set1);
        speaksSetLayout2 = (RelativeLayout) findViewById(R.id.rl_speakers_set2);
        speaksSetLayout3 = (RelativeLayout) findViewById(R.id.rl_speakers_set3);
        speaksSetLayout4 = (RelativeLayout) findViewById(R.id.rl_speakers_set4);

        leastTopicWordCheck = (CheckBox) findViewById(R.id.cb_selector1);
        leastTopicWordInput = (EditText) findViewById(R.id.et_topic_number);

        addTopicCheck = (CheckBox) findViewById(R.id.cb_selector2);
        addTopicInput = (EditText) findViewById(R.id.et_topic_number2);

        replyInvitationCheck = (CheckBox) findViewById(R.id.cb_selector3);
        replyInvitationInput = (EditText) findViewById(R.id.et_topic_number3);

        replyTopicCheck = (CheckBox) findViewById(R.id.cb_selector4);
        replyTopicInput = (EditText) findViewById(R.id.et_topic_number4);
    }

    /**
     * Call after any checkbox change so that every field's enabled state, background and text
     * colour follow its checkbox.
     */
    private void refreshInputStates() {
        setInputEnabled(leastTopicWordCheck.isChecked(), leastTopicWordInput);
        setInputEnabled(addTopicCheck.isChecked(), addTopicInput);
        setInputEnabled(replyInvitationCheck.isChecked(), replyInvitationInput);
        setInputEnabled(replyTopicCheck.isChecked(), replyTopicInput);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls bracket the handler; an early return added
        // between them would skip the exit call.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Only the four row ids react; any other view using this listener falls through with no
        // effect.
        if (id == R.id.rl_speakers_set1 || id == R.id.rl_speakers_set2 || id == R.id.rl_speakers_set3 || id == R.id.rl_speakers_set4) {
            switch (id) {
                case R.id.rl_speakers_set1:
                    leastTopicWordCheck.setChecked(!leastTopicWordCheck.isChecked());
                    break;
                case R.id.rl_speakers_set2:
                    addTopicCheck.setChecked(!addTopicCheck.isChecked());
                    break;
                case R.id.rl_speakers_set3:
                    replyInvitationCheck.setChecked(!replyInvitationCheck.isChecked());
                    break;
                case R.id.rl_speakers_set4:
                    replyTopicCheck.setChecked(!replyTopicCheck.isChecked());
                    break;
            }
            // Unchecking keeps the typed text in the greyed field, but saveSettings ignores it and
            // sends "0" for that row.
            refreshInputStates();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it after binding,
        // so the measured span covers the whole setup.
        NBSTraceEngine.startTracing(GroupSpeaksSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaks_setting);
        findViews();
        Params params = getIntent().getParcelableExtra(PARAMS_KEY);
        // ViewModelProviders.of(this) scopes the view model to this activity, so it survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // The group comes from the "groupInfo" entry of the bundle given to start. If that
            // entry is absent, group stays null, bindGroupData does nothing and saving is skipped.
            group = args.getParcelable("groupInfo");
        }
        // initViews runs before bindGroupData so the fields are configured before stored values
        // are written into them.
        initViews();
        bindGroupData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void putParams(Intent intent, Params params) {
        intent.putExtra(PARAMS_KEY, params);
    }

    /**
     * Copies the caller's bundle, which carries "groupInfo", into the intent and starts for a
     * result. The caller then receives the updated group under the same requestCode.
     */
    public static void start(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, GroupSpeaksSettingActivity.class);
        intent.putExtras(bundle);
        //如果不是activity，没有activity栈，启动新增 FLAG_ACTIVITY_NEW_TASK
        boolean isActivity = Activity.class.isInstance(activity);
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Enabled fields get the "on" background and dark #333333 text, with the cursor moved to the
     * end; disabled fields get the "off" background and light #cccccc text.
     */
    private void setInputEnabled(boolean enable, EditText editText) {
        if (enable) {
            editText.setEnabled(true);
            editText.setBackground(getResources().getDrawable(R.drawable.group_speaks_set_on_bg));
            editText.setTextColor(Color.parseColor("#333333"));
            //把光标移动文字末尾
            moveCursorToEnd(editText);
        } else {
            editText.setEnabled(false);
            editText.setBackground(getResources().getDrawable(R.drawable.group_speaks_set_off_bg));
            editText.setTextColor(Color.parseColor("#cccccc"));
        }
    }

    /**
     * Putting the selection at the text length makes new digits append after any prefilled value.
     * An EditText's Editable is normally Spannable, so the check rarely skips.
     */
    public void moveCursorToEnd(EditText editText) {
        Editable text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Shows the wait view, then observes the result. When the result code is 1, it shows any
     * message, returns the group with RESULT_OK and finishes. Otherwise it shows any error message
     * and stays on screen with the wait view hidden, so the user can try again. A null response
     * only hides the wait view.
     */
    private void uploadParams(Map<String, Object> paramMap) {
        waitView.setVisibility(View.VISIBLE);
        // The observer is tied to this activity's lifecycle, so callbacks stop once it is
        // destroyed. Each save registers a new observer on whatever setTopicEssence returns.
        viewModel.setTopicEssence(paramMap).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> response) {
                waitView.setVisibility(View.GONE);
                if (response != null && response.getResult() == 1) {
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        ToastUtils2.showToast(GroupSpeaksSettingActivity.this, response.getMsg());
                    }
                    Intent data = new Intent();
                    // group already holds the values that saveSettings wrote into it, so the
                    // caller gets the new limits without reloading.
                    data.putExtra("groupInfo", group);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else if (response != null && !TextUtils.isEmpty(response.getErrorMsg())) {
                    ToastUtils2.showToast(GroupSpeaksSettingActivity.this, response.getErrorMsg());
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
        // The begin and end instrumentation calls wrap super.onRestart so that the measured
        // interval covers only the framework work.
        NBSAppInstrumentation.activityRestartBeginIns(GroupSpeaksSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // As in onRestart, the instrumentation calls must stay on either side of super.onResume.
        NBSAppInstrumentation.activityResumeBeginIns(GroupSpeaksSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told of the start before super.onStart, and of the stop in onStop,
        // so it sees both transitions.
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupSpeaksSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupSpeaksSettingActivity.class.getName());
        super.onStop();
    }
}

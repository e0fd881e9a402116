/*
 * Lets the user name a new group folder or rename an existing one, choosing the mode from the
 * "option" string in the intent's "args" bundle. onCreate reads the mode and folder, then sets up
 * the toolbar, the name field and its clear icon. A text watcher caps the name at 16 characters
 * and keeps the confirm button and clear icon in step with the text. The toolbar's right action
 * sends the trimmed name through GroupFolderEditorViewModel, showing a loading view while the
 * request runs. A result of 1 returns RESULT_OK with a "result" bundle holding the folder; other
 * results and errors show a toast and keep the screen open.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.widget.TextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.mobile.group.viewmodel.GroupFolderEditorViewModel;
import com.gartetor.loader.Data1;
import com.gartetor.loader.SimpleData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import errors.ErrorMessages;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.course.track.GroupLogger;
import app.storage2.ToastUtil;

import java.util.ArrayList;

@NBSInstrumented
public class GroupFolderEditorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key and the two accepted values for the mode string; any other value, or none, makes
     * onCreate close the screen.
     */
    public static final String OPTION_KEY = "option";
    public static final String CREATE_OPTION = "create";
    public static final String EDIT_OPTION = "edit";

    public GroupFolderEditorViewModel viewModel;

    public CToolbar toolbar;
    public ActionView leftAction;
    public TextView titleView;
    public ActionView secondaryAction;
    public ActionView rightAction;

    public EditText nameInput;
    public ImageView clearIcon;

    public String option;
    /**
     * In create mode, the caller's folder, whose id (when present) goes to editGroupFolder. In
     * edit mode, the folder being renamed; it must be non-null, because initFolderName and
     * onEditResult dereference it.
     */
    public Group folder;

    public View loadingView;

    public NBSTraceUnit traceUnit;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == leftAction) {
                hideSoftInput();
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else if (v == rightAction) {
                submit();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupFolderEditorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_folder_editor);

        viewModel = ViewModelProviders.of(this).get(GroupFolderEditorViewModel.class);

        // The intent must carry an "args" bundle. Both modes read the same "folder" key and differ
        // only in the event logged.
        Bundle args = getIntent().getBundleExtra("args");
        option = args.getString(OPTION_KEY);
        if (isEditMode()) {
            folder = args.getParcelable("folder");
            GroupLogger.logGroupSelect(5);
        } else if (isCreateMode()) {
            folder = args.getParcelable("folder");
            GroupLogger.logGroupCreateFolder();
        } else {
            // 参数异常
            hideSoftInput();
            // initViews has not run on this path, so the preceding hideSoftInput finds nameInput
            // null and returns early; the instrumentation end hook still runs before returning.
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters. initToolbar runs first because updateSureButton needs rightAction, and
     * initFolderName runs last so its setText fires the watcher only after clearIcon has been
     * looked up.
     */
    private void initViews() {
        initToolbar();

        nameInput = findViewById(R.id.et_name);
        nameInput.requestFocus();
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit is checked on the trimmed length, but the cut keeps the first 16
                // characters of the raw text. For example, a 17-character entry is cut to 16, the
                // cursor moves to the end and a toast appears. The setText call re-enters this
                // watcher, which then finds at most 16 characters and stops.
                int length = s.toString().trim().length();
                if (length > 16) {
                    String newText = s.toString().substring(0, 16);
                    nameInput.setText(newText);
                    nameInput.setSelection(16);
                    ToastUtil.showToast(GroupFolderEditorActivity.this, "最多输入16个字哦");

                }
                // The clear icon follows the trimmed length measured before any cut, so a field
                // holding only spaces hides it.
                updateSureButton();
                if (length > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });

        clearIcon = findViewById(R.id.iv_clear);
        clearIcon.setOnClickListener(this);

        loadingView = findViewById(R.id.loading);

        updateSureButton();
        initFolderName();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        leftAction = toolbar.getLeftAction();
        titleView = toolbar.getTitleView();
        if (isCreateMode()) {
            titleView.setText(getString(R.string.menu_group_list_new_folder));
        } else if (isEditMode()) {
            titleView.setText(getString(R.string.note_Rename));
        }
        rightAction = toolbar.getRightAction();
    }

    private boolean isCreateMode() {
        return CREATE_OPTION.equals(option);
    }

    private boolean isEditMode() {
        return EDIT_OPTION.equals(option);
    }

    /**
     * The button is always visible and only its color changes: the highlight color appears once
     * the untrimmed text has at least one character, spaces included. Tapping it on an empty field
     * still calls submit.
     */
    private void updateSureButton() {
        rightAction.setText(R.string.sure);
        if(nameInput.getText().length()>0){
            rightAction.setTextColor(Color.parseColor("#0099FF"));
            rightAction.setVisibility(View.VISIBLE);
        }else {
            rightAction.setTextColor(Color.parseColor("#999999"));
            rightAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The keyboard is hidden before either request starts; if option matches neither mode, nothing
     * is sent.
     */
    private void submit() {
        hideSoftInput();
        if (isCreateMode()) {
            submitCreate();
        } else if (isEditMode()) {
            submitEdit();
        }

    }

    private void submitCreate() {
        String name = nameInput.getText().toString().trim();
        viewModel.editGroupFolder(name, folder == null ? null : folder.getId())
                .observe(this, resource -> {
                    // While loading, the right action is disabled so a second tap cannot start a
                    // duplicate request; any non-loading state re-enables it.
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        rightAction.setEnabled(false);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        rightAction.setEnabled(true);
                        if (resource.isSuccess()) {
                            Data1<CreatedGroupFolder> data = resource.data;
                            onCreateResult(data);
                        } else if (resource.isError()) {
                            ToastUtils2.show(this, ErrorMessages.toUserMessage(resource.error));
                        }
                    }
                });
    }

    private void submitEdit() {
        String name = nameInput.getText().toString().trim();
        // Unlike create mode, a missing folder here becomes an empty id rather than null.
        String groupId = folder == null ? "" : folder.getId();
        viewModel.changeGroupFolder(groupId, name).observe(this, resource -> {
            if (resource.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
                rightAction.setEnabled(false);
            } else {
                loadingView.setVisibility(View.GONE);
                rightAction.setEnabled(true);
                if (resource.isSuccess()) {
                    SimpleData data = resource.data;
                    onEditResult(data);
                } else if (resource.isError()) {
                    ToastUtils2.show(this, ErrorMessages.toUserMessage(resource.error));
                }
            }
        });
    }

    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (nameInput == null) return;
        inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    private void initFolderName() {
        if (isEditMode()) {
            // setText fires the watcher, which sets the icon from the trimmed length, and the
            // cursor moves to the end of the name. The icon is then forced visible even when the
            // name is empty.
            nameInput.setText(folder.getName());
            nameInput.setSelection(nameInput.length());
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Emptying the text fires the watcher, which hides this icon and recolors the confirm
        // button.
        if (v.getId() == R.id.iv_clear) {
            nameInput.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onCreateResult(Data1<CreatedGroupFolder> data) {
        if (data == null) return;
        // Only a result of 1 counts as success. Any other value keeps the screen open and shows
        // the text from getErrorMsg.
        if (data.getResult() == 1) {
            hideSoftInput();

            CreatedGroupFolder createdFolder = data.getData();
            // If the response carries no folder, the "folder" entry in the result bundle is null.
            Group newGroup = createdFolder == null ? null : toGroup(createdFolder);
            Intent intent = new Intent();
            Bundle result = new Bundle();
            result.putParcelable("folder", newGroup);
            intent.putExtra("result", result);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.show(this, data.getErrorMsg());
        }
    }

    private void onEditResult(SimpleData data) {
        if (data == null) return;
        if (data.getResult() == 1) {
            hideSoftInput();

            // The folder from args is renamed in place with the trimmed name and returned with the
            // option string, so the caller gets "edit" plus the renamed folder.
            folder.setName(nameInput.getText().toString().trim());
            Intent intent = new Intent();
            Bundle result = new Bundle();
            result.putString("option", option);
            result.putParcelable("folder", folder);
            intent.putExtra("result", result);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.show(this, data.getErrorMsg());
        }
    }

    /**
     * Always builds a create-mode intent, wrapping the folder in the "args" bundle that onCreate
     * expects; folder may be null.
     */
    public static Intent createIntent(Context context, Group folder) {
        Intent intent = new Intent(context, GroupFolderEditorActivity.class);
        Bundle args = new Bundle();
        args.putString(OPTION_KEY, CREATE_OPTION);
        args.putParcelable("folder", folder);
        intent.putExtra("args", args);
        return intent;
    }

    /**
     * Builds a list entry flagged with setIsFolder(1), with the numeric id turned into a string
     * (id 42 becomes "42") and an empty child list.
     */
    private Group toGroup(CreatedGroupFolder folder) {
        Group group = new Group();
        group.setIsFolder(1);
        group.setId(folder.getId() + "");
        group.setName(folder.getName());
        group.setList(new ArrayList<>());
        return group;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // These lifecycle overrides only bracket the superclass call with the tracing agent's
        // start and end hooks.
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupFolderEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupFolderEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupFolderEditorActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupFolderEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}

/*
 * Shows the members authorized on one cloud folder and lets the user add, edit and remove them. It
 * needs a Params extra; without it the screen closes immediately. State lives in
 * UnitCloudAuthViewModel. The activity triggers loadPersons, observes the persons, loading, submit
 * and message live data, and forwards picker results, settings results and delete confirmations to
 * the view model. Every submit emission reloads the list. Rows get a swipe menu with settings and,
 * for roles other than UNIT_MEMBER, delete; the current user's own row gets no menu.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UnitPerson;
import com.elnoren.mobile.dalnetia.viewmodel.UnitCloudAuthViewModel;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.contacts.person.AllContactNewFragment;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ConfirmDialog;
import app.base.lifecycle.ActivityLauncher;
import app.util2.ToastUtils2;
import app.dalnetia.adapter.UnitMemberAdapter;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import app.datalist.ListRequestCodes;
import app.contacts.selection.ContactSelectionHolder;
import app.core.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The two request codes route picker and per-person settings results in onActivityResult.
 */
@NBSInstrumented
public class UnitCloudAuthUsersActivity extends BaseActivity {
    public static final int REQUEST_SELECT_USERS = 33801;
    public static final int REQUEST_PERSON_SETTING = 33809;
    public static final String PARAMS_KEY = "params";
    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private UnitMemberAdapter adapter;
    private UnitCloudAuthViewModel viewModel;
    private View loadingView;

    /**
     * Builds each row's swipe menu. Settings is always added first (position 0), and delete, when
     * present, is second (position 1). menuClickListener relies on this order.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            UnitPerson person = adapter.getPerson(position);
            if (person == null) {
                return;
            }

            // The signed-in user cannot open settings or delete on their own row.
            if (Objects.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), person.getMemberPuid())) {
                return;
            }

            SwipeMenuItem settingsItem = createMenuItem(getString(R.string.public_settings),
                    ContextCompat.getColor(UnitCloudAuthUsersActivity.this, R.color.common_stick));
            rightMenu.addMenuItem(settingsItem);

            if (person.getRole() != UnitPerson.RoleType.UNIT_MEMBER.ordinal()) {
                SwipeMenuItem deleteItem = createMenuItem(getString(R.string.common_delete),
                        ContextCompat.getColor(UnitCloudAuthUsersActivity.this, R.color.common_delete));
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };

    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Rapid repeat taps are dropped so one gesture does not open two screens or dialogs.
            if (CommonUtils.isFastClick()) {
                return;
            }
            UnitPerson person = adapter.getPerson(adapterPosition);
            if (person == null) {
                return;
            }
            // Maps the menu slot to an action: 0 is settings, 1 is delete.
            int menuPosition = menuBridge.getPosition();
            if (menuPosition == 0) {
                openPersonSettings(person);
            } else if (menuPosition == 1) {
                showDeleteDialog(person);
            }
            menuBridge.closeMenu();
        }
    };
    /**
     * Reused only to measure title widths in createMenuItem.
     */
    private Paint textPaint = new Paint();
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Left action goes back; the right action, which shows the plus icon, opens the member
            // picker.
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                openMemberPicker();
            }
        }
    };
    public NBSTraceUnit _nbs_trace;

    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.unit_auth_title));
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        recyclerView = findViewById(R.id.rv_list);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
    }

    private void updateLoading() {
        // Called from the loading observer, so it reads the value that was just emitted.
        boolean isLoading = viewModel.getLoadingLiveData().getValue();
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void observeViewModel() {
        // A submit result reloads the list from the server; messages are shown as toasts.
        viewModel.getPersonsLiveData().observe(this, p -> refreshAdapter());
        viewModel.getLoadingLiveData().observe(this, o -> updateLoading());
        viewModel.getSubmitLiveData().observe(this, submit -> viewModel.loadPersons());
        viewModel.getMessageLiveData().observe(this, s -> ToastUtils2.show(this, s));
    }

    private void refreshAdapter() {
        adapter.setPersons(viewModel.getPersonsLiveData().getValue());
    }

    private void openMemberPicker() {
        // The picker receives this screen's extras, including Params. Any previous dept is
        // removed, and the flags configure the picker for choosing persons and departments.
        Bundle extras = getIntent().getExtras();
        extras.putBoolean("showDeptList", true);
        extras.putBoolean("showSearchHeader", true);
        extras.remove("dept");
        extras.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        extras.putInt("newTeamDept", 2);
        extras.putString("from", "addGroupMember");
        extras.putBoolean("onlyChoicePerson", false);
        extras.putInt("fromNotice", 1);
        extras.putInt("functionalDept", 1);
        extras.putInt("fromType", 0);
        extras.putString("contrastFrom", "");
        ActivityLauncher.launchForResult(this, AllContactNewFragment.class, extras, REQUEST_SELECT_USERS, false);
    }

    private void initUi() {
        setupToolbar();
        setupRecyclerView();
    }

    private void loadPersons() {
        viewModel.loadPersons();
    }

    /**
     * The adapter is created here, and menuCreator reads rows from it, so this must run before any
     * rows are shown.
     */
    private void setupRecyclerView() {
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        adapter = new UnitMemberAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Persons from ContactSelectionHolder come first, then any in the "selectedItems" extra;
        // departments come only from "selectedDeptItems". Duplicates are not removed before the
        // lists are submitted.
        if (requestCode == REQUEST_SELECT_USERS && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ContactPersonInfo> personInfos = new ArrayList<>();
            ArrayList deptInfos = new ArrayList<>();
            if (personInfos.isEmpty()) {
                ArrayList<ContactPersonInfo> stack = ContactSelectionHolder.getSelectedPersons(true);
                personInfos.clear();
                deptInfos.clear();
                if (stack != null) {
                    personInfos.addAll(stack);
                }
            }
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            if (persons != null) {
                personInfos.addAll(persons);
            }
            ArrayList deptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            if (deptItems != null) {
                deptInfos.addAll(deptItems);
            }
            viewModel.submitSelection(personInfos, deptInfos);
        } else if (requestCode == REQUEST_PERSON_SETTING && resultCode == 34934 && data != null) {
            UnitPerson unitPerson = data.getParcelableExtra("auth");
            viewModel.updatePerson(unitPerson);
        }
    }

    /**
     * Removal happens only on the positive button; cancel just dismisses the dialog.
     */
    private void showDeleteDialog(UnitPerson person) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("确定删除");
        confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewModel.removePerson(person);
            }
        });
        confirmDialog.show();
    }

    /***
     * 编辑某人权限
     */
    private void openPersonSettings(UnitPerson person) {
        // Reuses the view model's params so the settings screen targets the same mirror, folder
        // and fid.
        UnitCloudPersonSettingActivity.start(this, person,
                viewModel.getParams().mirrorConfig,
                viewModel.getParams().folder,
                viewModel.getParams().fid,
                REQUEST_PERSON_SETTING);
    }

    /**
     * Width is the title's text width at 16sp plus 24dp of padding. For example, text measuring
     * 64px at density 2 gives 64 + 48 = 112px.
     */
    private SwipeMenuItem createMenuItem(String menuTitle, int bgColor) {
        textPaint.setTextSize(DisplayUtils.spToPx(this, 16));
        int menuWidth = (int) textPaint.measureText(menuTitle) + DisplayUtils.dpToPx(this, 16 + 8);
        SwipeMenuItem swipeMenuItem = new SwipeMenuItem(this)
                // 各种文字和图标属性设置。
                .setBackgroundColor(bgColor)
                .setText(menuTitle)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(menuWidth)
                .setHeight(Color.WHITE)
                ;
        return swipeMenuItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UnitCloudAuthUsersActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_cloud_edit_auth);
        Params params = getIntent().getParcelableExtra(PARAMS_KEY);
        // Without params nothing is initialized; the create-end hook still runs before returning.
        if (params == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Params go to the view model before loading, since loadPersons and the settings screen
        // read them from there.
        viewModel = ViewModelProviders.of(this).get(UnitCloudAuthViewModel.class);
        viewModel.setParams(params);
        bindViews();
        initUi();
        // Loading starts before the observers attach. LiveData hands its latest value to an
        // observer when it becomes active, so an early result is still delivered.
        loadPersons();
        observeViewModel();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Plain start from a fragment; no result is expected back.
     */
    public static void launch(Fragment fragment, Params params) {
        Intent intent = new Intent(fragment.getContext(), UnitCloudAuthUsersActivity.class);
        intent.putExtra(PARAMS_KEY, params);
        fragment.startActivity(intent);
    }

    /**
     * Carries the mirror config, target folder and member fid between screens.
     */
    public static class Params implements Parcelable {

        public MirrorConfig mirrorConfig;
        /**
         * 要设置权限的文件夹
         */
        public DalneTiaFile1 folder;
        /**
         * 参与者所在的fid
         */
        public String fid;

        public Params() {
        }

        public Params setFid(String fid) {
            this.fid = fid;
            return this;
        }

        public Params setFolder(DalneTiaFile1 folder) {
            this.folder = folder;
            return this;
        }

        public Params setMirrorConfig(MirrorConfig config) {
            this.mirrorConfig = config;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in Params(Parcel), or the fields will
            // be read into the wrong slots.
            dest.writeParcelable(this.mirrorConfig, flags);
            dest.writeParcelable(this.folder, flags);
            dest.writeString(this.fid);
        }

        public Params(Parcel in) {
            this.mirrorConfig = in.readParcelable(MirrorConfig.class.getClassLoader());
            this.folder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
            this.fid = in.readString();
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call with tracing hooks.
        NBSAppInstrumentation.activityRestartBeginIns(UnitCloudAuthUsersActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UnitCloudAuthUsersActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UnitCloudAuthUsersActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UnitCloudAuthUsersActivity.class.getName());
        super.onStop();
    }

}

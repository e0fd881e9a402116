/*
 * Hosts a screen for editing one member's permission settings on a folder. The Params built in
 * start() travel in the launching Intent, are handed to a view model, and drive loadSettings.
 * Settings LiveData fills a switch list, and every toggle goes back to the view model. The
 * toolbar's right action calls submitSettings and is shown only when the result LiveData says so.
 * Leaving via back or the left action returns the person as a result only if the view model
 * reports a save.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.AuthSetting;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.UnitPerson;
import com.elnoren.mobile.dalnetia.viewmodel.UnitCloudEditAuthViewModel;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.dalnetia.adapter.AuthSettingAdapter;

import java.util.List;

/**
 * 编辑机构云盘文件夹成员权限
 */
@NBSInstrumented
public class UnitCloudPersonSettingActivity extends BaseActivity {

    /**
     * Key under which start() stores the Params and onCreate reads them back, so both sides must
     * use this constant.
     */
    public static final String EXTRA_PARAMS = "params";

    /**
     * Result code set by onBackPressed after a save, so callers should compare against this value
     * rather than RESULT_OK.
     */
    public static final int RESULT_CODE = 34934;

    public CToolbar toolbar;
    public View loadingView;
    public SwipeRecyclerView recyclerView;

    public AuthSettingAdapter adapter;
    public UnitCloudEditAuthViewModel viewModel;

    public NBSTraceUnit traceUnit;

    /**
     * Each toggle is passed straight to the view model, and the activity keeps no checked state of
     * its own.
     */
    public AuthSettingAdapter.AuthSettingListener authListener = new AuthSettingAdapter.AuthSettingListener() {
        @Override
        public void onSettingChecked(boolean isChecked, AuthSetting setting) {
            viewModel.updateSetting(isChecked, setting);
        }
    };

    /**
     * The left action goes through onBackPressed, so its result logic applies here too. The right
     * action submits and is hidden until the result observer shows it.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                viewModel.submitSettings();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // setResult must run before super.onBackPressed finishes the activity. When nothing was
        // saved no result is set, so the caller receives RESULT_CANCELED with no data.
        if (viewModel.isSaved()) {
            Intent intent = new Intent();
            intent.putExtra("auth", viewModel.getParams().person);
            setResult(RESULT_CODE, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UnitCloudPersonSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_cloud_edit_auth);

        // getParcelableExtra yields null if the Intent lacks this extra, and that value goes to
        // the view model unchecked.
        Params params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        // ViewModelProviders keeps the same view model across configuration changes, so on
        // recreation it is given the params again and reloads.
        viewModel = ViewModelProviders.of(this).get(UnitCloudEditAuthViewModel.class);

        viewModel.setParams(params);

        // Views must exist before the observers touch toolbar, loadingView and adapter. Loading
        // before observing loses nothing because LiveData delivers its latest value once
        // observation starts.
        initViews();
        initToolbar();
        loadData();
        observeViewModel();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void loadData() {
        viewModel.loadSettings();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);

        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.rv_list);
        adapter = new AuthSettingAdapter(this);
        adapter.setListener(authListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        updateToolbar();
    }

    /**
     * Hides the submit action on entry, so only a true emission from the result LiveData can
     * reveal it.
     */
    private void updateToolbar() {
        toolbar.setTitle(getResources().getString(R.string.setting));
        toolbar.getRightAction().setVisibility(View.GONE);
    }


    private void observeViewModel() {
        viewModel.getSettingsLiveData().observe(this, new Observer<List<AuthSetting>>() {
            @Override
            public void onChanged(@Nullable List<AuthSetting> settings) {
                if (adapter != null) {
                    adapter.setSettings(settings);
                }
            }
        });
        viewModel.getMessageLiveData().observe(this, message -> ToastUtils2.showToast(this, message));
        // While a submit is running, the loading view covers the list, and it is hidden again
        // afterwards.
        viewModel.getSubmittingLiveData().observe(this,
                submitting -> loadingView.setVisibility(submitting ? View.VISIBLE : View.GONE));

        // Every emission reapplies the confirm text and colour; true shows the action and false
        // hides it.
        viewModel.getResultLiveData().observe(this, b -> {
            toolbar.getRightAction().setText(getResources().getString(R.string.positive));
            toolbar.getRightAction().setTextColor(ContextCompat.getColor(this, R.color.elnoren_blue));
            toolbar.getRightAction().setVisibility(b ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Bundles the four values into Params and launches for result, so the caller's
     * onActivityResult sees requestCode with either RESULT_CODE or a cancellation.
     */
    public static void start(Activity activity, UnitPerson person, MirrorConfig config, DalneTiaFile1 folder, String fid, int requestCode) {
        Params params = new Params()
                .setPerson(person)
                .setMirrorConfig(config)
                .setFolder(folder)
                .setFid(fid);

        Intent intent = new Intent(activity, UnitCloudPersonSettingActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The begin and end calls bracket super, so the monitoring agent times the framework
        // lifecycle work.
        NBSAppInstrumentation.activityRestartBeginIns(UnitCloudPersonSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UnitCloudPersonSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UnitCloudPersonSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UnitCloudPersonSettingActivity.class.getName());
        super.onStop();
    }

    /**
     * Carries the screen's arguments through the launching Intent, and each setter returns this so
     * start() can chain them.
     */
    public static class Params implements Parcelable {

        public UnitPerson person;
        public DalneTiaFile1 folder;
        public MirrorConfig mirrorConfig;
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

        public Params setMirrorConfig(MirrorConfig mirrorConfig) {
            this.mirrorConfig = mirrorConfig;
            return this;
        }

        public Params setPerson(UnitPerson person) {
            this.person = person;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written as person, fid, folder, mirrorConfig; the Parcel constructor must
            // read them in exactly this order or values land in the wrong fields.
            dest.writeParcelable(this.person, flags);
            dest.writeString(this.fid);
            dest.writeParcelable(this.folder, flags);
            dest.writeParcelable(this.mirrorConfig, flags);
        }

        public Params(Parcel in) {
            // Each nested parcelable is read with its own class loader so it can be instantiated
            // when unmarshalling.
            this.person = in.readParcelable(UnitPerson.class.getClassLoader());
            this.fid = in.readString();
            this.folder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
            this.mirrorConfig = in.readParcelable(MirrorConfig.class.getClassLoader());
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
}

/*
 * Shows a general settings screen with three switches (eye protection, save image, save video) and
 * two rows that open the language and cache screens. onCreate inflates the layout and obtains the
 * view model. initViews then looks up views and attaches listeners, and only after that does
 * initSwitches load the saved states; initSwitches dereferences the fields initViews assigns, so
 * that order is required. One shared listener handles every switch and writes the choice to
 * SwitchSettings, chosen by view id, and a second shared listener handles the row clicks. The
 * lifecycle overrides wrap each superclass call with tracing instrumentation calls.
 */
package com.elnoren.study.mine;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.SetLanguageActivity;
import com.elnoren.study.settings.cache.CacheActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.BaseActivity;
import app.course.track.MineReporter;
import app.main.common.utils.PermissionHelper;
import app.core.main.profile.settings.SwitchSettings;

/**
 * 通用设置页面
 * 包含眼部保护、图片保存、视频保存等设置项
 */
@NBSInstrumented
public class GeneralSettingsActivity extends BaseActivity {

    // 视图模型
    public GeneralSettingsViewModel viewModel;

    // 工具栏
    public CToolbar toolbar;

    // 各设置项容器
    public View eyeProtectItem;
    public View saveImageItem;
    public View saveVideoItem;

    // 开关组件
    public SwitchButton eyeProtectSwitch;
    public SwitchButton imageSwitch;
    public SwitchButton videoSwitch;

    // 分隔线
    public View eyeProtectDivider;

    public View languageItem;
    public View storageItem;
    public View extraItem;

    public NBSTraceUnit traceUnit;

    // 点击事件处理器
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit tracing calls bracket the whole handler; there is no early
            // return, so exit runs on every path.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int viewId = v.getId();
            if (viewId == R.id.item_language_settings) {
                openLanguageSettings();
            } else if (viewId == R.id.item_storage_settings) {
                openCacheSettings();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    // 开关变化监听器
    public CompoundButton.OnCheckedChangeListener switchCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int viewId = buttonView.getId();
            if (viewId == R.id.sw_eye_protect) {
                // The eye protection event is reported on every toggle in either direction, before
                // the permission check.
                MineReporter.showEyeProtection();
                if (isChecked) {
                    // Turning eye protection on requires the overlay permission. Only when it is
                    // already granted is the setting persisted and the lifecycle manager notified.
                    if (PermissionHelper.hasOverlayPermission(getApplicationContext())) {
                        SwitchSettings.getInstance().setEyeProtectionEnabled(getApplicationContext(), true);
                        AppLifecycleManager.getInstance().notifyProtectionChanged();
                    } else {
                        // Without the permission, a permission request is started and the switch
                        // is put back to off. The listener is removed around setChecked(false);
                        // otherwise that change would re-enter this method through the off branch,
                        // persist false, report again and send a second notification. It is then
                        // reattached as this same listener.
                        PermissionHelper.requestOverlayPermission(GeneralSettingsActivity.this, null);
                        eyeProtectSwitch.setOnCheckedChangeListener(null);
                        eyeProtectSwitch.setChecked(false);
                        eyeProtectSwitch.setOnCheckedChangeListener(this);
                    }
                } else {
                    // Turning the feature off needs no permission, so the false value is stored
                    // and announced directly.
                    SwitchSettings.getInstance().setEyeProtectionEnabled(getApplicationContext(), false);
                    AppLifecycleManager.getInstance().notifyProtectionChanged();
                }
                return;
            }
            
            if (viewId == R.id.sw_image) {
                if (isChecked) {
                    // The image and video branches only store the new switch value; they send no
                    // report and no notification.
                    SwitchSettings.getInstance().setSaveImageEnabled(getApplicationContext(), true);
                } else {
                    SwitchSettings.getInstance().setSaveImageEnabled(getApplicationContext(), false);
                }
                return;
            }
            if (viewId == R.id.sw_video) {
                if (isChecked) {
                    SwitchSettings.getInstance().setSaveVideoEnabled(getApplicationContext(), true);
                } else {
                    SwitchSettings.getInstance().setSaveVideoEnabled(getApplicationContext(), false);
                }
            }
        }
    };

    /**
     * 打开语言设置页面
     */
    private void openLanguageSettings() {
        MineReporter.showLanguageSettings();
        Intent intent = new Intent(this, SetLanguageActivity.class);
        startActivity(intent);
    }

    /**
     * 打开缓存/存储设置页面
     */
    private void openCacheSettings() {
        Intent intent = new Intent(this, CacheActivity.class);
        startActivity(intent);
    }

    /**
     * 初始化开关状态
     */
    private void initSwitches() {
        initEyeProtectSwitch();
        initMediaSwitches();
    }

    /**
     * 初始化眼部保护开关
     */
    private void initEyeProtectSwitch() {
        // Android 12 (API 31) 及以上版本隐藏眼部保护项
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            eyeProtectItem.setVisibility(View.GONE);
            eyeProtectDivider.setVisibility(View.GONE);
        }
        
        // 检查悬浮窗权限和用户设置
        boolean hasPermission = PermissionHelper.hasOverlayPermission(getApplicationContext());
        // The switch shows on only when the permission is held and the stored preference is true.
        // A stored true with a revoked permission displays as off, and the stored value is left
        // unchanged.
        boolean userEnabled = hasPermission && SwitchSettings.getInstance().isEyeProtectionEnabled(getApplicationContext());
        // The listener is detached while the initial state is applied, so restoring a saved value
        // does not write it back or report an eye protection event.
        eyeProtectSwitch.setOnCheckedChangeListener(null);
        eyeProtectSwitch.setChecked(userEnabled);
        eyeProtectSwitch.setOnCheckedChangeListener(switchCheckListener);
    }

    /**
     * 初始化图片和视频开关
     */
    private void initMediaSwitches() {
        boolean imageEnabled = SwitchSettings.getInstance().isSaveImageEnabled(getApplicationContext());
        // Same detach, set, reattach pattern as the eye switch, so loading the stored values does
        // not re-save them.
        imageSwitch.setOnCheckedChangeListener(null);
        imageSwitch.setChecked(imageEnabled);
        imageSwitch.setOnCheckedChangeListener(switchCheckListener);
        
        boolean videoEnabled = SwitchSettings.getInstance().isSaveVideoEnabled(getApplicationContext());
        videoSwitch.setOnCheckedChangeListener(null);
        videoSwitch.setChecked(videoEnabled);
        videoSwitch.setOnCheckedChangeListener(switchCheckListener);
    }

    private void initViews() {
        // Must run after setContentView, because every lookup here depends on the inflated
        // activity_general_settings layout.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_general_settings);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                // Only the toolbar's left action is handled, and it behaves like the system back
                // key.
                if (v == toolbar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });

        eyeProtectItem = findViewById(R.id.item_eye_protect);
        saveImageItem = findViewById(R.id.item_save_image);
        saveVideoItem = findViewById(R.id.item_save_video);
        eyeProtectSwitch = findViewById(R.id.sw_eye_protect);
        imageSwitch = findViewById(R.id.sw_image);
        videoSwitch = findViewById(R.id.sw_video);

        // Listeners are attached here and then briefly detached and reattached by initSwitches
        // while the stored states are applied.
        eyeProtectSwitch.setOnCheckedChangeListener(switchCheckListener);
        imageSwitch.setOnCheckedChangeListener(switchCheckListener);
        videoSwitch.setOnCheckedChangeListener(switchCheckListener);

        eyeProtectDivider = findViewById(R.id.item_eye_protect_divider);

        languageItem = findViewById(R.id.item_language_settings);
        languageItem.setOnClickListener(itemClickListener);
        storageItem = findViewById(R.id.item_storage_settings);
        storageItem.setOnClickListener(itemClickListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns runs last, so the traced
        // span covers layout inflation and switch setup.
        NBSTraceEngine.startTracing(GeneralSettingsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);

        // 初始化ViewModel
        viewModel = ViewModelProviders.of(this).get(GeneralSettingsViewModel.class);

        initViews();
        initSwitches();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the superclass; key handling is unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps its super call between a begin call and an end call of the
        // instrumentation.
        NBSAppInstrumentation.activityRestartBeginIns(GeneralSettingsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GeneralSettingsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told about the start before super.onStart, and the end marker
        // follows the super call.
        NBSApplicationStateMonitor.getInstance().activityStarted(GeneralSettingsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Stopping only notifies the state monitor; unlike the other callbacks, no end marker
        // follows.
        NBSApplicationStateMonitor.getInstance().activityStopped(GeneralSettingsActivity.class.getName());
        super.onStop();
    }
}

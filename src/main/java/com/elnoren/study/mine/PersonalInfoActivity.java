/*
 * Hosts PersonalInfoFragment for the user named by the puid or uid intent extras, in a window with
 * transparent system bars, and closes at once when both extras are empty. The fragment is put on
 * the back stack, so Back pops deeper fragments and finishes the activity with the fragment's
 * result code once only that first entry remains. A new intent for a different user is started
 * again through startActivity instead of being shown here, and the NBS calls bracket the lifecycle
 * callbacks for tracing.
 */
package com.elnoren.study.mine;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.base2.util.StringUtils2;
import app.insets.WindowInsetsHelper;
import app.insets.WindowInsetsOwner;
import app.mine.info.PersonalInfoFragment;

import java.util.Objects;

@NBSInstrumented
public class PersonalInfoActivity extends BaseActivity implements WindowInsetsOwner {

    /**
     * Assigned in onCreate only after the fragment is committed, so it stays null when onCreate
     * returns early; onBackPressed checks that before reading the result code.
     */
    public PersonalInfoFragment fragment;

    /**
     * Extras of the launching intent; onNewIntent compares new extras against these but never
     * updates them.
     */
    public String puid;
    public String uid;

    public NBSTraceUnit traceUnit;

    /**
     * Does nothing here; the status bar is made transparent in applyImmersiveWindow instead.
     */
    @Override
    public void setStatusBarColor() {

    }

    /**
     * Lets content draw under both system bars with light navigation-bar icons, then passes the
     * decor view to bindView so its window insets are observed through WindowInsetsHelper.
     */
    private void applyImmersiveWindow() {
        Window window = getWindow();
        //透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //透明导航栏
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        window.getDecorView().setSystemUiVisibility(visibility);
        bindView(window.getDecorView());
    }

    @Override
    public void onBackPressed() {
        // A count of 1 means only the info fragment is left; popping it would leave an empty
        // container, so that case falls through to finish.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if (getSupportFragmentManager().popBackStackImmediate()) {
                // Back at the info fragment, status-bar handling is turned back on, and on Android
                // 9 and lower the fragment's fullscreen flag is cleared in a posted task that runs
                // after this back press is handled.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    StatusBarHelper.of(this).setEnabled(true);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        getWeakHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.clearFullscreenFlag();
                            }
                        });
                    }
                }
                return;
            }
        }
        if (fragment != null) {
            setResult(fragment.getActivityResultCode());
        }
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns is called on both exit
        // paths so each start has an end.
        NBSTraceEngine.startTracing(PersonalInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        applyImmersiveWindow();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            puid = bundle.getString("puid");
            uid = bundle.getString("uid");
        }
        // Without either id there is no user to show, so the activity closes before any fragment
        // is created.
        if (StringUtils2.isEmpty(puid) && StringUtils2.isEmpty(uid)) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // The whole extras bundle is handed to the fragment.
        PersonalInfoFragment fragment = PersonalInfoFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(com.elnoren.ocr.R.id.fragment_container, fragment)
                .addToBackStack(PersonalInfoFragment.class.getName())
                .commit();
        this.fragment = fragment;
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This reads the new intent argument, not getIntent(), because super.onNewIntent does not
        // replace the stored intent.
        Bundle bundle = intent.getExtras();
        String puid = null, uid = null;
        if (bundle != null) {
            puid = bundle.getString("puid");
            uid = bundle.getString("uid");
        }
        if (StringUtils2.isEmpty(puid) && StringUtils2.isEmpty(uid)) {
            finish();
            return;
        }
        // Relaunches only when both ids differ; for example the same puid with a new uid is
        // ignored and this screen keeps showing the current user.
        if (!Objects.equals(puid, this.puid) && !Objects.equals(uid, this.uid)) {
            // The flags that delivered this intent here are dropped, or it would come back here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Nullable
    @Override
    public LiveData<WindowInsetsOwner.Insets> getInsets() {
        return WindowInsetsHelper.getInsetsLiveData(this);
    }

    /**
     * Called from applyImmersiveWindow with the decor view.
     */
    @Override
    public void bindView(@NonNull View root) {
        WindowInsetsHelper.observeInsets(this, root);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRestart() {
        // Each instrumentation begin and end call wraps the matching super call.
        NBSAppInstrumentation.activityRestartBeginIns(PersonalInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PersonalInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PersonalInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PersonalInfoActivity.class.getName());
        super.onStop();
    }
}

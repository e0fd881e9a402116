/*
 * Gets read access to external storage and then shows DataMigrationFragment as a non-cancelable
 * dialog. onCreate starts the check, sometimes after a ConfirmDialog that explains it first.
 * checkStoragePermission then does one of four things: shows the fragment, shows a rationale
 * dialog, offers the app's system settings page, or asks for the permission directly. Both the
 * permission result and the return from settings call checkStoragePermission(true) again, so the
 * flow repeats until access is granted. Access counts as granted when the runtime permission is
 * held or when a hidden AppOpsManager check reports MODE_ALLOWED.
 */
package com.elnoren.mobile.datamigration;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.reflect.Method;

import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ConfirmDialog;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.datamigration.DataMigrationFragment;

@NBSInstrumented
public class DataMigrationActivity extends BaseActivity {
    
    /**
     * Request codes that route results: the first comes back through onRequestPermissionsResult,
     * the second through onActivityResult after the settings page closes.
     */
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 0xFF01;
    public static final int REQUEST_CODE_APP_SETTINGS = 0xFF02;
    public NBSTraceUnit traceUnit;
    
    /**
     * Opens this app's details page in system settings, and its result re-runs the check through
     * onActivityResult. If starting it throws, the trace is printed and no result ever arrives, so
     * nothing re-checks the permission from here.
     */
    private void openAppSettings(int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, requestCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * permissionRequested is true when called after a request or a settings round trip. The
     * branches are tried in order: access present shows the fragment; a wanted rationale explains
     * and then requests; already asked with no rationale offers settings; otherwise the permission
     * is requested directly.
     */
    private void checkStoragePermission(boolean permissionRequested) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || isStorageOpAllowed()) {
            // The tag lookup keeps repeated calls, such as after returning from settings, from
            // stacking a second migration dialog.
            if (getSupportFragmentManager().findFragmentByTag(DataMigrationFragment.class.getName()) == null) {
                DialogFragment migrationFragment = new DataMigrationFragment();
                // Non-cancelable, so back presses and outside taps do not dismiss it.
                migrationFragment.setCancelable(false);
                migrationFragment.show(getSupportFragmentManager(), DataMigrationFragment.class.getName());
            }
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
            new AlertDialog.Builder(this)
                    .setMessage(R.string.data_migration_request_permission_rationale_storage)
                    .setPositiveButton(android.R.string.ok, (which, id) -> ActivityCompat
                            .requestPermissions(this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_CODE_STORAGE_PERMISSION))
                    .setCancelable(false)
                    .show();
        }
        else if (permissionRequested) {
            // Reached only with permissionRequested true and no rationale wanted, that is after
            // the user has already answered a request.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.data_migration_request_permission_setting_storage)
                    .setPositiveButton(R.string.cxscan_settings, (which, id) -> openAppSettings(REQUEST_CODE_APP_SETTINGS))
                    .setCancelable(false)
                    .show();
        }
        else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_STORAGE_PERMISSION);
        }
    }

    /**
     * Returns true only when the reflective call yields MODE_ALLOWED. Any failure, such as the
     * method being absent or the service being null, lands in the catch and returns false, which
     * leaves the runtime permission as the only way through.
     */
    private boolean isStorageOpAllowed() {
        try {
            AppOpsManager appOps = (AppOpsManager) getApplication().getSystemService("appops");
            // AppOpsManager.checkOp is hidden, so it is called via reflection with op code 60
            Method m = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Object result = m.invoke(appOps, new Object[]{Integer.valueOf(60), Integer.valueOf(Binder.getCallingUid()), this.getPackageName()});
            return ((Integer) result).intValue() == AppOpsManager.MODE_ALLOWED;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings brings no result worth reading, so access is checked again with
        // permissionRequested true; a still-denied state then leads to a dialog rather than a bare
        // request.
        if (requestCode == REQUEST_CODE_APP_SETTINGS) {
            checkStoragePermission(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and activityCreateEndIns runs last, so the traced
        // span covers the whole creation; the other lifecycle overrides bracket super the same
        // way.
        NBSTraceEngine.startTracing(DataMigrationActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_migrate);
        StatusBarHelper.getInstance(this).setTranslucent(false);
        // The ConfirmDialog is shown first only when access is missing and no rationale is wanted,
        // so the user reads an explanation before the first system prompt; in every other case the
        // check runs at once.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                && !isStorageOpAllowed()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage(R.string.data_migration_request_permission_rationale_storage);
            confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkStoragePermission(false);
                }
            });
            confirmDialog.show();
        }
        else {
            checkStoragePermission(false);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer, grant or deny, re-runs the check: a grant shows the fragment, and a denial
        // leads to the rationale or settings dialog.
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            checkStoragePermission(true);
        }
    }

    @Override
    public void onBackPressed() {
        // disable back button
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(DataMigrationActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(DataMigrationActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(DataMigrationActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(DataMigrationActivity.class.getName());
        super.onStop();
    }
}

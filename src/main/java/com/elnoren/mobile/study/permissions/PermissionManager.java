/*
 * Decides whether a permission request first needs an explanatory dialog, and shows it.
 * requestPermissions returns false, letting the system request go ahead directly, below API 23,
 * for exempt activities, for empty input, or when every requested permission is granted or
 * unmapped. Otherwise showPermissionDialog lists the denied categories and asks the activity for
 * the permissions only after the user confirms. The singleton holds at most one dialog at a time:
 * a new one dismisses the previous one, and a lifecycle observer dismisses it when the activity is
 * destroyed.
 */
package com.elnoren.mobile.study.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import app.base.lifecycle.AppLifecycleManager;
import app.permission.prompt.PermissionPromptDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    public volatile static PermissionManager instance;
    public PermissionPromptDialog dialog;

    /**
     * Double-checked locking on the volatile field, so concurrent first calls create a single
     * instance.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // An exact class match, so subclasses of an exempt activity still get the prompt.
        if (CPermissions.exemptActivities.contains(activity.getClass())) {
            return false;
        }
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        boolean result = false;
        List<CPermissions.Permission> cPermissions = getDeniedPermissions(permissions);
        if (!cPermissions.isEmpty()) {
            return showPermissionDialog(activity, permissions, cPermissions, requestCode);
        }
        return result;
    }

    @TargetApi(23)
    private boolean showPermissionDialog(Activity activity, String[] permissions, List<CPermissions.Permission> cPermissions, int requestCode) {

        // Non-AppCompat activities return false, so the system request proceeds without the
        // dialog.
        if (!(activity instanceof AppCompatActivity)) {
            return false;
        }
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;


        // Replaces any dialog still open from an earlier request.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The observer removes itself so it fires only once per activity.
                    source.getLifecycle().removeObserver(this);
                    if (PermissionManager.this.dialog != null) {
                        PermissionManager.this.dialog.dismiss();
                        PermissionManager.this.dialog = null;
                    }
                }
            }
        };
        appCompatActivity.getLifecycle().addObserver(lifecycleObserver);

        dialog = new PermissionPromptDialog(activity);
        dialog.setListener(new PermissionPromptDialog.PermissionPromptListener() {
            @Override
            public void onConfirm() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Requests the full original array, including permissions that are already
                // granted.
                appCompatActivity.requestPermissions(permissions, requestCode);
            }

            @Override
            public void onDismiss() {
                // After the dialog closes, destroying the activity no longer triggers the dismiss
                // observer.
                appCompatActivity.getLifecycle().removeObserver(lifecycleObserver);
            }
        });
        dialog.showPermissions(cPermissions);
        return true;
    }

    /**
     * Checks each permission against the application context. Denied permissions collapse into
     * distinct categories in first-seen order, so denied read and write storage yield a single
     * STORAGE.
     */
    private List<CPermissions.Permission> getDeniedPermissions(String... permissions) {
        List<CPermissions.Permission> result = new ArrayList<>();
        Application application = AppLifecycleManager.getInstance().getApplication();
        for (String p : permissions) {
            int state = ContextCompat.checkSelfPermission(application, p);
            if (state != PackageManager.PERMISSION_GRANTED) {
                CPermissions.Permission permission = CPermissions.toPermission(p);
                if (permission != CPermissions.Permission.UNKNOWN) {
                    if (!result.contains(permission)) {
                        result.add(permission);
                    }
                }
            }
        }
        return result;
    }
}

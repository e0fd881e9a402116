/*
 * Maps Android permission strings to the app's prompt categories and installs a global delegate
 * that routes ActivityCompat permission requests to PermissionManager. Each Permission constant
 * carries a title and a description string resource for the prompt, while UNKNOWN carries 0 for
 * both. exemptActivities lists activity classes that skip the prompt, and the static block seeds
 * it with DataMigrationActivity.
 */
package com.elnoren.mobile.study.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.datamigration.DataMigrationActivity;

import java.util.ArrayList;
import java.util.List;

public class CPermissions {

    public static List<Class<?>> exemptActivities = new ArrayList<>();

    /**
     * 将权限请求交给PermissionManager处理
     */
    public static void installPermissionDelegate() {
        // Per the ActivityCompat delegate contract, returning false lets ActivityCompat make the
        // system request itself, while true means the delegate took over.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
                return PermissionManager.getInstance().requestPermissions(activity, permissions, requestCode);
            }

            @Override
            public boolean onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
                // Activity results are never consumed here.
                return false;
            }
        });
    }

    /**
     * Read and write storage both map to STORAGE, and coarse and fine location both map to
     * LOCATION; anything else is UNKNOWN, and FLOAT_WINDOW is never returned.
     */
    public static Permission toPermission(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            return Permission.CAMERA;
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return Permission.STORAGE;
        }
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return Permission.MIC;
        }
        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return Permission.LOCATION;
        }
        return Permission.UNKNOWN;
    }

    static {
        exemptActivities.add(DataMigrationActivity.class);
    }

    public enum Permission {
        CAMERA(R.string.cx_permission_prompt_camera, R.string.cx_permission_prompt_camera_desc),
        STORAGE(R.string.cx_permission_prompt_storage, R.string.cx_permission_prompt_storage_desc),
        MIC(R.string.cx_permission_prompt_mic, R.string.cx_permission_prompt_mic_desc),
        FLOAT_WINDOW(R.string.cx_permission_prompt_float_window, R.string.cx_permission_prompt_float_window_desc),
        LOCATION(R.string.cx_permission_prompt_location, R.string.cx_permission_prompt_location_desc),
        /**
         * Zero resource ids; getDeniedPermissions leaves UNKNOWN out of the prompt.
         */
        UNKNOWN(0, 0);

        @StringRes
        public int resId;
        @StringRes
        public int descResId;

        Permission(@StringRes int resId, @StringRes int descResId) {
            this.resId = resId;
            this.descResId = descResId;
        }
    }
}

package app.permission.request;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * 运行时权限请求: asks for runtime permissions through RxPermissions; request(...) emits true once
 * every asked permission is granted, else false.
 */
public class PermissionRequester extends RxPermissions {

    public PermissionRequester(@NonNull FragmentActivity activity) {
        super(activity);
    }

    public PermissionRequester(@NonNull Fragment fragment) {
        super(fragment);
    }
}

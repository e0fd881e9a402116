/*
 * Drives the location permission flow for a punch-screen fragment, then refreshes that fragment's
 * state. checkLocation first asks for fine location through RxPermissions. Denials fall back to a
 * coarse location request with a rationale through PermissionHelper, whose callbacks either
 * refresh the page or finish the host activity. Each path that touches the fragment first checks
 * that it is still added and its activity is alive.
 */
package app.attendance;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

import app.punch.quick.PermissionHelper;
import app.punch.quick.WifiUtils;
import app.util2.CommonUtils2;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class LocationPermission {

    private static final int REQUEST_CODE = 1;
    private final Fragment fragment;
    private final RxPermissions permissions;

    public LocationPermission(Fragment fragment) {
        this.fragment = fragment;
        permissions = new RxPermissions(fragment);
    }

    /**
     * Only WifiPunchFragment and PunchGroupFragment hosts are refreshed; any other fragment type
     * is left as is.
     */
    private void refreshPage() {
        if (!fragment.isAdded() || CommonUtils2.isActivityDestroyed(fragment.getActivity())) {
            return;
        }
        if (fragment instanceof WifiPunchFragment) {
            ((WifiPunchFragment) fragment).refreshPunchState();
        } else if (fragment instanceof PunchGroupFragment){
            ((PunchGroupFragment) fragment).refreshLocationState();
        }
    }

    private void requestLocationPermission() {
        if (!fragment.isAdded() || CommonUtils2.isActivityDestroyed(fragment.getActivity())) {
            return;
        }
        PermissionHelper.requestPermissionWithRationale(fragment.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, fragment.getString(R.string.permission_get_location), REQUEST_CODE, new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted(String permission) {
                refreshPage();
            }

            @Override
            public void onRationale(String permission) {

            }

            @Override
            public void onCancel() {
                // Below Android P a cancelled request still refreshes the page; from P on,
                // cancelling does nothing here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    refreshPage();
                }
            }

            @Override
            public void onDenied() {
                // A final denial of the coarse request closes the screen.
                finishHostActivity();
            }

        }, WifiUtils.isLocationEnabled(), true);
    }

    private void finishHostActivity() {
        if (!fragment.isAdded() || CommonUtils2.isActivityDestroyed(fragment.getActivity())) {
            return;
        }
        fragment.getActivity().finish();
    }

    /**
     * Refreshes right away when location services are off or fine permission is already held,
     * then, if fine permission is missing, requests it and routes the answer.
     */
    public void checkLocation() {
        if (!WifiUtils.isLocationEnabled() || permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            refreshPage();
        }
        if (!permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe((Consumer<Permission>) permission -> {
                        // Granted with location on refreshes; a result with the rationale flag set
                        // falls back to the coarse request only while location is on; remaining
                        // results, such as a permanent denial, also go to the coarse request.
                        if (permission.granted && WifiUtils.isLocationEnabled()) {
                            refreshPage();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            //用户拒绝了获取精准定位
                            if (WifiUtils.isLocationEnabled()) {
                                requestLocationPermission();
                            }
                        } else {
                            //gps精准定位关闭或无权限
                            requestLocationPermission();
                        }
                    });
        }
    }
}

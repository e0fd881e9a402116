/*
 * Shows a destination on a Baidu map and offers navigation to it. onCreate reads the destination
 * from the "mapLocation" extra and finishes if it is absent; otherwise initMap centres the map on
 * it, adds a marker and registers a callback that draws the device position. Each onResume runs
 * checkLocation to secure GPS and the fine-location permission and start locating, and onPause
 * stops locating; a trip to the GPS settings screen comes back through onActivityResult with
 * request code 10500. The navigation button tries the Baidu Maps app, then the app with package
 * com.autonavi.minimap, then a Baidu marker web page shown in WebAppViewerActivity.
 */
package com.elnoren.mobile.chat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import lib.common.helper.view.ViewFinder;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import lib.common.service.location.util.LocationPermissionUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import app.util2.ActivityUtils;

import io.reactivex.functions.Consumer;

import java.util.Locale;

/**
 * 使用百度地图展示位置，并提供导航入口
 */
@NBSInstrumented
public class ShowLocationMapActivity extends BaseActivity implements View.OnClickListener {

    public TitleBarView titleBar;

    public MapView mapView;

    /**
     * Set in initMap, so it stays null when onCreate finishes early; moveToLocation and the
     * location callback dereference it.
     */
    public BaiduMap baiduMap;

    public ImageView ivStartLocated;
    public TextView tvToName;
    public TextView tvToAddress;
    public TextView tvNavigation;
    /**
     * Destination read from the intent; once onCreate gets past its null check, every later method
     * assumes it is non-null.
     */
    public AttMapLocation mapLocation;
    public NBSTraceUnit _nbs_trace;


    /**
     * Must run before initMap, which writes the destination name and address into tvToName and
     * tvToAddress.
     */
    private void initView() {
        titleBar = (TitleBarView) ViewFinder.find(this, R.id.viewTitleBar);
        mapView = (MapView) ViewFinder.find(this, R.id.bmapView);
        ivStartLocated = (ImageView) ViewFinder.find(this, R.id.ivStartLocated);
        tvToName = (TextView) ViewFinder.find(this, R.id.tvToName);
        tvToAddress = (TextView) ViewFinder.find(this, R.id.tvToAddress);
        tvNavigation = (TextView) ViewFinder.find(this, R.id.tvNavigation);
    }

    /**
     * The installed app reports its version as an integer. For example, 830 passes and 829 fails.
     */
    private boolean isBaiduMapSupported() {
        //判断百度地图的版本是否不低于8.3
        int version = OpenClientUtil.getBaiduMapVersion(this);
        if (version >= 830) {
            return true;
        }
        return false;
    }

    private void initMap() {
        tvToName.setText(mapLocation.getName());
        tvToAddress.setText(mapLocation.getAddress());

        baiduMap = mapView.getMap();
        // Turns on the my-location layer that setMyLocationData in the callback below feeds;
        // without it the device position is not drawn.
        baiduMap.setMyLocationEnabled(true);

        // The same point serves as both the camera target and the marker position, so the marker
        // opens centred at zoom level 18.
        LatLng updateLatLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(updateLatLng, 18.0f);
        baiduMap.setMapStatus(update);

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_sel_location);
        MarkerOptions option = new MarkerOptions().position(updateLatLng).icon(bitmap);
        //在地图上添加目标位置的标记
        baiduMap.addOverlay(option);

        // The callback only draws where the device is. The destination marker is fixed and does
        // not depend on any fix.
        LocationUtils.getInstance(getApplicationContext()).registerCallback(this, new LocationUtils.LocationCallback() {

            @Override
            public void onLocationReceived(BDLocation bdLocation) {
                if (ActivityUtils.isFinished(ShowLocationMapActivity.this)) {
                    return;
                }
                // 页面销毁后不再处理新接收的位置
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .direction(0)
                        .latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude()).build();
                //设置定位数据
                baiduMap.setMyLocationData(locData);
            }

            @Override
            public void onLocationError(BDLocation bdLocation) {

            }

            @Override
            public boolean shouldStopOnFix() {
                // Reports true to the utility's stop-on-fix query. Locating is also stopped in
                // onPause and started again from checkLocation on resume.
                return true;
            }
        });

        // tvNavigation is wired in onCreate instead; onClick tells the two apart by comparing view
        // references.
        ivStartLocated.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10500 is the code checkLocation hands to openGpsSettings. GPS is checked again because
        // the user may return from settings without turning it on.
        if (requestCode == 10500) {
            if (LocationPermissionUtils.isGpsEnabled(this)) {
                if (LocationPermissionUtils.hasLocationPermission(this)) {
                    LocationUtils.getInstance(getApplicationContext()).startLocation();
                } else {
                    // requestEach emits one Permission per requested name; here there is a single
                    // name, so the consumer runs once.
                    new RxPermissions(this)
                            .requestEach("android.permission.ACCESS_FINE_LOCATION")
                            .subscribe((Consumer<Permission>) permission -> {
                                if (permission.granted) {
                                    LocationUtils.getInstance(getApplicationContext()).startLocation();
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    ToastUtils2.show(this, R.string.public_permission_get_location_failed);
                                    finish();
                                } else {
                                    ToastUtils2.show(this, R.string.public_permission_get_location_failed);
                                    finish();
                                }
                            });
                }
            } else {
                ToastUtils2.show(this, R.string.public_permission_get_location_failed);
                finish();
            }
        } else if (requestCode == 10501) {
            if (LocationPermissionUtils.hasLocationPermission(this)) {
                LocationUtils.getInstance(getApplicationContext()).startLocation();
            } else {
                finish();
            }
        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == ivStartLocated) {
            // Reads the utility's last stored location. If no fix has arrived yet it is null and
            // the tap does nothing.
            BDLocation bdLocation = LocationUtils.getInstance(getApplicationContext()).getLocation();
            if (bdLocation != null) {
                moveToLocation(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
            }
        } else if (tvNavigation == v) {
            //优先使用百度地图导航，其次高德地图，都不可用时用网页展示
            if (isBaiduMapSupported()) {
                openBaiduMapNavigation();
            } else if (isAmapInstalled()) {
                openAmapNavigation();
            } else {
                openWebMap();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openBaiduMapNavigation() {
        Intent intent = new Intent();
        // Locale.US keeps a dot as the decimal point so it cannot clash with the comma between the
        // two numbers; %f prints six decimals. For example, 31.2304 and 121.4737 become
        // "location=31.230400,121.473700".
        intent.setData(Uri.parse("baidumap://map/navi?location="
                + String.format(Locale.US, "%f,%f", mapLocation.getLatitude(), mapLocation.getLongitude())));
        startActivity(intent);
    }

    private boolean openWebMap() {
        // Returns false and opens nothing until the device has a location. onClick ignores the
        // result, so the tap then has no visible effect.
        if (LocationUtils.getInstance(getApplicationContext()).getLocation() == null) {
            return false;
        }

        double mLat2 = mapLocation.getLatitude();
        double mLon2 = mapLocation.getLongitude();
        String locationName = mapLocation.getName();
        String address = mapLocation.getAddress();
        // 使用封装的webview打开
        WebViewerParams params = new WebViewerParams();
        // The coordinates go through plain double concatenation, so 31.2304 appears as "31.2304".
        // The name and address are appended exactly as stored.
        params.setUrl("http://api.map.baidu.com/marker?location=" + mLat2 + "," + mLon2
                + "&title=" + locationName + "&content=" + address + "&output=html");
        params.setUseClientTool(1);
        Intent intent = new Intent();
        intent.putExtra("webViewerParams", params);
        intent.setClass(getApplicationContext(), WebAppViewerActivity.class);
        startActivity(intent);
        return true;
    }

    private void openAmapNavigation() {
        Intent intent = new Intent();

        // sourceApplication takes this app's label from getAppName, and poiname takes the
        // destination name. Locale.US formats the coordinates with a dot, as in the Baidu intent.
        intent.setData(Uri.parse(String.format(Locale.US, "androidamap://navi?sourceApplication=%s&poiname=%s&lat=%f&lon=%f&dev=1&style=2",
                getAppName(), mapLocation.getName(), mapLocation.getLatitude(), mapLocation.getLongitude())));
        //指定由高德地图处理
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    /**
     * Ends in one of three ways: locating starts, the permission request runs, or a GPS prompt
     * appears. Each denial or cancel finishes the activity.
     */
    private void checkLocation() {
        if (LocationPermissionUtils.isGpsEnabled(this)) {
            if (LocationPermissionUtils.hasLocationPermission(this)) {
                LocationUtils.getInstance(getApplicationContext()).startLocation();
            } else {
                new RxPermissions(this)
                        .requestEach("android.permission.ACCESS_FINE_LOCATION")
                        .subscribe((Consumer<Permission>) permission -> {
                            if (permission.granted) {
                                LocationUtils.getInstance(getApplicationContext()).startLocation();
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                ToastUtils2.show(this, R.string.public_permission_get_location_failed);
                                finish();
                            } else {
                                ToastUtils2.show(this, R.string.public_permission_get_location_failed);
                                finish();
                            }
                        });
            }
        } else {
            // The dialog cannot be dismissed by back or an outside tap, so the user must either
            // cancel, which finishes, or go to the settings screen.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.public_open_gps_tip)
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setPositiveButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The result comes back in onActivityResult under 10500, and onResume then
                    // runs checkLocation again as the activity becomes visible.
                    LocationPermissionUtils.openGpsSettings(ShowLocationMapActivity.this, 10500);
                }
            }).setCancelable(false).show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation is measured.
        NBSTraceEngine.startTracing(ShowLocationMapActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location_map);

        initView();

        Intent intent = getIntent();
        mapLocation = (AttMapLocation) intent.getParcelableExtra("mapLocation");
        // The create-end instrumentation call is repeated before the early return so that the
        // trace started above is always closed.
        if (mapLocation == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // Runs only after the null check, because initMap dereferences mapLocation throughout.
        initMap();

        titleBar.btnLeft.setVisibility(View.VISIBLE);
        titleBar.tvTitle.setText(R.string.location_info);
        tvNavigation.setOnClickListener(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is already assigned by initView even when onCreate finishes early, so the
        // forwarded lifecycle calls have a view to act on.
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops locating while the screen is hidden. Each onResume starts it again through
        // checkLocation.
        LocationUtils.getInstance(getApplicationContext()).stopLocation();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ShowLocationMapActivity.class.getName());
        super.onResume();
        mapView.onResume();
        // Runs on every resume, including returns from the GPS settings screen and from the
        // permission dialog.
        checkLocation();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public boolean isAmapInstalled() {
        //判断是否安装了高德地图
        PackageInfo packageInfo;
        // Any exception, including the NameNotFoundException thrown when the package is absent,
        // leaves packageInfo null and yields false.
        try {
            packageInfo = getPackageManager()
                    .getPackageInfo("com.autonavi.minimap", 0);
        } catch (Exception e) {
            packageInfo = null;

        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns this app's user-visible label, or an empty string when the lookup throws and
     * applicationInfo stays null.
     */
    public String getAppName() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;

        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (applicationInfo == null) {
            return "";
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public void moveToLocation(LatLng latLng) {
        // Reuses the current zoom, so the map only re-centres and keeps any zoom the user has set.
        MapStatusUpdate update =
                MapStatusUpdateFactory.newLatLngZoom(latLng, baiduMap.getMapStatus().zoom);
        baiduMap.setMapStatus(update);
    }

    /**
     * Joins the values into one string. For example, "Office", 31.5 and 121.25 become
     * "name:Office|latlng:31.5,121.25".
     */
    private StringBuilder buildLocationInfo(String name, double lat, double lon) {
        StringBuilder builder = new StringBuilder();
        builder.append("name:")
                .append(name)
                .append("|latlng:")
                .append(lat)
                .append(",")
                .append(lon);
        return builder;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ShowLocationMapActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start to the instrumentation state monitor before the superclass runs,
        // matching the stop report in onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(ShowLocationMapActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ShowLocationMapActivity.class.getName());
        super.onStop();
    }
}

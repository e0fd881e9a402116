/*
 * Shows the user's position on a Baidu map and lets them pick a nearby place to hand back to the
 * caller. At creation the views are found, the map is set up and locate() starts the shared
 * PunchLocationHelper. Each location update stores currentLocation and currentLatLng, recenters
 * the map, redraws the avatar marker and starts a reverse geocode. The geocode callback rebuilds
 * poiInfoList from results within MAX_DISTANCE_METERS, nearest first, puts a place built from the
 * device fix at the top and selects the first entry. Network and Wi-Fi events go through
 * scheduleRefresh, and the OK button returns the selected place under the "poiInfo" extra and
 * finishes.
 */
package com.elnoren.mobile.office;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.media.image.ImageLoader2;
import app.invitecode.ActivityLauncher;
import app.core.mobile.attendance.LocationPoiAdapter;
import app.punch.quick.NetworkWatcher;
import app.punch.quick.PunchLocationHelper;
import app.punch.quick.WifiUtils;
import app.image3.CollectionUtils;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wi-Fi 定位界面，用于获取用户当前位置并返回选中的地点信息
 */
@NBSInstrumented
public class WiFiLocationMapActivity extends NetWorkDetectionActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnGetGeoCoderResultListener {

    /**
     * onActivityResult refreshes only for REQUEST_WIFI_SETTINGS; a return with
     * REQUEST_LOCATION_SETTINGS reaches only the superclass.
     */
    public static final int REQUEST_WIFI_SETTINGS = 1;
    public static final int REQUEST_LOCATION_SETTINGS = 2;

    // 定位范围
    public static final int MAX_DISTANCE_METERS = 100;

    // UI 控件
    public Button rightBtn;        // 确定按钮
    /**
     * Visible while GPS or Wi-Fi is off. A tap opens location settings when GPS is off, otherwise
     * Wi-Fi settings.
     */
    public TextView locationTipsTv;        // 提示未定位
    public MapView mapView;
    /**
     * Taken from mapView in initUi, so it is null before onCreate has run initUi.
     */
    public BaiduMap baiduMap;
    public ListView locationListView;
    // 加载中遮罩
    public View loadingView;
    // 显示加载地址
    public TextView loadingTv;
    /**
     * A tap calls locate() again, unless the loading mask is visible.
     */
    public ImageView refreshIv;

    public NBSTraceUnit traceUnit;  // 性能监控

    // 地点列表
    public LocationPoiAdapter poiAdapter;
    /**
     * The adapter holds this same list, so every change must be followed by
     * notifyDataSetChanged(), as the geocode callback does.
     */
    public final List<PoiInfo> poiInfoList = new ArrayList<>();

    /**
     * Inflated once with the avatar; each marker draw turns it into a bitmap again, so the marker
     * shows whatever image has loaded by then.
     */
    public View markerView;        // 地图定位点View

    /**
     * Set by each location update and moved by showPoi when a list item is picked; the distance
     * filter in the geocode callback measures against it.
     */
    public LatLng currentLatLng;       // 当前标记位置

    /**
     * Raw last fix; the geocode callback builds the top list entry from it when
     * WifiUtils.isValidLocation accepts it.
     */
    public BDLocation currentLocation;

    // 点击地图marker监听实现
    public final BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Before the first fix, marker taps are consumed and do nothing.
            if (null == currentLatLng) {
                return true;
            }
            if (marker.getPosition() == currentLatLng) {
                // openUserSpace does nothing for guest accounts.
                openUserSpace(WiFiLocationMapActivity.this, AccountManager.getInstance().getCurrentAccount().getPuid());
            }
            return true;
        }
    };

    public final NetworkWatcher.NetworkChangeListener networkListener = network -> {
        // The watcher is a singleton and can call back after this screen is gone, so late events
        // are dropped.
        if (CommonUtils2.isActivityDestroyed(WiFiLocationMapActivity.this)) return;
        scheduleRefresh();
    };

    // ============================ 延时刷新Task ==============================================

    private void scheduleRefresh() {
        // After 50 ms, on the UI thread, the tips are updated, the tip view is hidden only when
        // both GPS and Wi-Fi are on, and a new fix is asked for when at least one is on. Example:
        // GPS on, Wi-Fi off leaves the Wi-Fi tip visible but still calls locate().
        getWeakHandler().postDelayed(() -> runOnUiThread(() -> {
            updateTips();
            if (WifiUtils.isGpsEnabled(this) && WifiUtils.isWifiEnabled(this)) {
                locationTipsTv.setVisibility(View.GONE);
            } else {
                locationTipsTv.setVisibility(View.VISIBLE);
            }
            if (WifiUtils.isGpsEnabled(this) || WifiUtils.isWifiEnabled(this)) {
                locate();
            }
        }), 50);
    }

    // ====================== UI 相关的方法 =========================================

    @Override
    public void onWifiDisabled() {
        super.onWifiDisabled();
        // Only visibility changes here; the tip text is whatever updateTips last set.
        locationTipsTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWifiEnabled() {
        super.onWifiEnabled();
        scheduleRefresh();
    }

    /**
     * 初始化地图标记View
     */
    private void initMarkerView() {
        // Inflated without a parent because it is only ever drawn into a marker bitmap.
        markerView = View.inflate(this, R.layout.item_map_marker_view, null);
        RoundedImageView userHeaderIv = markerView.findViewById(R.id.userHeaderIv);
        // The default portrait drawable is passed for both image slots.
        ImageLoader2.loadImage(this, AccountManager.getInstance().getCurrentAccount().getPic(), userHeaderIv,
                R.drawable.icon_user_head_portrait, R.drawable.icon_user_head_portrait);
    }

    /**
     * 初始化界面、地图及监听
     */
    private void initUi() {
        ((TextView) findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.refresh_location));

        rightBtn.setText(R.string.ok);
        rightBtn.setOnClickListener(this);
        // Grey until the first fix turns it blue in onLocationUpdate; a tap before any place is
        // selected returns nothing.
        rightBtn.setTextColor(0xFF999999);

        // Shares poiInfoList rather than a copy.
        poiAdapter = new LocationPoiAdapter(poiInfoList);
        locationListView.setAdapter(poiAdapter);

        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        mapView.removeViewAt(1);
        baiduMap = mapView.getMap();
        // Needed for the setMyLocationData call in locate() to be drawn.
        baiduMap.setMyLocationEnabled(true);

        // updateTips never hides the tip view, so when GPS and Wi-Fi are both on it keeps its
        // layout visibility until scheduleRefresh runs.
        updateTips();

        locate();

        refreshIv.setOnClickListener(this);
        locationListView.setOnItemClickListener(this);
        locationTipsTv.setOnClickListener(this);

        // Registered under the local class name, the same key onDestroy uses to unregister.
        NetworkWatcher.getInstance().register(getLocalClassName(), networkListener).bind(this);

        baiduMap.setOnMarkerClickListener(markerClickListener);
    }

    /**
     * 查找UI控件
     */
    private void findViews() {
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        rightBtn = findViewById(R.id.btnRight);
        locationTipsTv = findViewById(R.id.locationTipsTv);
        mapView = findViewById(R.id.mapView);
        locationListView = findViewById(R.id.locationLv);
        loadingTv = findViewById(R.id.tvLoading);
        refreshIv = findViewById(R.id.refreshLocationIv);
        loadingView = findViewById(R.id.viewLoading);

        // Built here, before initUi calls locate(), so markerView exists when the first fix
        // arrives.
        initMarkerView();
        initTraceUnit();
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Its result comes back through onActivityResult.
        startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
    }

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(intent, REQUEST_WIFI_SETTINGS);
    }

    /**
     * GPS is checked first, so with both off the GPS text shows; onClick uses the same order to
     * choose which settings page to open.
     */
    private void updateTips() {
        if (!WifiUtils.isGpsEnabled(this)) {
            locationTipsTv.setVisibility(View.VISIBLE);
            locationTipsTv.setText(getResources().getString(R.string.open_gps_button_tips));
        } else if (!WifiUtils.isWifiEnabled(this)) {
            locationTipsTv.setVisibility(View.VISIBLE);
            locationTipsTv.setText(getResources().getString(R.string.open_wifi_button_tips));
        }
    }

    // ============================== 定位相关 ================================

    /**
     * 启动定位
     */
    private void locate() {

        // Each call installs a new callback on the application-wide helper and starts it again;
        // refresh taps, network events and settings returns all lead here.
        PunchLocationHelper.getInstance(getApplicationContext()).setCallback(new PunchLocationHelper.LocationCallback() {
            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public void onLocationUpdate(BDLocation location) {
                // The helper outlives this screen, so updates after destroy are ignored.
                if (CommonUtils2.isActivityDestroyed(WiFiLocationMapActivity.this)) return;
                currentLocation = location;
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                // Accuracy is fixed at 100 and direction at 0 rather than taken from the fix.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(100)
                        .direction(0)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locData);
                // Blue marks that a position now exists.
                rightBtn.setTextColor(0xFF0099FF);

                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(currentLatLng, 18);
                baiduMap.setMapStatus(mapStatusUpdate);
                // reverseGeocode queries around the map's current target, so the map is recentered
                // on the fix first.
                reverseGeocode();

                // Clearing first leaves a single avatar marker; without it every update would add
                // another.
                baiduMap.clear(); // 清除
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(currentLatLng)
                        .icon(bitmap)
                        .zIndex(9)
                        .draggable(false);
                baiduMap.addOverlay(markerOptions);
            }

            @Override
            public void onFallbackLocation(BDLocation location) {

            }
        });
        PunchLocationHelper.getInstance(getApplicationContext()).start();

    }


    // ======================== 其他 ==================================================================================

    /**
     * 逆地理编码API
     */
    public void reverseGeocode() {
        // A new coder per call, with this screen as listener, so results arrive in
        // onGetReverseGeoCodeResult.
        GeoCoder geocoder = GeoCoder.newInstance();
        geocoder.setOnGetGeoCodeResultListener(this);
        // Hidden again when the geocode callback runs.
        loadingTv.setVisibility(View.VISIBLE);
        ReverseGeoCodeOption option = new ReverseGeoCodeOption()
                .location(baiduMap.getMapStatus().target)
                .newVersion(1);
        geocoder.reverseGeoCode(option);
    }

    // ===================== 生命周期 =========================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WiFiLocationMapActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_location_map);
        // findViews must come before initUi, which uses the fields it fills.
        findViews();
        initUi();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from Wi-Fi settings rechecks state and relocates.
        if (requestCode == REQUEST_WIFI_SETTINGS) {
            scheduleRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // While the loading mask is up, every click is ignored; the exit call before returning
        // keeps the instrumentation enter and exit calls paired.
        if (loadingView.getVisibility() == View.VISIBLE) {
            NBSActionInstrumentation.onClickEventExit();
            return; // 加载中不响应点击
        }
        if (v == refreshIv) {
            locate();
        } else if (rightBtn == v) {
            returnSelectedPoi();
        } else if (v == locationTipsTv) {
            if (!WifiUtils.isGpsEnabled(this)) {
                openLocationSettings();
            } else {
                openWifiSettings();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void returnSelectedPoi() {
        // With no selection the screen simply stays open.
        final PoiInfo selectedPoi = poiAdapter.getSelectedPoi();
        if (selectedPoi == null) return;
        Intent intent = new Intent();
        // Callers read the chosen place from the "poiInfo" extra.
        intent.putExtra("poiInfo", selectedPoi);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is torn down, the shared location helper stopped and the watcher
        // unregistered, matching what initUi started.
        mapView.onDestroy();

        PunchLocationHelper.getInstance(this).stop();

        NetworkWatcher.getInstance().unregister(getLocalClassName());
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    // 逆地理编码回调
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // The geocode result can arrive after the screen is destroyed.
        if (CommonUtils2.isActivityDestroyed(WiFiLocationMapActivity.this)) return;
        loadingTv.setVisibility(View.GONE);
        poiInfoList.clear();
        // A null or failed result counts as no results; the device place below can still fill the
        // list.
        List<PoiInfo> resultPoiLists = (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) ? null : result.getPoiList();
        if (!CollectionUtils.isEmpty(resultPoiLists)) {
            // Sorted by distance to the map center, then filtered by distance to currentLatLng.
            // Example: places at 30, 150 and 80 metres become 30, 80, and 150 is dropped for
            // exceeding 100.
            Collections.sort(resultPoiLists, new DistanceComparator(baiduMap.getMapStatus().target));
            // 过滤不在范围内的点
            List<PoiInfo> filtered = new ArrayList<>();
            for (int i = 0; i < resultPoiLists.size(); i++) {
                PoiInfo info = resultPoiLists.get(i);
                // Null entries are skipped, and with no fix nothing passes the filter.
                if (info != null && currentLatLng != null) {
                    double distance = DistanceUtil.getDistance(info.location, currentLatLng);
                    if (distance <= MAX_DISTANCE_METERS) {
                        filtered.add(info);
                    }
                }
            }
            poiInfoList.addAll(filtered);
        }
        // The device place goes to index 0, ahead of geocoded places; its name is the fix's first
        // nearby place, falling back to the address string.
        if (WifiUtils.isValidLocation(currentLocation)) {
            PoiInfo currentPoi = new PoiInfo();
            if (!CollectionUtils.isEmpty(currentLocation.getPoiList())) {
                currentPoi.name = currentLocation.getPoiList().get(0).getName();
            } else {
                currentPoi.name = currentLocation.getAddrStr();
            }
            currentPoi.address = currentLocation.getAddrStr();
            currentPoi.location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            currentPoi.city = currentLocation.getCity();
            poiInfoList.add(0, currentPoi);
        }
        // The first entry is selected by default, so OK works without a tap; an empty list clears
        // the selection and OK then does nothing.
        if (!CollectionUtils.isEmpty(poiInfoList)) {
            poiAdapter.setSelectedPoi(poiInfoList.get(0));
        } else {
            poiAdapter.setSelectedPoi(null);
        }
        poiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        NBSActionInstrumentation.onItemClickEnter(view, i, this);
        PoiInfo poiInfo = (PoiInfo) adapterView.getItemAtPosition(i);
        // Tapping the already selected item is ignored; the check compares object identity.
        if (poiInfo != null && poiInfo != poiAdapter.getSelectedPoi()) {
            poiAdapter.setSelectedPoi(poiInfo);
            // Only the map and marker move; no new geocode runs, so the list stays the same.
            showPoi(poiInfo.location);
            poiAdapter.notifyDataSetChanged();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view needs the activity's pause and resume passed on to it.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WiFiLocationMapActivity.class.getName());
        super.onResume();
        mapView.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Orders places nearest first by straight-line distance to a fixed center; equal distances
     * compare as 0. Example: 40 m versus 90 m gives -1, so the 40 m place comes first.
     */
    public static class DistanceComparator implements Comparator<PoiInfo> {
        public final LatLng center;

        public DistanceComparator(LatLng center) {
            this.center = center;
        }

        @Override
        public int compare(PoiInfo poi1, PoiInfo poi2) {
            double distance1 = DistanceUtil.getDistance(poi1.location, center);
            double distance2 = DistanceUtil.getDistance(poi2.location, center);
            if (distance1 == distance2) return 0; // 完全相同
            return (distance1 < distance2) ? -1 : 1; // 根据距离升序排序
        }
    }

    @Override
    public void onConnectivityChanged() {
        super.onConnectivityChanged();
        // Any connectivity change rechecks GPS and Wi-Fi and may relocate.
        scheduleRefresh();
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        // performClick goes through onClick, which calls locate() unless the loading mask is
        // visible; scheduleRefresh then calls locate() again 50 ms later if GPS or Wi-Fi is on.
        refreshIv.performClick();
        scheduleRefresh();
    }


    /**
     * 进入用户个人空间
     */
    public void openUserSpace(Context context, String puid) {
        // Guest accounts have no space to open, so the tap is ignored.
        if (!AccountManager.getInstance().isGuest()) {
            ActivityLauncher.launchPageWithExtraAlt(context, null, puid);
        }
    }

    // 定位点显示指定位置
    public void showPoi(LatLng latLng) {
        // Keeps the current zoom, unlike locate(), which uses 18.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, baiduMap.getMapStatus().zoom);
        baiduMap.setMapStatus(mapStatusUpdate);

        baiduMap.clear(); // 清除
        // Later geocode results are filtered around the picked place until the next fix resets
        // this.
        currentLatLng = latLng;
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(markerView);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(bitmap)
                .zIndex(9)
                .draggable(false);
        baiduMap.addOverlay(markerOptions);
    }

    // ============================= 无操作部分 ======================================================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes keys straight to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each of these lifecycle methods only wraps the superclass call with instrumentation
        // calls.
        NBSAppInstrumentation.activityRestartBeginIns(WiFiLocationMapActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WiFiLocationMapActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WiFiLocationMapActivity.class.getName());
        super.onStop();
    }

}

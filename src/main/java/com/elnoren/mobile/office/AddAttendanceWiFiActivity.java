/*
 * Lets the user pick nearby Wi-Fi access points and submit the chosen ones as signed requests
 * through AddAttendanceWiFiViewModel. onCreate builds the views, attaches network and view-model
 * observers, then requests location permission, whose result leads to checkPermissionAndScan and
 * startWifiScan. Scan results, read directly or delivered later through onScanResultsUpdated, are
 * posted with a signature, and the returned list refills wifiList, which the adapter displays.
 * Tapping rows toggles entries in selectedMacList. Save serializes that selection, signs and posts
 * it, and handleAddResult drops the saved rows. The scanning and firstLoad flags are shared across
 * these paths to suppress duplicate refreshes and to gate automatic rescans.
 */
package com.elnoren.mobile.office;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.office.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.mobile.office.bean.WiFiMacBean;
import com.elnoren.mobile.office.viewmodel.AddAttendanceWiFiViewModel;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.cache.store.Logger2;
import app.book.util.SignUtils;
import app.net.Resource2;
import app.attendance.WiFiAdapter;
import attendance.statistics.DeptIdProvider;
import app.punch.quick.NetworkWatcher;
import app.punch.quick.WifiUtils;
import app.punch.quick.ObjectUtils;
import app.punch.quick.TimeUtils;
import app.image3.CollectionUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi设置
 */
@NBSInstrumented
public class AddAttendanceWiFiActivity extends NetWorkDetectionActivity {

    public static final String TAG = AddAttendanceWiFiActivity.class.getSimpleName();
    /**
     * Request code passed with the system location-settings screen launched from the clickable
     * location hint.
     */
    public static final int REQUEST_LOCATION_SETTINGS = 1;

    /**
     * The same list instance is handed to WiFiAdapter, so clearing or refilling it changes what
     * the adapter shows, and each change must be followed by notifyDataSetChanged.
     */
    public final List<WiFiBean> wifiList = new ArrayList<WiFiBean>();
    /**
     * Holds no two entries with the same MAC, compared case-insensitively, because addSelectedMac
     * checks before adding. It is cleared after a successful save.
     */
    public final List<WiFiMacBean> selectedMacList = new ArrayList<WiFiMacBean>();
    /**
     * Replaced by the list returned in startWifiScan, but refilled in place by
     * onScanResultsUpdated. When the new results are empty, the previous entries are kept and
     * uploaded again.
     */
    public List<ScanResult> scanResults = new ArrayList<>();
    /**
     * Set true only by pull-to-refresh and reset by updateWifiList and showLocationError. While it
     * is true, further refresh gestures are ignored and startWifiScan does not show the loading
     * view.
     */
    public boolean scanning = false;
    /**
     * Stays true until the first list result, success or error, reaches updateWifiList.
     * checkWifiAndScan does not start an automatic rescan before then.
     */
    public boolean firstLoad = true;
    public SwipeRefreshLayout refreshLayout;
    public SwipeRecyclerView wifiRecyclerView;
    public TextView messageTextView;
    public TextView nearbyTextView;
    public WiFiAdapter wifiAdapter;
    public View loadingView;
    /**
     * Holds the permission-request subscriptions so that onDestroy can dispose of them.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created in requestLocationPermission, which onCreate calls. checkPermissionAndScan reads it
     * on API 23 and above to test the grant.
     */
    public RxPermissions permissionHelper;
    public LinearLayout noWifiLayout;
    public TextView saveTextView;
    public AddAttendanceWiFiViewModel viewModel;
    public NBSTraceUnit traceUnit;


    /**
     * Any network change reruns the location and permission check, which can start a new scan.
     */
    public final NetworkWatcher.NetworkChangeListener statusListener = new NetworkWatcher.NetworkChangeListener() {

        @Override
        public void networkChanged(boolean available) {
            checkLocationEnabled();
        }

    };

    /**
     * The signed string has the form [datetime=T][deptId=D][sign=officeApp][uid=U][wifiJson=J],
     * with the secret from WifiUtils appended; SignUtils.sign turns that into the sign value. The
     * loading view shown here is hidden in handleAddResult. An exception is only logged.
     */
    private void uploadWifiJson(String wifiJson) {
        try {
            loadingView.setVisibility(View.VISIBLE);
            // The same timestamp goes into both the signed text and the request, so the two agree.
            String processTime = TimeUtils.formatYearMonthDayHour(System.currentTimeMillis());
            StringBuilder signBuilder = new StringBuilder();
            signBuilder.append("[datetime=");
            signBuilder.append(processTime);
            signBuilder.append("][deptId=");
            signBuilder.append(DeptIdProvider.getDeptId());
            signBuilder.append("][sign=");
            signBuilder.append("officeApp");
            signBuilder.append("][uid=");
            signBuilder.append(AccountManager.getInstance().getCurrentAccount().getPuid());
            signBuilder.append("][wifiJson=");
            signBuilder.append(wifiJson).append("]");
            signBuilder.append(WifiUtils.getSignSecret());
            String sign = SignUtils.sign(signBuilder.toString());
            viewModel.postWifiBaseQuery(processTime, wifiJson, sign);
        } catch (Exception e) {
            Logger2.getLogger().error(TAG, Log.getStackTraceString(e));
        }
    }

    private void checkWifiAndScan() {
        // A zero delay still defers the check until after the current message on the handler. A
        // rescan runs only once the first load is done, the list is empty and Wi-Fi is connected.
        // Without Wi-Fi the no-Wi-Fi layout is shown. Otherwise nothing changes.
        getWeakHandler().postDelayed(() -> {
            if (!firstLoad && CollectionUtils.isEmpty(wifiList) && WifiUtils.isWifiConnected(this)) {
                toggleListView(true);
                startWifiScan();
            } else if (!WifiUtils.isWifiConnected(this)) {
                toggleListView(false);
            }
        }, 0);
    }

    /**
     * Returns an empty string when nothing is selected; otherwise returns a JSON array of the
     * selected WiFiMacBean entries, using the shared Gson from GsonProvider.
     */
    private String getSelectedMacJson() {
        String json = "";
        if (CollectionUtils.isEmpty(selectedMacList)) {
            return json;
        }
        Gson gson = GsonProvider.getGson();
        json = !(gson instanceof Gson) ? gson.toJson(selectedMacList)
                : NBSGsonInstrumentation.toJson(gson, selectedMacList);
        return json;
    }

    /**
     * Static entry point used by the clickable span in showLocationError to reach the private
     * method.
     */
    public static void openLocationSettingsFor(AddAttendanceWiFiActivity activity) {
        activity.openLocationSettings();
    }

    /**
     * Static entry point used by the permission hint's clickable span.
     */
    public static void requestLocationPermissionFor(AddAttendanceWiFiActivity activity) {
        activity.requestLocationPermission();
    }

    private void openLocationSettings() {
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
    }

    private void showNoWifiLayout() {
        noWifiLayout.setVisibility(View.VISIBLE);
        nearbyTextView.setVisibility(View.GONE);
        wifiRecyclerView.setVisibility(View.GONE);
        saveTextView.setVisibility(View.GONE);
    }

    /**
     * The signature covers only [datetime=T][deptId=D][sign=officeApp] plus the secret. The scan
     * results travel as a separate argument and are not part of the signed text. The reply arrives
     * through getWifiListResult.
     */
    private void uploadScanResults() {
        String processTime = TimeUtils.formatYearMonthDayHour(System.currentTimeMillis());
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append("[datetime=");
        signBuilder.append(processTime);
        signBuilder.append("][deptId=");
        signBuilder.append(DeptIdProvider.getDeptId());
        signBuilder.append("][sign=");
        signBuilder.append("officeApp");
        signBuilder.append("]");
        signBuilder.append(WifiUtils.getSignSecret());
        String sign = SignUtils.sign(signBuilder.toString());
        viewModel.postWifiListQuery(processTime, sign, scanResults);
    }

    private void initViews() {
        // The view model is obtained first because observeViewModel, called later from
        // initListener, depends on it.
        viewModel = ViewModelProviders.of(this).get(AddAttendanceWiFiViewModel.class);
        refreshLayout = findViewById(R.id.swipeRefresh);
        messageTextView = findViewById(R.id.messageTv);
        nearbyTextView = findViewById(R.id.nearbyTv);
        saveTextView = findViewById(R.id.saveTv);
        loadingView = findViewById(R.id.loading_view);
        noWifiLayout = findViewById(R.id.noWifiLayout);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.add_attendance_wifi));
        wifiRecyclerView = findViewById(R.id.wifiRecyclerView);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.elnorenBlue),
                getResources().getColor(R.color.wifi_light_red));
        wifiRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        wifiRecyclerView.setAutoLoadMore(false);
        // The adapter wraps wifiList itself, not a copy, so the list fields and the adapter stay
        // in step.
        wifiAdapter = new WiFiAdapter(wifiList);
        wifiRecyclerView.setAdapter(wifiAdapter);
        // Chooses the starting layout from the current Wi-Fi connection before any scan has run.
        updateLayoutVisibility();
    }

    /**
     * Runs after each list result, success or error. It ends every refresh state and marks the
     * first load done.
     */
    private void updateWifiList() {
        if (wifiAdapter.getItemCount() > 0) {
            wifiRecyclerView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
            // Both branches set the same hint text; only the visibility of the list and the
            // message differs.
            messageTextView.setText(getString(R.string.try_get_near_wifi));
        } else {
            // INVISIBLE rather than GONE keeps the list's space in the layout while the message is
            // shown.
            wifiRecyclerView.setVisibility(View.INVISIBLE);
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(getString(R.string.try_get_near_wifi));
        }
        wifiAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        scanning = false;
        loadingView.setVisibility(View.GONE);
        firstLoad = false;
    }

    /**
     * The loading state is ignored; success and error states end the loading view and refresh
     * state.
     */
    private void observeViewModel() {
        viewModel.getWifiListResult().observe(this, response -> {
            if (ObjectUtils.isNonNull(response) && response.isSuccess()) {
                // Loading emissions are skipped. An error result leaves wifiList as it is and only
                // ends the refresh and loading states through updateWifiList.
                handleWifiListResult(response);
            } else if (ObjectUtils.isNonNull(response) && !response.isLoading()) {
                updateWifiList();
            }
        });

        viewModel.getWifiBaseResult().observe(this, response -> {
            if (ObjectUtils.isNonNull(response) && response.isSuccess()) {
                // Both branches call handleAddResult, so every non-null, non-loading result
                // reaches it, and success is decided there from response.data.
                handleAddResult(response);
            } else if (ObjectUtils.isNonNull(response) && !response.isLoading()) {
                handleAddResult(response);
            }
        });
    }

    private void checkLocationEnabled() {
        // The network listener may fire off the main thread, so the check is posted to the UI
        // thread. It is skipped once the activity is destroyed, so views are not touched after
        // teardown.
        runOnUiThread(() -> {
            if (!CommonUtils2.isActivityDestroyed(AddAttendanceWiFiActivity.this)) {
                checkPermissionAndScan();
            }
        });
    }

    private void requestLocationPermission() {
        permissionHelper = new RxPermissions(this);
        // requestEach emits once per permission. The callback runs whether the permission was
        // granted or denied, and checkPermissionAndScan then reads the grant state again and shows
        // the hint when it is missing.
        final Disposable disposable = permissionHelper.requestEach(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe((Consumer<com.tbruyelle.rxpermissions2.Permission>) result ->
                        checkPermissionAndScan()
                );
        disposables.add(disposable);

    }

    private void sendStateChangeBroadcast() {
        // Sent only after WifiUtils.removeWifis returns true in handleAddResult.
        Intent intent = new Intent("com.elnoren.office.statechange");
        sendBroadcast(intent);
    }

    private void updateLayoutVisibility() {
        // Toggles the same four views as showWifiList and showNoWifiLayout, choosing by the
        // current connection.
        if (WifiUtils.isWifiConnected(this)) {
            noWifiLayout.setVisibility(View.GONE);
            wifiRecyclerView.setVisibility(View.VISIBLE);
            nearbyTextView.setVisibility(View.VISIBLE);
            saveTextView.setVisibility(View.VISIBLE);
        } else {
            noWifiLayout.setVisibility(View.VISIBLE);
            wifiRecyclerView.setVisibility(View.GONE);
            saveTextView.setVisibility(View.GONE);
            nearbyTextView.setVisibility(View.GONE);
        }
    }

    private void showWifiList() {
        noWifiLayout.setVisibility(View.GONE);
        nearbyTextView.setVisibility(View.VISIBLE);
        wifiRecyclerView.setVisibility(View.VISIBLE);
        saveTextView.setVisibility(View.VISIBLE);
    }

    private void startWifiScan() {
        final WifiManager wifiManager =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // During pull-to-refresh the flag is already true and the refresh spinner shows
            // progress, so the full loading view is shown only for scans that were not started by
            // a refresh gesture.
            if (WifiUtils.isWifiConnected(this) && !scanning) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (wifiManager != null) {
                // From Android 10 (API 29) apps can no longer switch Wi-Fi on, so the call is only
                // attempted on older releases.
                if (!wifiManager.isWifiEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    wifiManager.setWifiEnabled(true);
                }
                if (WifiUtils.canReadScanResults()) {
                    // Read the current results directly, otherwise trigger a new scan
                    scanResults = wifiManager.getScanResults();
                    uploadScanResults();
                } else {
                    // Results of this scan are not read here. They arrive later through
                    // onScanResultsUpdated, which uploads them.
                    wifiManager.startScan();
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, so a visible loading view is not hidden here.
            Logger2.getLogger().error(TAG, Log.getStackTraceString(e));
        }
    }

    private void checkPermissionAndScan() {
        messageTextView.setVisibility(View.GONE);
        // Runtime location permission exists only from Android 6 (API 23); older devices scan
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Location services are checked before the permission, so with both missing the user
            // first sees the hint to turn on location.
            if (!WifiUtils.isLocationEnabled(this)) {
                showLocationError(true);
            } else if (!permissionHelper.isGranted(
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationError(false);
            } else {
                startWifiScan();
            }
        } else {
            startWifiScan();
        }
    }

    private void initListener() {
        NetworkWatcher.getInstance().addListener(getLocalClassName(), statusListener).attach(this);
        registerNetworkReceiver();
        observeViewModel();
        refreshLayout.setOnRefreshListener(() -> {
            // A second pull while a scan is running is ignored. scanning is reset in
            // updateWifiList or showLocationError.
            if (scanning) {
                return;
            }
            refreshLayout.setRefreshing(true);
            scanning = true;
            checkPermissionAndScan();
        });
        saveTextView.setOnClickListener(v -> {
            // Nothing is sent when no rows are selected or the JSON comes out empty.
            if (!CollectionUtils.isEmpty(selectedMacList)) {
                String macStr = getSelectedMacJson();
                if (!StringUtils3.isEmpty(macStr)) {
                    uploadWifiJson(macStr);
                }
            }
        });

        wifiAdapter.setListener(new WiFiAdapter.OnWiFiClickListener() {
            @Override
            public void onWiFiClick(int position) {
                WiFiBean bean = wifiList.get(position);
                // Unselected rows are added as a new WiFiMacBean carrying the row's MAC and name.
                // Selected rows are removed by matching the MAC string, and then the row's flag is
                // flipped.
                if (!bean.getSelect()) {
                    WiFiMacBean bean1 = new WiFiMacBean();
                    bean1.setMac(bean.getWifiMacAddress());
                    bean1.setWifi(bean.getWifiName());
                    addSelectedMac(bean1);
                    wifiList.get(position).setSelect(true);
                } else {
                    removeSelectedMac(bean);
                    wifiList.get(position).setSelect(false);
                }
                wifiAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showLocationError(boolean gpsStatus) {
        /*** Show a tappable hint when location is off or the permission is missing. ***/
        wifiRecyclerView.setVisibility(View.INVISIBLE);
        messageTextView.setVisibility(View.VISIBLE);
        // Clears the refresh state here, because no list result will follow to reset it.
        scanning = false;
        refreshLayout.setRefreshing(false);
        String locationMessage = getString(gpsStatus ?
                R.string.open_gps_tips : R.string.phone_location_permission);
        SpannableString messageSpannable = new SpannableString(locationMessage);
        if (gpsStatus) {
            String gpsOpt = getString(R.string.open_gps_tips_prefix);
            // The span runs from the prefix length to the end of the message, so the message must
            // begin with the prefix text. For example, a prefix of 4 characters in a 12-character
            // message colors and links characters 4 through 11.
            messageSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.elnoren_blue)),
                    gpsOpt.length(), locationMessage.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    openLocationSettingsFor(AddAttendanceWiFiActivity.this);
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Keeps the link text free of an underline; only the color marks it.
                    ds.setUnderlineText(false);
                }
            };
            messageSpannable.setSpan(clickableSpan, gpsOpt.length(), locationMessage.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            messageTextView.setText(messageSpannable);
        } else {
            // Same span layout as the location-services branch, but this link reopens the
            // permission request instead.
            String localPre = getString(R.string.phone_location_permission_prefix);
            messageSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.elnoren_blue)),
                    localPre.length(), locationMessage.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    requestLocationPermissionFor(AddAttendanceWiFiActivity.this);
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            messageSpannable.setSpan(clickableSpan, localPre.length(), locationMessage.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            messageTextView.setText(messageSpannable);
        }
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void toggleListView(boolean listVisible) {
        if (listVisible) {
            showWifiList();
        } else {
            //用户所处的网络非Wifi
            showNoWifiLayout();
        }
    }

    @Override
    public void onWifiDisabled() {
        super.onWifiDisabled();
        // Switches to the no-Wi-Fi layout; scan state and the current list are left as they are.
        toggleListView(false);
    }

    @Override
    public void onScanResultsUpdated(boolean result) {
        // The result flag is not read. The results are fetched again through WifiUtils and
        // uploaded even when they are empty.
        super.onScanResultsUpdated(result);
        List<ScanResult> results = WifiUtils.getScanResults(getApplicationContext());
        if (!CollectionUtils.isEmpty(results)) {
            this.scanResults.clear();
            this.scanResults.addAll(results);
        }
        uploadScanResults();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddAttendanceWiFiActivity.class.getName());
        // initViews must run before initListener, because the listeners use the views, adapter and
        // view model. requestLocationPermission comes last and triggers the first scan.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setttings);
        initViews();
        initListener();
        requestLocationPermission();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed under the same getLocalClassName key used when the listener was added in
        // initListener.
        NetworkWatcher.getInstance().removeListener(getLocalClassName());
        disposables.dispose();
    }

    @Override
    public void onConnectivityChanged() {
        super.onConnectivityChanged();
        // Defers to checkWifiAndScan, which may rescan or show the no-Wi-Fi layout.
        checkWifiAndScan();
    }

    @Override
    public void onNetworkDisconnected() {
        super.onNetworkDisconnected();
        toggleListView(false);
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        toggleListView(true);
    }

    private void handleWifiListResult(Resource2<WiFiListBeanResponse> response) {
        // The list is cleared before refilling. This method is reached only for successful
        // results, whose data is read without further null checks.
        wifiList.clear();
        if (response.isSuccess() && response.data != null) {
            List<WiFiBean> list = response.data.getData().getWifiList();
            wifiList.addAll(list);
        }
        updateWifiList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes key events straight to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes at most the first matching MAC. That is enough, because addSelectedMac prevents
     * duplicates.
     */
    private void removeSelectedMac(WiFiBean bean) {
        if (CollectionUtils.isEmpty(selectedMacList)) {
            return;
        }
        for (int i = 0; i < selectedMacList.size(); i++) {
            if (bean.getWifiMacAddressString().equalsIgnoreCase(selectedMacList.get(i).getWifiMacAddressString())) {
                selectedMacList.remove(i);
                break;
            }
        }
    }

    private void handleAddResult(Resource2<WiFiBaseResponse> response) {
        // On success, rows whose MAC matches a selected MAC, ignoring case, are collected. Because
        // selected MACs are unique, each row is added at most once. Those rows are passed to
        // WifiUtils.removeWifis, a broadcast is sent when that returns true, the rows are dropped
        // from the list and the selection is cleared.
        if (response.data != null && (response.data).isSuccess()) {
            if (!CollectionUtils.isEmpty(selectedMacList)) {
                List<WiFiBean> list = new ArrayList<>();
                for (int i = 0; i < wifiList.size(); i++) {
                    for (int j = 0; j < selectedMacList.size(); j++) {
                        if (wifiList.get(i).getWifiMacAddressString().equalsIgnoreCase(selectedMacList.get(j).getWifiMacAddressString())) {
                            list.add(wifiList.get(i));
                        }
                    }
                }
                if (WifiUtils.removeWifis(this, list)) {
                    sendStateChangeBroadcast();
                }
                if (!CollectionUtils.isEmpty(list)) {
                    wifiList.removeAll(list);
                }
                selectedMacList.clear();
            }
            wifiAdapter.notifyDataSetChanged();
            ToastUtils2.showToast(this, getString(R.string.schedule_add_success));
        } else {
            ToastUtils2.showToast(this, getString(R.string.wifi_add_failed));
        }
        // Hidden on both outcomes to end the state started in uploadWifiJson.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Compares MACs ignoring case, so "AA:BB" and "aa:bb" count as one entry and the second is not
     * added.
     */
    private void addSelectedMac(WiFiMacBean bean) {
        boolean isExist = false;
        for (WiFiMacBean wiFiMacBean : selectedMacList) {
            if (wiFiMacBean.getWifiMacAddressString().equalsIgnoreCase(bean.getWifiMacAddressString())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            selectedMacList.add(bean);
        }
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the superclass call with tracing start and end hooks and
        // adds no other behavior.
        NBSAppInstrumentation.activityRestartBeginIns(AddAttendanceWiFiActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddAttendanceWiFiActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddAttendanceWiFiActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddAttendanceWiFiActivity.class.getName());
        super.onStop();
    }
}

/*
 * Shows the punch screen's network and location state and gates punch attempts on it. The current
 * state is kept as a PunchNetWorkStatus ordinal in networkStatus. showStatus maps that state onto
 * the PunchOperationPanel buttons and then calls updateStateView, which rebuilds a tip label and a
 * refresh button inside stateLayout. requestLocation registers locationListener with the
 * PunchLocationHelper singleton; each result is stored in bdLocation and passed to
 * updateLocationText, which submits a punch through PunchViewModel. The view must live in an
 * Activity, because it casts its context to post work to the UI thread. setFragment,
 * setPunchViewModel and setupPunchOperationPanel must be called before any status, location or
 * click path runs, since those paths use these references directly.
 */
package com.elnoren.mobile.office.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.WiFiLocationMapActivity;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.book.util.ClickUtils;
import app.base2.util.StringUtils2;
import app.punch.quick.PunchDialogHelper;
import app.punch.quick.WifiUtils;
import app.punch.quick.ObjectUtils;
import app.punch.quick.PunchLocationHelper;

/**
 * 打卡状态视图
 */
@NBSInstrumented
public class PunchStateLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Request codes used when openWifiMap and openLocationSettings start activities through
     * fragment, so the results are delivered to that fragment.
     */
    public static final int REQUEST_CODE_WIFI_MAP = 100;
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 101;

    /**
     * Ids given to the two TextViews that showStateView creates; onClick matches VIEW_ID_REFRESH
     * to tell when the button was tapped.
     */
    public static final int VIEW_ID_REFRESH = 102;
    public static final int VIEW_ID_STATE_TEXT = 103;

    /**
     * The only attendanceMode value for which isAttendanceMode returns true.
     */
    public static final int STATUS_ATTENDANCE_WIFI_TYPE = 1;

    /**
     * Statuses are stored and compared as ordinal() ints in networkStatus, and showStatus takes
     * that int. Within this class, RANGE_RESTRICTION_CLOSE is set only by showStatus itself.
     */
    public enum PunchNetWorkStatus {
        ATTENDANCE_WIFI, NON_ATTENDANCE_WIFI, MOBILE_PUNCH, NON_MOBILE_PUNCH, NO_NETWORK, NOT_OPEN_GPS,
        RANGE_RESTRICTION_CLOSE
    }

    /**
     * Compared with STATUS_ATTENDANCE_WIFI_TYPE in isAttendanceMode.
     */
    public int attendanceMode;
    /**
     * Last location delivered by locationListener; a fallback result sets it to null.
     */
    public BDLocation bdLocation;
    /**
     * When non-null, hasLocation returns true and updateStateView puts the POI name in the title
     * instead of the address of bdLocation.
     */
    public PoiInfo poiInfo;
    /**
     * Container whose children showStateView removes and rebuilds on each call.
     */
    public RelativeLayout stateLayout;
    /**
     * Used to start the Wi-Fi map and location-settings screens for a result; it is null until
     * setFragment is called.
     */
    public Fragment fragment;
    public PunchOperationPanel operationPanel;
    public PunchViewModel punchViewModel;

    /**
     * Holds -1 when no slot is chosen; setUpdatePunchPosition keeps updatePunchPositionSet in step
     * with it.
     */
    public int updatePunchPosition;
    public boolean updatePunchPositionSet;

    /**
     * Set to true in getLocation only while on mobile data. It is cleared by updateLocationText,
     * stopLocating, or setPoiInfo with a non-null POI. While it is true, canPunch refuses.
     */
    public boolean locating;
    /**
     * canPunch refuses until this becomes true, which is normally done through
     * onPunchRecordListLoaded.
     */
    public boolean punchRecordListLoaded;

    /**
     * Starts as NO_NETWORK until updateStatusByType, showStatus or refreshLocation assigns a
     * status.
     */
    public int networkStatus = PunchNetWorkStatus.NO_NETWORK.ordinal();
    /**
     * showStatus tests only the value 1: in that mode, a non-effective Wi-Fi or mobile status
     * becomes range-restricted unless pendingPunch is set.
     */
    public int mode;
    /**
     * Set by requestLocation while on Wi-Fi and cleared by updateStatusByType. It keeps showStatus
     * in mode 1 from downgrading the status to range-restricted.
     */
    public boolean pendingPunch;

    /**
     * Registered by getLocation and removed by unregisterLocationListener. Both result paths end
     * in updateLocationText, so every delivery may submit a punch.
     */
    public PunchLocationHelper.LocationCallback locationListener = new PunchLocationHelper.LocationCallback() {
        @Override
        public void onFallbackLocation(BDLocation bdLocation) {
            // Drops any earlier location, so updateLocationText sees a null bdLocation; on mobile
            // data this shows the location-failed tip.
            setBdLocation(null).updateLocationText();
        }

        @Override
        public void onLocationUpdate(BDLocation bdLocation) {
            setBdLocation(bdLocation).updateLocationText();
        }

        @Override
        public boolean isDone() {
            // Never reports done, so the helper keeps delivering results until
            // unregisterLocationListener clears the callback.
            return false;
        }
    };

    public PunchStateLayout(Context context) {
        this(context, null);
    }

    public PunchStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated exactly once per instance.
     */
    public PunchStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates into this view. The layout must contain stateViewLayout, because showStateView
        // depends on stateLayout.
        inflate(getContext(), R.layout.view_punch_state_layout, this);
        stateLayout = (RelativeLayout) findViewById(R.id.stateViewLayout);
    }

    /**
     * The checks run in order, and the first one that fails shows its tip and returns false, so
     * the order decides which message the user sees. For example, on mobile data with no POI, no
     * valid location and locating false, only the last check fails and punch_location_failed is
     * shown.
     */
    public boolean canPunch() {
        if (ClickUtils.isFastClick(500L)) {
            PunchDialogHelper.getInstance().showTip(getContext(), getResources().getString(R.string.no_repeat_click));
            return false;
        }
        if (!isPunchRecordListLoaded()) {
            PunchDialogHelper.getInstance().showTip(getContext(), getResources().getString(R.string.not_loaded));
            return false;
        }
        // Global WifiUtils state, shared with the automatic punch flow.
        if (WifiUtils.autoPunching) {
            PunchDialogHelper.getInstance().showTip(getContext(), getResources().getString(R.string.auto_punching));
            return false;
        }
        if (!WifiUtils.canPunchAgain()) {
            PunchDialogHelper.getInstance().showTip(getContext(), getResources().getString(R.string.no_repeat_punch));
            return false;
        }
        // 判断管控范围
        if (isRangeRestricted()) {
            PunchDialogHelper.getInstance().showTip(getContext(), getResources().getString(R.string.not_enter_attendance_range1));
            return false;
        }
        if (isGpsClosed()) {
            PunchDialogHelper.getInstance().showTip(getContext(), getResources().getString(R.string.permission_open_gps));
            return false;
        }
        if (isLocating()) {
            PunchDialogHelper.getInstance().showTip(getContext(), getResources().getString(R.string.get_location));
            return false;
        }
        // On Wi-Fi a missing location does not block the punch; only a mobile connection requires
        // one.
        if (!hasLocation() && WifiUtils.isMobileConnected(getContext())) {
            PunchDialogHelper.getInstance().showTip(getContext(), getResources().getString(R.string.punch_location_failed));
            return false;
        }
        return true;
    }

    /**
     * Type codes 1 to 4 map to the first four statuses. Any other code falls back to the live
     * connection: Wi-Fi gives NON_ATTENDANCE_WIFI, mobile data gives NON_MOBILE_PUNCH, and no
     * connection gives NO_NETWORK. For example, code 0 on mobile data yields NON_MOBILE_PUNCH.
     */
    public void updateStatusByType(int status) {
        switch (status) {
            case 1:
                networkStatus = PunchNetWorkStatus.ATTENDANCE_WIFI.ordinal();
                break;
            case 2:
                networkStatus = PunchNetWorkStatus.NON_ATTENDANCE_WIFI.ordinal();
                break;
            case 3:
                networkStatus = PunchNetWorkStatus.MOBILE_PUNCH.ordinal();
                break;
            case 4:
                networkStatus = PunchNetWorkStatus.NON_MOBILE_PUNCH.ordinal();
                break;
            default:
                if (WifiUtils.isWifiConnected(getContext())) {
                    networkStatus = PunchNetWorkStatus.NON_ATTENDANCE_WIFI.ordinal();
                } else {
                    if (WifiUtils.isMobileConnected(getContext())) {
                        networkStatus = PunchNetWorkStatus.NON_MOBILE_PUNCH.ordinal();
                    } else {
                        networkStatus = PunchNetWorkStatus.NO_NETWORK.ordinal();
                    }
                }
                break;
        }
        // Cleared before showStatus, so in mode 1 a non-effective status is turned into
        // RANGE_RESTRICTION_CLOSE instead of enabling the yellow button.
        pendingPunch = false;
        showStatus(networkStatus);
    }

    /**
     * networkStatus is assigned inside the posted runnable. When this is called off the UI thread,
     * reads made right after the call may still see the old status.
     */
    public void showStatus(int status) {
        ((Activity) getContext()).runOnUiThread(() -> {
            networkStatus = status;
            if (isAttendanceWifi() || isMobilePunch()) {
                // The show flag is true for attendance Wi-Fi and false for a mobile punch.
                operationPanel.setShowFlag(isAttendanceWifi()).enableBluePunch();
            } else if (isNonAttendanceWifi() || isNonMobilePunch()) {
                //判断当连接上无效范围wifi时，如果开关开
                if (!pendingPunch && mode == 1) {
                    // Replaces the requested status, so isRangeRestricted becomes true and
                    // canPunch refuses with not_enter_attendance_range1.
                    networkStatus = PunchNetWorkStatus.RANGE_RESTRICTION_CLOSE.ordinal();
                    operationPanel.resetButtons();
                } else {
                    operationPanel.setShowFlag(isNonAttendanceWifi()).enableYellowPunch();
                }
            } else {
                operationPanel.resetButtons();
            }
            WiFiBean wifiBean = WifiUtils.getConnectedWifi(getContext());
            // The refresh button is visible only for the two mobile statuses and for GPS closed;
            // for every other status it is GONE.
            int visibility = (isMobilePunch() || isNonMobilePunch() || isGpsClosed()) ? View.VISIBLE : View.GONE;
            updateStateView(visibility, wifiBean, poiInfo, bdLocation);
        });
    }

    public boolean hasLocation() {
        // Either a chosen POI or a valid location counts as having a location.
        return this.poiInfo != null || WifiUtils.isLocationValid(bdLocation);
    }

    /**
     * Without a network no location is requested; only the NO_NETWORK status is shown.
     */
    public void refreshLocation() {
        if (StringUtils2.isNetworkAvailable(getContext())) {
            requestLocation();
        } else {
            showStatus(PunchNetWorkStatus.NO_NETWORK.ordinal());
        }
    }

    /**
     * Only the value 1 changes behaviour, in showStatus.
     */
    public PunchStateLayout setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * 是否需要查询poi信息
     */
    public boolean needsPoiSearch() {
        return poiInfo == null && !isAttendanceWifi();
    }

    public boolean isLocating() {
        return locating;
    }

    public boolean isMobilePunch() {
        return networkStatus == PunchNetWorkStatus.MOBILE_PUNCH.ordinal();
    }

    public boolean isNoNetwork() {
        return networkStatus == PunchNetWorkStatus.NO_NETWORK.ordinal();
    }

    public boolean isNonAttendanceWifi() {
        return networkStatus == PunchNetWorkStatus.NON_ATTENDANCE_WIFI.ordinal();
    }

    public boolean isAttendanceWifi() {
        return networkStatus == PunchNetWorkStatus.ATTENDANCE_WIFI.ordinal();
    }

    public boolean isNonMobilePunch() {
        return networkStatus == PunchNetWorkStatus.NON_MOBILE_PUNCH.ordinal();
    }

    public boolean isGpsClosed() {
        return networkStatus == PunchNetWorkStatus.NOT_OPEN_GPS.ordinal();
    }

    public BDLocation getBDLocation() {
        return bdLocation;
    }

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public boolean isAttendanceMode() {
        return attendanceMode == STATUS_ATTENDANCE_WIFI_TYPE;
    }

    public boolean isPunchRecordListLoaded() {
        return punchRecordListLoaded;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The refresh button is the only view given this listener here. With GPS closed it opens
        // the system location settings; otherwise it opens the Wi-Fi map screen. Both paths
        // require fragment to be set.
        if (v.getId() == VIEW_ID_REFRESH) {
            if (isGpsClosed()) {
                openLocationSettings();
            } else {
                openWifiMap();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    // 管控范围关闭
    public boolean isRangeRestricted() {
        return networkStatus == PunchNetWorkStatus.RANGE_RESTRICTION_CLOSE.ordinal();
    }

    public int getUpdatePunchPosition() {
        return updatePunchPosition;
    }

    public boolean isUpdatePunchPositionSet() {
        return updatePunchPositionSet;
    }

    /**
     * Needs a live Wi-Fi connection and also a Wi-Fi status; for example, ATTENDANCE_WIFI after
     * Wi-Fi has dropped returns false.
     */
    public boolean isWifiPunchAvailable() {
        return WifiUtils.isWifiConnected(getContext()) &&
                (networkStatus == PunchNetWorkStatus.ATTENDANCE_WIFI.ordinal() ||
                        networkStatus == PunchNetWorkStatus.NON_ATTENDANCE_WIFI.ordinal());
    }

    /**
     * 在请求到签到列表后调用
     */
    public void setPunchRecordListLoaded(boolean punchRecordListLoaded) {
        this.punchRecordListLoaded = punchRecordListLoaded;
    }

    public void setUpdatePunchPosition(int updatePunchPosition) {
        this.updatePunchPosition = updatePunchPosition;
        // -1 is the sentinel for no slot, so passing it clears the flag.
        this.updatePunchPositionSet = updatePunchPosition != -1;
    }

    public void setupPunchOperationPanel(PunchOperationPanel operationPanel) {
        this.operationPanel = operationPanel;
    }

    /**
     * On mobile data, an invalid location resets the buttons and shows the failure tip. A valid
     * location submits a punch with an empty Wi-Fi MAC and shows the address with the not-in-range
     * tip. On any other connection the punch is submitted with the MAC of the connected Wi-Fi.
     */
    public void updateLocationText() {
        ((Activity) getContext()).runOnUiThread(() -> {
            if (WifiUtils.isMobileConnected(getContext())) {
                if (!WifiUtils.isLocationValid(bdLocation)) {
                    operationPanel.resetButtons();
                    showStateView(getResources().getString(R.string.punch_location_failed), null, View.VISIBLE, R.drawable.warning_icon);
                } else {
                    punchViewModel.submitWifiPunch(WifiUtils.getPunchLocation(getBDLocation()), "");
                    showStateView(String.format(getResources().getString(R.string.not_enter_attendance_range), WifiUtils.getAddress(getBDLocation(), getContext())), null, View.VISIBLE, R.drawable.warning_icon);
                }
            } else {
                punchViewModel.submitWifiPunch(WifiUtils.getPunchLocation(getBDLocation()), WifiUtils.getConnectedWifi(getContext()).getWifiMacAddress());
            }
            // Runs after either branch, which ends the getting-location block in canPunch.
            locating = false;
        });
    }

    /**
     * 请求定位
     */
    public void requestLocation() {
        ((Activity) getContext()).runOnUiThread(() -> {
            // With GPS closed, the method shows that status and returns before getLocation, so no
            // location request starts.
            if (WifiUtils.isGpsClosed(getContext())) {
                showStatus(PunchNetWorkStatus.NOT_OPEN_GPS.ordinal());
                return;
            } else {
                // Off Wi-Fi, a getting-location tip is shown until a result arrives. On Wi-Fi,
                // pendingPunch is set first so that showStatus in mode 1 keeps the yellow button.
                if (!WifiUtils.isWifiConnected(getContext())) {
                    showStateView(getResources().getString(R.string.get_location), null, View.VISIBLE, R.drawable.warning_icon);
                } else {
                    pendingPunch = true;
                    showStatus(PunchNetWorkStatus.NON_ATTENDANCE_WIFI.ordinal());
                }
            }
            // Location is requested both on Wi-Fi and off it; only the GPS-closed branch skips
            // this call.
            getLocation();
        });
    }

    /**
     * The callback is cleared before stopping, so results already on their way no longer reach
     * this view.
     */
    public void unregisterLocationListener() {
        PunchLocationHelper.getInstance(getContext().getApplicationContext()).setCallback(null);
        PunchLocationHelper.getInstance(getContext().getApplicationContext()).stop();
    }

    /**
     * locating is raised only on mobile data, so on Wi-Fi canPunch does not wait for a result.
     */
    private void getLocation() {
        if (WifiUtils.isMobileConnected(getContext())) {
            locating = true;
        }
        // The helper is a singleton on the application context; setting the callback replaces
        // whichever listener was registered before.
        PunchLocationHelper.getInstance(getContext().getApplicationContext()).setCallback(locationListener);
        PunchLocationHelper.getInstance(getContext().getApplicationContext()).start();
    }

    public void stopLocating() {
        if (locating) {
            locating = false;
        }
    }

    /**
     * Ends a punch attempt: a slot chosen for punching again is no longer chosen.
     */
    public void resetPunchState() {
        setUpdatePunchPosition(-1);
    }

    /**
     * Marks the record list as loaded and clears any chosen slot in one step.
     */
    public void onPunchRecordListLoaded() {
        setPunchRecordListLoaded(true);
        setUpdatePunchPosition(-1);
    }

    public void openWifiMap() {
        Intent intent = new Intent(getContext(), WiFiLocationMapActivity.class);
        fragment.startActivityForResult(intent, REQUEST_CODE_WIFI_MAP);
    }

    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        fragment.startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    public PunchStateLayout setAttendanceMode(int attendanceMode) {
        this.attendanceMode = attendanceMode;
        return this;
    }

    public PunchStateLayout setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public PunchStateLayout setPunchViewModel(PunchViewModel punchViewModel) {
        this.punchViewModel = punchViewModel;
        return this;
    }

    /**
     * The refresh button is added first, so getChildAt(0) returns it and the tip can be placed
     * LEFT_OF it; removing all children beforehand keeps that index valid. Margins are converted
     * from dp: at density 2.0 the right margin is 30 px and the left margin is 10 px, and the left
     * margin also serves as the icon padding. An empty btnText falls back to the refresh_location
     * label.
     */
    private void showStateView(String text, String btnText, int visibility, int drawable) {
        ((Activity) getContext()).runOnUiThread(() -> {
            if (stateLayout.getChildCount() > 0)
                stateLayout.removeAllViews();
            float dp = getResources().getDisplayMetrics().density;
            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.width = LayoutParams.WRAP_CONTENT;
            layoutParams2.height = LayoutParams.WRAP_CONTENT;
            layoutParams2.addRule(ALIGN_PARENT_RIGHT);
            layoutParams2.addRule(CENTER_VERTICAL);
            layoutParams2.rightMargin = (int) (dp * 15);
            layoutParams2.leftMargin = (int) (dp * 5);
            TextView refresh = new TextView(getContext());
            refresh.setText(TextUtils.isEmpty(btnText) ? getResources().getString(R.string.refresh_location) : btnText);
            refresh.setId(VIEW_ID_REFRESH);
            refresh.setTextSize(15f);
            refresh.setOnClickListener(this);
            refresh.setTextColor(getResources().getColor(R.color.elnoren_blue));
            refresh.setGravity(Gravity.CENTER);
            refresh.setLayoutParams(layoutParams2);
            stateLayout.addView(refresh);
            // The visibility argument applies only to the button; the tip label is always added.
            refresh.setVisibility(visibility);
            LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            View v = stateLayout.getChildAt(0);
            layoutParams1.addRule(CENTER_IN_PARENT);
            layoutParams1.width = LayoutParams.WRAP_CONTENT;
            layoutParams1.height = LayoutParams.WRAP_CONTENT;
            layoutParams1.addRule(LEFT_OF, v.getId());
            TextView tip = new TextView(getContext());
            tip.setText(text);
            tip.setId(VIEW_ID_STATE_TEXT);
            tip.setSingleLine();
            tip.setEllipsize(TextUtils.TruncateAt.END);
            tip.setTextColor(getResources().getColor(R.color.color_666666));
            tip.setGravity(Gravity.CENTER);
            tip.setCompoundDrawablePadding(layoutParams2.leftMargin);
            tip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawable), null, null, null);
            tip.setTextSize(15f);
            tip.setLayoutParams(layoutParams1);
            stateLayout.addView(tip);
        });
    }

    /**
     * Only stores the value; the location callback calls updateLocationText afterwards.
     */
    public PunchStateLayout setBdLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
        return this;
    }

    /**
     * A non-null POI ends the locating state, so canPunch no longer shows the getting-location
     * tip.
     */
    public PunchStateLayout setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
        if (ObjectUtils.isNotNull(this.poiInfo)) {
            stopLocating();
        }
        return this;
    }

    /**
     * Shows the text with the warning icon and a visible button carrying the default refresh
     * label.
     */
    public void showMessage(String title) {
        showStateView(title, null, VISIBLE, R.drawable.warning_icon);
    }

    /**
     * Picks the title, button text and icon from the current status, using the arguments rather
     * than the fields for Wi-Fi, POI and location. For example, MOBILE_PUNCH with a null poiInfo
     * formats have_enter_attendance_range with the address of bdLocation and uses the Wi-Fi
     * location icon. Statuses that leave btnText empty get the refresh label from showStateView.
     */
    public PunchStateLayout updateStateView(int visibility, WiFiBean wiFiBean, PoiInfo poiInfo, BDLocation bdLocation) {
        String title;
        String btnText = "";
        int drawable = R.drawable.warning_icon;
        if (isAttendanceWifi()) {
            drawable = R.drawable.punch_in_wifi;
            title = String.format(getResources().getString(R.string.have_entered_the_wifi_attendance_range), WifiUtils.getWifiName(wiFiBean));
        } else if (isNonAttendanceWifi()) {
            title = getResources().getString(R.string.non_effective_attendance_wifi);
        } else if (isMobilePunch()) {
            drawable = R.drawable.icons_wifi_location;
            btnText = getResources().getString(R.string.refresh_location);
            if (poiInfo == null) {
                title = String.format(getResources().getString(R.string.have_enter_attendance_range), WifiUtils.getAddress(bdLocation, getContext()));
            } else {
                title = String.format(getResources().getString(R.string.have_enter_attendance_range), poiInfo.name);
            }
        } else if (isNonMobilePunch()) {
            btnText = getResources().getString(R.string.refresh_location);
            if (poiInfo == null) {
                title = String.format(getResources().getString(R.string.not_enter_attendance_range), WifiUtils.getAddress(bdLocation, getContext()));
            } else {
                title = String.format(getResources().getString(R.string.not_enter_attendance_range), poiInfo.name);
            }
        } else if (isNoNetwork()) {
            title = getResources().getString(R.string.no_network_connect);
        } else if (isGpsClosed()) {
            title = getResources().getString(R.string.permission_open_gps);
            btnText = getResources().getString(R.string.goto_open);
        } else if (isRangeRestricted()) {
            title = getResources().getString(R.string.not_enter_attendance_range1);
            drawable = R.drawable.icon_circle_close;
        } else {
            // No status matched, so the tip is shown empty.
            title = "";
        }
        showStateView(title, btnText, visibility, drawable);
        return this;
    }

}

/*
 * Runs a one-shot attendance punch with no screen. A caller sets the flow index, a location fix
 * arrives through the location helper callback, and GPS and Wi-Fi state decide which coordinates
 * and MAC go into a signed status query. A qualifying status leads to a punch submission whose
 * outcome is shown as a toast and posted on EventBus. The shared instance is its own
 * LifecycleOwner, so repository LiveData can be observed outside any activity. An ending toast
 * marks that lifecycle DESTROYED, which stops locating and clears the flow index through the
 * lifecycle observer.
 */
package com.elnoren.mobile.office.utils;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.PunchBean;
import com.elnoren.mobile.office.bean.PunchParams;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.study.account.AccountManager;

import app.book.util.SignUtils;
import app.net.Resource2;
import app.util.ThrowingRunnable;
import app.util.TaskRunner;
import app.util2.ToastUtils2;
import app.attendance.PunchResult;
import attendance.statistics.DeptIdProvider;
import app.office.attendance.PunchRepository;
import app.punch.quick.WifiUtils;
import app.punch.quick.ObjectUtils;
import app.punch.quick.PunchLocationHelper;
import app.punch.quick.PunchRecordBuilder;
import app.punch.quick.TimeUtils;
import app.util2.StringUtils3;

import org.greenrobot.eventbus.EventBus;

public class PunchFlowInitialization implements LifecycleOwner {

    /**
     * Created lazily by getInstance and kept once set; later calls return this same object.
     */
    public static PunchFlowInitialization sharedInstance;
    public Context context;
    /**
     * Owner for every LiveData observed here; startLocating replaces it once it is DESTROYED,
     * because LiveData ignores observers added with a destroyed owner.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Index of the punch in the flow; -1 means none is configured and is restored by reset, and
     * buildPunchParams derives duty and sequence from it.
     */
    public int flowType = -1;
    public BDLocation location;
    /**
     * Result code of the last status query: 1 or 3 lets the punch go ahead, and 1 or 2 marks it as
     * a Wi-Fi punch.
     */
    public int status;
    /**
     * Chooses which PunchRecordBuilder method turns the params into a record in submitPunch.
     */
    public boolean isNormalPunch = true;

    public PunchFlowInitialization(Context context) {
        // The application context is stored so the singleton does not hold an activity; only the
        // first caller's context is ever kept.
        this.context = context.getApplicationContext();
        startLifecycle();
    }

    private void startLifecycle() {
        // Starting at RESUMED makes observers registered with this owner active at once instead of
        // waiting on a host screen.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        lifecycleRegistry.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // Reached when a finish method marks the registry DESTROYED, which dispatches
                // ON_DESTROY; the observer detaches itself from the finished registry, then reset
                // stops location updates and sets flowType back to -1.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    reset();
                }
            }
        });
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static PunchFlowInitialization getInstance(Context context) {
        if (ObjectUtils.isNull(sharedInstance)) {
            synchronized (PunchFlowInitialization.class) {
                if (ObjectUtils.isNull(sharedInstance)) {
                    sharedInstance = new PunchFlowInitialization(context);
                }
            }
        }
        return sharedInstance;
    }

    private ASQueryParams buildQueryParams() {
        ASQueryParams params = new ASQueryParams();
        long timeInMillis = System.currentTimeMillis();
        String date = TimeUtils.formatYearMonthDayHour(timeInMillis);
        params.setDateTime(date);
        params.setDeptId(DeptIdProvider.getDeptId());
        // Integer.parseInt throws NumberFormatException if the current account's puid is not a
        // plain decimal number.
        params.setUid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        return params;
    }

    private void startLocating() {
        // A lifecycle finished by an earlier run cannot host new observers, so a fresh registry is
        // created and started RESUMED before the next query is observed.
        if (lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = new LifecycleRegistry(this);
            startLifecycle();
        }
        // The callback is set before start so that the first fix reaches locateAndPunch.
        PunchLocationHelper.getInstance(context).setCallback(locationCallback);
        PunchLocationHelper.getInstance(context).start();
    }

    private boolean isWifiPunch() {
        if (status == 1 || status == 2) return true;
        return false;
    }

    private void punchByFlow() {
        submitPunch(buildPunchParams(flowType));
    }

    private PunchParams buildPunchParams(int flow) {
        PunchParams params = new PunchParams();
        params.setAbnormalPunch(false);
        params.setBdLocation(location);
        params.setUpdatePunchPosition(flow);
        params.setShouldPunchPosition(flow);
        params.setWiFiPunch(isWifiPunch());
        // Even flow indexes give duty 1 and odd ones give duty 2, and seq is one-based: flow 3
        // gives duty 2 and seq 4, while flow 0 gives duty 1 and seq 1.
        params.setDuty(flow % 2 == 0 ? 1 : 2);
        params.setSeq(flow + 1);
        params.setObjectId(null);
        params.setPoiInfo(null);
        params.setRemark(null);
        return params;
    }

    public void stopLocating() {
        PunchLocationHelper.getInstance(context).setCallback(null);
        PunchLocationHelper.getInstance(context).stop();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * The fallback fix and the regular fix both store the location and run the same check, so
     * whichever arrives drives the punch.
     */
    public PunchLocationHelper.LocationCallback locationCallback = new PunchLocationHelper.LocationCallback() {
        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public void onFallbackLocation(BDLocation bdLocation) {
            location = bdLocation;
            locateAndPunch();
        }

        @Override
        public void onLocationUpdate(BDLocation bdLocation) {
            location = bdLocation;
            locateAndPunch();
        }
    };

    public void locateAndPunch() {
        // GPS being off ends the run at once; without Wi-Fi the location itself must be valid, and
        // with Wi-Fi the connected access point's MAC is sent with the coordinates and the fix is
        // not checked.
        if (WifiUtils.isGpsClosed(context)) {// GPS定位服务未开启
            finishWithStatus(R.string.permission_open_gps);
        } else if (!WifiUtils.isWifiConnected(context)) {//Wifi未开启或未连接
            if (!WifiUtils.isLocationValid(location)) {//定位失败
                finishWithStatus(R.string.punch_location_failed);
            } else {//定位成功
                checkPunchStatus(WifiUtils.getLatLngString(location), "");
            }
        } else {//Wifi已开启并且连接！
            checkPunchStatus(WifiUtils.getLatLngString(location),
                    WifiUtils.getConnectedWifi(context).getWifiMacAddress());
        }
    }

    private void finishWithStatus(int stringResId) {
        ToastUtils2.show(context, stringResId);
        // Marking the lifecycle DESTROYED ends the run: LiveData drops the observers bound to this
        // owner, and the lifecycle observer calls reset.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    private void finishWithMessage(String message) {
        ToastUtils2.show(context, message);
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /**
     * Entry point for a run: it stores the flow settings and starts locating, and the punch then
     * follows asynchronously from the location callback.
     */
    public void configureFlow(int flowType, boolean isNormalPunch) {
        this.flowType = flowType;
        this.isNormalPunch = isNormalPunch;
        startLocating();
    }

    public void setFlowType(int flowType) {
        this.flowType = flowType;
        startLocating();
    }

    public void checkPunchStatus(String latLng, String wifiMac) {
        ASQueryParams params = buildQueryParams();
        // The signature input lists bracketed key=value pairs in alphabetical key order, leaves
        // the value empty for a missing latLng or wifiMac, and ends with the salt; without Wi-Fi
        // it reads [datetime=D][deptId=X][latLng=L][sign=officeApp][wifiMac=] followed by the
        // salt.
        StringBuilder sb = new StringBuilder();
        sb.append("[datetime=").append(params.getDateTime()).append("]");
        sb.append("[deptId=").append(params.getDeptId()).append("]");
        sb.append("[latLng=");
        if (!StringUtils3.isEmpty(latLng)) sb.append(latLng);
        sb.append("]");
        sb.append("[sign=officeApp]");
        sb.append("[wifiMac=");
        if (!StringUtils3.isEmpty(wifiMac)) sb.append(wifiMac);
        sb.append("]");
        sb.append(WifiUtils.getSignSalt());
        params.setEnc(SignUtils.sign(sb.toString()));
        LiveData<Resource2<CommonResponse>> punchStatusLiveData =
                PunchRepository.getInstance().getAttendanceStatus(params, wifiMac, latLng);
        punchStatusLiveData.observe(this, new Observer<Resource2<CommonResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CommonResponse> resource) {
                // Loading emissions are skipped so the observer waits for the settled result; it
                // then removes itself so a later emission cannot trigger a second punch.
                if (resource.isLoading()) return;
                if (ObjectUtils.isNotNull(resource.data)) {
                    if (resource.data.isSuccess()) {
                        status = resource.data.getData().getResult();
                        // Only result 1 or 3 goes on to submitPunch.
                        if (status == 1 || status == 3) punchByFlow();
                    }
                }
                punchStatusLiveData.removeObserver(this);
            }
        });
    }

    public void submitPunch(PunchParams params) {
        PunchRecord punchRecord = isNormalPunch ? PunchRecordBuilder.buildPunchRecord(params, context) :
                PunchRecordBuilder.buildPunchRecordWithSeq(params, context);
        LiveData<Resource2<PunchResponse>> submitLiveData =
                PunchRepository.getInstance().submitPunch(punchRecord);
        submitLiveData.observe(this, new Observer<Resource2<PunchResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<PunchResponse> resource) {
                if (resource.isLoading()) return;
                handlePunchResponse(resource.data);
                submitLiveData.removeObserver(this);
            }
        });
    }

    private void handlePunchResponse(final PunchResponse punchResponse) {
        TaskRunner.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                PunchBean punchBean = ObjectUtils.isNotNull(punchResponse) ? punchResponse.getData() : null;
                // Success needs a successful response that carries both a PunchBean and its
                // PunchRecord; the record travels on the posted PunchResult so subscribers receive
                // it.
                if (ObjectUtils.isNotNull(punchResponse) && punchResponse.isSuccess() && ObjectUtils.isNotNull(punchBean)) {
                    PunchRecord punchRecord = punchBean.getPunch();
                    if (ObjectUtils.isNotNull(punchRecord)) {
                        postPunchRecord(true, punchRecord);
                        finishWithMessage("补卡成功");
                    }
                } else if (ObjectUtils.isNotNull(punchBean)) {
                    // A bean on a failed response names the user: the abnormal-punch text is
                    // formatted with uname, and spans make that name dark and bold, while the
                    // toast is given spannableString.toString().
                    String uname = punchBean.getUname();
                    String message = String.format(context.getResources().getString(R.string.punch_abnormal_text_hint), uname);
                    SpannableString spannableString = new SpannableString(message);
                    int start = message.indexOf(uname);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                    spannableString.setSpan(colorSpan, start, start + uname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(boldSpan, start, start + uname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    postPunchResult(false);
                    finishWithMessage(spannableString.toString());
                } else {
                    // A response with no bean, including a null response, gets the generic failure
                    // toast.
                    postPunchResult(false);
                    finishWithMessage("补卡失败");
                }
            }
        });
    }

    /**
     * Failure results carry no record; postPunchRecord is the form used on success.
     */
    private void postPunchResult(boolean success) {
        PunchResult result = new PunchResult(success, null);
        EventBus.getDefault().post(result);
    }

    private void postPunchRecord(boolean success, PunchRecord punchRecord) {
        PunchResult result = new PunchResult(success, punchRecord);
        EventBus.getDefault().post(result);
    }

    /**
     * Called by the ON_DESTROY observer, and public so callers can stop location updates and clear
     * flowType directly.
     */
    public void reset() {
        stopLocating();
        flowType = -1;
    }
}

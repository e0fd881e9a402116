/*
 * Routes a live or replay request to the live screen, the replay screen or a screen cast, and
 * usually finishes itself afterwards. onCreate copies the intent extras into fields and branches
 * on "method". For "live" without liveParamsStr it runs the broadcasting chain: mobile-data
 * warning, voice-live conflict check, real-name check, then protocol acceptance. For "live" with
 * liveParamsStr it queries the stream status from the server. For "replay" it shows the same
 * mobile-data warning, then opens the replay. Dialog callbacks, the status result and the protocol
 * result all re-enter through the fields, so onCreate must fill them before any path starts.
 */
package com.elnoren.mobile.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.live.push.DeviceUtils;
import d.g.w.e1.liveapi.LiveApi;
import app.account.RealNameAuthHelper;
import app.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LaunchLiveActivity extends BaseActivity {
    /**
     * Sentinel passed to handleLiveStatus for any failure to obtain livestatus. It is checked
     * before any server value.
     */
    public static final int STATUS_ERROR = 3856;
    public static final int REQUEST_CODE_ALT = 0xCC82;
    /**
     * Request code for the protocol screen, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_PROTOCOL = 0xFF61;

    /**
     * True when the request comes from a floating player. It skips the mobile-data prompt, the
     * voice-live check and the real-name check, and is forwarded to the next screen.
     */
    public boolean startFromFloatView;
    public LiveParams liveParams;
    public String showInvite;
    public String subTitle;
    public String source;
    public String sourceKey;
    /**
     * Whether this raw extra is empty decides between the new-broadcast path and the
     * existing-stream path, both in onCreate and in openLive.
     */
    public String liveParamsStr;
    public NBSTraceUnit traceUnit;

    /**
     * Final step of the broadcasting chain, reached after the checks or after the protocol screen
     * returns OK.
     */
    private void openLive(){
        if (StringUtils.isEmpty(liveParamsStr)) {
            if (!isProtocolAccepted()) {
                // onActivityResult calls openLive again on RESULT_OK, so the second pass takes the
                // else branch once acceptance has been stored.
                openProtocol();
            } else{
                // Starts a new broadcast, so only the invite and source extras are passed, not
                // liveParams.
                Intent intent = new Intent(this, LiveActivity.class);
                intent.putExtra("showInvite", showInvite);
                intent.putExtra("source", source);
                intent.putExtra("sourceKey", sourceKey);
                startActivity(intent);
                finish();
            }
        } else {
            if (isOwnLive(liveParams)) {
                if (!isProtocolAccepted()) {
                    openProtocol();
                } else{
                    Intent intent = new Intent(this, LiveActivity.class);
                    intent.putExtra("liveParams", liveParams);
                    intent.putExtra("subTitle", subTitle);
                    intent.putExtra("isStartFromFloatView", startFromFloatView);
                    startActivity(intent);
                    finish();
                }
            }  else {
                // 直播投屏
                ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
                // When the cast manager reports state 1, the original pull URL goes to the cast
                // target instead of the player, and the activity is left open.
                if(manager.getState() == 1){
                    manager.startCast(LaunchLiveActivity.this, liveParams.getPullUrl().getOriginalPullUrl(), "", "", "", subTitle);
                    return;
                }
                Intent intent = new Intent(this, LiveActivity.class);
                intent.putExtra("liveParams", liveParams);
                intent.putExtra("subTitle", subTitle);
                intent.putExtra("isStartFromFloatView", startFromFloatView);
                startActivity(intent);
                finish();
            }
        }
    }
    /**
     * On mobile data it shows a non-cancelable dialog: Cancel finishes the activity and Continue
     * goes on to openReplay through the static helper. A floating-window start goes straight to
     * the replay.
     */
    private void confirmReplayOnMobile(final Context context, final LiveParams liveParams, final String subTitle) {
        // 当小窗播放，要继续播放时，不显示此对话框
        if (startFromFloatView) {
            openReplay(context, liveParams, subTitle);
        } else {
            if (StringUtils2.isMobileNetwork(context)) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleResource(R.string.live_tip);
                dialog.setMessage(R.string.not_wifi_tip);
                dialog.setCancelable(false);
                dialog.setCancelButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.setOkButton(R.string.live_go_on,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startReplayFromActivity(LaunchLiveActivity.this, context, liveParams, subTitle);
                    }
                });
                dialog.show();
            } else {
                openReplay(context, liveParams, subTitle);
            }
        }
    }
    /**
     * The listener runs only when certification is confirmed, so openLive is never reached without
     * it.
     */
    private void checkPermissionThenOpen(){
        RealNameAuthHelper.requireCertify(this, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                openLive();
            }
        });
    }
    private void checkLiveConflict(){
        // While a voice live is running, it only shows a toast and stops, leaving the activity
        // open.
        if(DeviceUtils.isVoiceLiving()){
            ToastUtils2.show(this,R.string.vl_is_voice_living);
        }else{
            checkPermissionThenOpen();
        }
    }
    private boolean isProtocolAccepted(){
        SharedPreferences sp = getSharedPreferences("liveProtocol",MODE_PRIVATE);
        // Acceptance is stored per account uid under "status_<uid>" in the "liveProtocol"
        // preferences. A missing key reads as 0, and only the value 1 counts as accepted.
        int status = sp.getInt("status_"+AccountManager.getInstance().getCurrentAccount().getUid(),0);
        if(status == 1){
            return true;
        }else{
            return false;
        }
    }
    private void openProtocol(){
        Intent intent=new Intent(this,LiveProtocolActivity.class);
        startActivityForResult(intent,REQUEST_CODE_PROTOCOL);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored. Any result other than OK, such as backing
        // out, finishes the activity.
        if(requestCode == REQUEST_CODE_PROTOCOL){
            if(resultCode == RESULT_OK){
                openLive();
            }else{
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every exit from onCreate, including the early return below, must end with
        // activityCreateEndIns to close this trace.
        NBSTraceEngine.startTracing(LaunchLiveActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        StatusBarHelper.with(this).setTransparent(false);
        final Intent intent = getIntent();
        final String method = intent.getStringExtra("method");
        // A missing or blank method means there is nothing to launch.
        if (StringUtils.isBlank(method)) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        liveParamsStr = intent.getStringExtra("liveParamsStr");
        liveParams = (LiveParams) intent.getParcelableExtra("liveParams");
        subTitle = intent.getStringExtra("subTitle");
        startFromFloatView = intent.getBooleanExtra("isStartFromFloatView", false);

        showInvite = intent.getStringExtra("showInvite");
        source = intent.getStringExtra("source");
        sourceKey = intent.getStringExtra("sourceKey");

        // The extras are read before this branch because the callbacks it starts read the fields,
        // not the intent.
        if (StringUtils.isSame(method, "live")) {
            if (StringUtils.isEmpty(liveParamsStr)) {
                openInviteLive(this, showInvite, source, sourceKey);
            } else {
                openLiveWithUrl(this, liveParamsStr, liveParams, subTitle);
            }
        } else if (StringUtils.isSame(method, "replay")) {
            confirmReplayOnMobile(this, liveParams, subTitle);
        } else {
            finish();
        }

        // Tapping the background container closes the launcher.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Goes straight to the server status query. The choice between play, replay and cast is made
     * in handleLiveStatus.
     */
    private void startLiveWithUrl(final Context context, final String url, final LiveParams liveParams, final String subTitle) {
        queryLiveStatus(context, liveParams, subTitle);
    }
    /**
     * Same mobile-data prompt as the replay path. Continue resumes through
     * startLiveWithUrlFromActivity, and a floating-window start skips the prompt.
     */
    public void openLiveWithUrl(final Context context, final String url, final LiveParams liveParams, final String subTitle) {
        if (startFromFloatView) {
            startLiveWithUrl(context, url, liveParams, subTitle);
        } else {
            if (StringUtils2.isMobileNetwork(context)) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleResource(R.string.live_tip);
                dialog.setMessage(R.string.not_wifi_tip);
                dialog.setCancelable(false);
                dialog.setCancelButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.setOkButton(R.string.live_go_on,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startLiveWithUrlFromActivity(LaunchLiveActivity.this, context, url, liveParams, subTitle);
                    }
                });
                dialog.show();
            } else {
                startLiveWithUrl(context, url, liveParams, subTitle);
            }
        }
    }
    /**
     * Fetches the stream's status by stream name and vdoid and observes the result with context as
     * the LifecycleOwner, so context must be a lifecycle-aware activity.
     */
    private void queryLiveStatus(final Context context, final LiveParams liveParams, final String subTitle){
        ApiClient apiClient=ApiClient.forUrl("https://live.service.example/");
        final LiveApi api=apiClient.create(LiveApi.class);
        LiveData<Resource2<String>> liveData= api.getLiveStatusByStream(liveParams.getStreamName(),liveParams.getVdoid());
        liveData.observe((LifecycleOwner)context,resource ->{
            // Null and loading resources are skipped. A success with a null payload also does
            // nothing, so no toast appears.
            if(resource == null){
                return;
            }else{
                if(resource.isSuccess()){
                    if(resource.payload != null){
                        try {
                            // The payload is JSON text whose "livestatus" is read as a string. For
                            // example, {"livestatus":"4"} parses to 4 and leads to the replay,
                            // while a missing key reads as "" and becomes STATUS_ERROR.
                            JSONObject json=new JSONObject(resource.payload);
                            String livestatusStr=json.optString("livestatus");
                            if(!StringUtils.isEmpty(livestatusStr)){
                                // A non-numeric livestatus throws NumberFormatException, which the
                                // catch below also handles.
                                int livestatus=Integer.parseInt(livestatusStr);
                                handleLiveStatus(context,liveParams,subTitle,livestatus);
                            }else{
                                handleLiveStatus(context,liveParams,subTitle,STATUS_ERROR);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            handleLiveStatus(context,liveParams,subTitle,STATUS_ERROR);
                            e.printStackTrace();
                        }
                    }
                }else if(resource.isError()){
                    // A request error is reported the same way as an unreadable status.
                    handleLiveStatus(context,liveParams,subTitle,STATUS_ERROR);
                }
            }
        });
    }
    /**
     * Maps the status to an action: the sentinel shows an error toast, 4 opens the replay, and any
     * other value is treated as a live stream.
     */
    private void handleLiveStatus(final Context context, final LiveParams liveParams, final String subTitle,int livestatus){
        if (livestatus == STATUS_ERROR) {
            // The activity stays open after this toast.
            ToastUtils2.show(context, R.string.live_status_error);
        }else if (livestatus == 4) {
            openReplay(context, liveParams, subTitle);
        } else{
            // Reads the field rather than the parameter. The callers pass the field's value, so
            // both refer to the same stream.
            if (isOwnLive(this.liveParams)) {
                // 本人开播
                // 检测是否在语音直播
                if(!startFromFloatView && DeviceUtils.isVoiceLiving()){
                    ToastUtils2.show(this,R.string.vl_is_living);
                    return;
                }

                // A floating-window continuation skips the real-name check.
                if(startFromFloatView){
                    openLive();
                }else {
                    checkPermissionThenOpen();
                }
            }  else {
                // 直播投屏
                ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
                if(manager.getState() == 1){
                    // Unlike openLive, which uses the original pull URL, this path casts the RTMP
                    // pull URL. The activity is left open.
                    manager.startCast(LaunchLiveActivity.this, LaunchLiveActivity.this.liveParams.getPullUrl().getRtmpPullUrl(), "", "", "", LaunchLiveActivity.this.subTitle);
                    return;
                }
                Intent intent = new Intent(context, LiveActivity.class);
                intent.putExtra("liveParams", liveParams);
                intent.putExtra("subTitle", subTitle);
                intent.putExtra("isStartFromFloatView", startFromFloatView);
                startActivity(intent);
                finish();
            }
        }
    }
    /**
     * Needs an m3u8 download URL. Without one it shows a toast and closes the activity.
     */
    private void openReplay(final Context context, final LiveParams liveParams, final String subTitle) {
        if (liveParams == null
                || liveParams.getDownUrl() == null
                || StringUtils.isEmpty(liveParams.getDownUrl().getM3u8Url())) {
            ToastUtils2.showText(context, context.getResources().getString(R.string.live_no_address));
            finish();
            return;
        }
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        // When the cast manager reports state 1, the m3u8 URL is cast instead of opening
        // ReplayActivity, and the activity stays open.
        if(manager.getState() == 1){
            // 投屏
            manager.startCast(context, liveParams.getDownUrl().getM3u8Url(), "", "", "", subTitle);
            return;
        }
        Intent intent = new Intent(context, ReplayActivity.class);
        intent.putExtra("liveParams", liveParams);
        intent.putExtra("subTitle", subTitle);
        intent.putExtra("isStartFromFloatView", startFromFloatView);
        startActivity(intent);
        finish();
    }
    /**
     * A null liveParams counts as someone else's stream.
     */
    private boolean isOwnLive(LiveParams liveParams) {
        if (liveParams == null) {
            return false;
        }

        // Concatenating with "" turns the puid into text so it can be compared with the current
        // account's puid.
        return StringUtils.isSame("" + liveParams.getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
    }
    /**
     * Stores the extras in the fields, because openLive reads them after the dialog, real-name and
     * protocol callbacks have run.
     */
    private void openInviteLive(final Context context, final String showInvite, final String source, final String sourceKey){
        this.showInvite = showInvite;
        this.source = source;
        this.sourceKey = sourceKey;
        // On mobile data the user must confirm first. Cancel finishes the activity, and Continue
        // runs the voice-live check.
        if (StringUtils2.isMobileNetwork(context)) {
            // 当前是流量网络
            CustomerDialog dialog = new CustomerDialog(context);
            dialog.setTitleResource(R.string.live_tip);
            dialog.setMessage(R.string.not_wifi_tip);
            dialog.setCancelable(false);
            dialog.setCancelButton(R.string.cancel,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setOkButton(R.string.live_go_on,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkLiveConflict();
                }
            });
            dialog.show();
        } else {
            checkLiveConflict();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // This and the following lifecycle overrides only wrap the super calls with tracing hooks.
        NBSAppInstrumentation.activityRestartBeginIns(LaunchLiveActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LaunchLiveActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(LaunchLiveActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LaunchLiveActivity.class.getName());
        super.onStop();
    }

    /**
     * Static helpers that let dialog listeners call back into the instance. Each one forwards
     * directly to the matching private method.
     */
    public static void startLiveWithUrlFromActivity(LaunchLiveActivity activity, Context context, String url, LiveParams liveParams, String subTitle) {
        activity.startLiveWithUrl(context, url, liveParams, subTitle);
    }

    public static void startReplayFromActivity(LaunchLiveActivity activity, final Context context, final LiveParams liveParams, String subTitle) {
        activity.openReplay(context, liveParams, subTitle);
    }

    /**
     * Runs the voice-live check, then the real-name and protocol chain, on the given activity.
     */
    public static void continueAfterWifiWarning(LaunchLiveActivity activity) {
        activity.checkLiveConflict();
    }
    /**
     * Skips all checks and runs openLive directly, so callers must have completed them already.
     */
    public static void openLiveAfterPermission(LaunchLiveActivity activity) {
        activity.openLive();
    }
}

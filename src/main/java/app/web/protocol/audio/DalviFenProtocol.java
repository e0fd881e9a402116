/*
 * Handles CLIENT_CONTROL_VOICE_LIVE: after refusing when another live session runs or
 * AudioRecordManager is in state 1, it parses args into VoiceParams and either controls the voice
 * live float window (audioLiveType 1) or plays a replay URL (audioLiveType 2). Starting live
 * requires the RECORD_AUDIO grant through RxPermissions, and once the window is shown its progress
 * is pushed to the page as pushStatus messages. destory detaches the float window.
 */
package app.web.protocol.audio;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.dalvifen.VoiceParams;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.popup2.FunManager;
import app.live.push.DeviceUtils;
import app.dalvifen.LivePlayer;
import app.dalvifen.ProgressListener;
import app.dalvifen.VoiceFloatWindow;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.webspeed.WebSpeedManager;
import app.main.util.permission.PermissionHelper;
import app.voicerecord.AudioRecordManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

/**
 * 语音直播
 */
@Protocol(name = "CLIENT_CONTROL_VOICE_LIVE")
@NBSInstrumented
public class DalviFenProtocol extends BaseProtocol {
    /**
     * The constructor casts this to FragmentActivity for RxPermissions, so any other host Activity
     * type throws a ClassCastException.
     */
    public Activity activity;
    public static final int VOICE_LIVE_REQUEST_CODE = 0x4097;
    /**
     * URL of the last replay started; startPlayback ignores a request carrying the same URL.
     */
    public String playUrl = "";
    public RxPermissions permissions;

    public DalviFenProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
        permissions = new RxPermissions((FragmentActivity) this.activity);
        // Set explicitly because registerPushListener sends its progress messages under this name.
        protocolName = "CLIENT_CONTROL_VOICE_LIVE";
    }

    private void registerPushListener() {
        VoiceFloatWindow.getInstance(activity).setListener(new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (webClient != null) {
                    // Progress is wrapped by hand, for example 3 becomes {"pushStatus":3}.
                    String pushStatus = "{\"pushStatus\":" + progress + "}";
                    webClient.sendMessage(protocolName, pushStatus);
                }
            }
        });
    }

    @Override
    public void destory() {
        // The base teardown runs before the float window is detached.
        super.destory();
        VoiceFloatWindow.getInstance(activity).detach();
    }

    @Override
    public void handleProtocol(String args) {
        if (StringUtils3.isEmpty(args)) return;

        if (activity.isFinishing()) return;//如果活动已经被销毁则直接返回

        if (DeviceUtils.isLiving()) {
            ToastUtils2.showToast(activity, R.string.vl_is_living);//正在进行其他直播
            return;
        }
        if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getState()
                == 1) {
            ToastUtils2.showToast(activity, R.string.vl_is_recording);//正在录音，语音直播发生冲突
            return;
        }
        Gson gson = GsonProvider.getGson();
        // For a non-null gson the instanceof test is true, so NBSGsonInstrumentation does the
        // parsing; a null result ends the request.
        VoiceParams params = !(gson instanceof Gson) ? gson.fromJson(args, VoiceParams.class)
                : NBSGsonInstrumentation.fromJson(gson, args, VoiceParams.class);
        if (params == null) return;
        WebSpeedManager.getInstance().saveSpeedClass(activity, "");
        // Any other audioLiveType is ignored after the speed class is saved.
        if (1 == params.getAudioLiveType()) {
            handleLiveParams(params);
        } else if (2 == params.getAudioLiveType()) {
            //播放
            startPlayback(params);
        }
    }

    /**
     * 播放音频直播回放
     */
    private void startPlayback(VoiceParams params) {
        // A repeated URL returns before init, so the player is not restarted for the same replay.
        if (playUrl.equals(params.getPlayUrl())) return;
        playUrl = params.getPlayUrl();
        LivePlayer.getInstance().init(activity, params.getLiveId());
        LivePlayer.getInstance().startPlayback(playUrl);
    }

    private void handleLiveParams(final VoiceParams params) {
        // Status "0" removes the window; any other status sets the live id and checks permission,
        // but only status "1" actually starts the live.
        if ("0".equals(params.getStatus())) {//停止语音直播
            VoiceFloatWindow.getInstance(activity).removeFloatView();
        } else {
            VoiceFloatWindow.getInstance(activity).setLiveId(params.getLiveId());
            if (PermissionHelper.isRecordAvailable(activity)) {
                // The lambda runs after the user answers; a grant with a status other than "1"
                // does nothing further.
                permissions.request(Manifest.permission.RECORD_AUDIO).subscribe((Consumer<Boolean>) result -> {
                    if (result) {
                        if ("1".equals(params.getStatus())) {//开始语音直播
                            // The iclassuid is set whenever funConfigs is present, but FunManager
                            // opens only when its funTag is 1.
                            if (params.getFunConfigs() != null) {
                                FunManager.getInstance().setIclassuid(params.getFunConfigs().getIclassuid());
                            }
                            if (params.getFunConfigs() != null && params.getFunConfigs().getFunTag() == 1)
                                FunManager.getInstance().open(activity, FunManager.parseFunConfig(params.getFunConfig()));
                            ToastUtils2.show(activity, R.string.vl_start_voice_live);
                            VoiceFloatWindow.getInstance(activity).show(params);
                            registerPushListener();
                        }
                    } else {
                        // A denied grant takes the same steps as an unavailable recorder, calling
                        // reportStreamStart then detach, but shows a permission toast instead.
                        VoiceFloatWindow.getInstance(activity).reportStreamStart(params);
                        VoiceFloatWindow.getInstance(activity).detach();
                        ToastUtils2.showToast(activity, R.string.public_permission_record_audio);
                    }
                });
            } else {
                VoiceFloatWindow.getInstance(activity).reportStreamStart(params);
                VoiceFloatWindow.getInstance(activity).detach();
                PermissionHelper.showRecordUnavailable(activity);
            }
        }
    }
}

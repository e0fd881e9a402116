/*
 * Shows a floating, draggable ball that pushes an audio-only live stream through KSYStreamer and
 * displays how long the stream has run. Construction inflates the layout and creates the streamer;
 * startRecording stores the parameters, starts pushing and loops the ball animation. Streamer
 * callbacks drive the rest: a success report starts the once-per-second timer and notifies the
 * listener, and most errors schedule a restart three seconds later. release stops everything and
 * reports the status to the server. Touches move the window inside the screen bounds, and a
 * near-still press and release opens VoiceActivity with the current parameters.
 */
package app.dalvifen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.dalvifen.VoiceActivity;
import com.elnoren.mobile.live.dalvifen.VoiceParams;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.tby.fixcrash.FixAndroidPCrash;

import app.net.ApiClient;
import app.core.base.util.DisplayUtils;
import app.util2.ToastUtils2;
import app.assistant.WindowLayoutManager;
import app.cache.store.Logger2;
import app.live.push.DeviceUtils;
import app.popup2.FunManager;
import d.g.w.e1.liveapi.LiveApi;
import app.live.event.DalviFenStartedEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements the streamer's info, error and log listener interfaces itself; initStreamer registers
 * this view for all three.
 */
public class VoiceBallView extends LinearLayout implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener,
        StatsLogReport.OnLogEventListener {
    public static final String VOICE_PARAMS_KEY = "voice_params";
    public WindowManager windowManager;
    public View rootView;

    public KSYStreamer streamer;

    /**
     * 回调对象
     */
    public ProgressListener listener;

    /**
     * Offset of the finger inside the view at press time; subtracting it from the raw screen
     * position keeps the same point of the ball under the finger while dragging. Reset to 0 on
     * release.
     */
    public float downX;
    public float downY;
    /**
     * Latest raw screen coordinates, refreshed on every touch event before the action is handled.
     */
    public float rawX;
    public float rawY;

    /**
     * Largest allowed window position, recomputed on each move from display size minus view size.
     */
    public float maxX = 0;
    public float maxY = 0;
    /**
     * Held as a single final instance so removeCallbacks can cancel exactly the restart that
     * handleError posted.
     */
    public final StartTask startTask = new StartTask();
    /**
     * Shared with the WindowManager; moveBall changes x, y and gravity in place and pushes them
     * back with updateViewLayout. setWindowParams must have set it before touches arrive.
     */
    public WindowManager.LayoutParams layoutParams;
    public ImageView ballImage;
    public TextView timeText;
    /**
     * Set to true on the first success report and not reset anywhere in this class, so later
     * successes keep the original start time.
     */
    public boolean streaming = false;
    public AnimationDrawable animation;
    /**
     * 参数对象信息
     */
    public VoiceParams voiceParams;

    /**
     * Base from SystemClock.elapsedRealtime, which is monotonic, so wall-clock changes do not
     * disturb the elapsed time shown.
     */
    public long startTime = 0;
    /**
     * Reposts itself through updateTimer every second; cancelTimer removes it.
     */
    public final TimerTask2 timerTask = new TimerTask2();

    /**
     * 按下时的屏幕位置
     */
    public float startRawX, startRawY;

    public class StartTask implements Runnable {

        @Override
        public void run() {
            startStream();
        }
    }

    public class TimerTask2 implements Runnable {

        @Override
        public void run() {
            updateTimer();
        }
    }

    public VoiceBallView(Context context) {
        super(context);
        setup();
    }

    public VoiceBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public VoiceBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * The streamer is created here, so the initStreamer call in startRecording only creates one
     * again after release has nulled it.
     */
    private void setup() {
        initViews();
        initStreamer();
    }

    private void initViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        rootView = View.inflate(getContext(), R.layout.voice_recording_ball, this);
        ballImage = findViewById(R.id.iv);
        timeText = findViewById(com.gartetor.R.id.tvTime);
        timeText.setText("00:00");
    }

    private void stopStreamer() {
        if (null != streamer) {
            streamer.stopStream();
        }
    }

    /**
     * Uploads an error log only when the fun config tag is 1, then stops and reschedules a start.
     * Removing the pending start first keeps bursts of errors from queuing several restarts; only
     * one fires, 3000 ms after the latest error.
     */
    private void handleError() {
        if (null != voiceParams && null != voiceParams.getFunConfigs() && voiceParams.getFunConfigs().getFunTag() == 1) {
            FunManager.getInstance().uploadLog(getContext(), buildErrorLog());
        }
        ToastUtils2.show(getContext(), R.string.vl_error);
        stopStreamer();
        removeCallbacks(startTask);
        postDelayed(startTask, 3000L);
    }

    /**
     * Needs voiceParams set, since the push URL is read from it; with no streamer it does nothing.
     * A call marks the device as streaming and posts DalviFenStartedEvent, while actual success is
     * reported later through onInfo.
     */
    private void startStream() {
        if (null != streamer) {
            Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "同步课堂语音直播推流开始");
            streamer.setUrl(voiceParams.getPushUrl());
            streamer.startStream();
            DeviceUtils.setStreaming(true);
            EventBus.getDefault().post(new DalviFenStartedEvent());
            ToastUtils2.show(getContext(), R.string.vl_ready);
        }
    }

    /**
     * Formats elapsed time since startTime, adding an hour field from one hour up. Example:
     * 125,000 ms gives 02:05; 3,725,000 ms is at least 3,600,000, so H:mm:ss gives 1:02:05. Each
     * call posts timerTask again, so it keeps ticking until cancelTimer.
     */
    private void updateTimer() {
        long currentTime = SystemClock.elapsedRealtime();
        String videoDuration;

        SimpleDateFormat simpleDateFormat;

        if (currentTime - startTime >= 60 * 60 * 1000) {
            simpleDateFormat = new SimpleDateFormat("H:mm:ss");
        } else {
            simpleDateFormat = new SimpleDateFormat("mm:ss");
        }
        // The difference is formatted as a date, so it needs UTC; a local offset would shift the
        // shown hours.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        videoDuration = simpleDateFormat.format(currentTime - startTime);
        timeText.setText(videoDuration);
        postDelayed(timerTask, 1000L);
    }

    /**
     * The stop log follows the same tag-1 rule as errors; the listener receives 3 and the timer
     * stops even when no streamer exists.
     */
    private void stopStreaming() {
        if (null != streamer) {
            Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "同步课堂语音直播推流停止");
            streamer.stopStream();
            DeviceUtils.setStreaming(false);
        }
        if (null != voiceParams && null != voiceParams.getFunConfigs() && voiceParams.getFunConfigs().getFunTag() == 1) {
            FunManager.getInstance().uploadLog(getContext(), buildStopLog());
        }
        if (null != listener) {
            listener.onProgress(3);
        }
        cancelTimer();
    }

    private void cancelTimer() {
        removeCallbacks(timerTask);
    }

    /**
     * Cancelling the pending restart first keeps a delayed startTask from pushing again after
     * teardown. Nulling the streamer lets a later startRecording create a fresh one. The status
     * report reads voiceParams, so startRecording must have run.
     */
    public void release() {
        removeCallbacks(startTask);
        stopStreaming();
        if (null != streamer) {
            streamer.release();
            streamer = null;
        }
        reportLiveStatus();
        if (null != animation) {
            animation.stop();
        }
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Sends status value 4 with the stream name and vdoid; both callbacks are empty, so success
     * and failure are ignored.
     */
    private void reportLiveStatus() {
        ApiClient.build("https://live.app.example/").create(LiveApi.class).updateLiveStatus(voiceParams.getStreamName(), voiceParams.getVdoid(), 4, 0).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * The new top-left corner is the raw finger position minus the press offset, clamped into [0,
     * max]. Example: display width 1080 and view width 200 give maxX 880; rawX 1000 with downX 50
     * gives 950, clamped to 880.
     */
    private void moveBall() {
        if (null != layoutParams) {
            maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
            maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();

            float x = rawX - downX;
            float y = rawY - downY;

            // With TOP|LEFT gravity, x and y count from the screen's top-left corner, matching the
            // clamped coordinates computed here.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

            x = x < 0 ? 0 : x;
            x = x > maxX ? maxX : x;
            y = y < 0 ? 0 : y;
            y = y > maxY ? maxY : y;
            layoutParams.x = (int) x;
            layoutParams.y = (int) y;

            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Only hides the inflated layout; streaming, timer and window stay as they are.
     */
    public void hide() {
        if (null != rootView) {
            rootView.setVisibility(GONE);
        }
    }

    public void show() {
        if (null != rootView) {
            rootView.setVisibility(VISIBLE);
        }
    }

    /**
     * The listener gets 2 for every error; the first switch only logs and, for some codes, shows a
     * toast, and the second decides on retrying.
     */
    @Override
    public void onError(int what, int msg1, int msg2) {
        if (null != listener) {
            listener.onProgress(2);
        }
        switch (what) {
            case -1003:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "视频编码失败");
                break;
            case -1006:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "网络连接失败");
                ToastUtils2.show(getContext(), "网络连接失败");
                break;
            case -2001:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "摄像头未知错误");
                ToastUtils2.show(getContext(), "摄像头未知错误，请检查是否开启摄像头权限");
                break;
            case -1004:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "视频编码器初始化失败");
                break;
            case -1011:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "音频编码失败");
                break;
            case -2003:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "录音开启失败");
                ToastUtils2.show(getContext(), "录音开启失败，请检查是否开启麦克风权限");
                break;
            case -2002:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "打开摄像头失败");
                ToastUtils2.show(getContext(), "打开摄像头失败，请检查是否开启摄像头权限");
                break;
            case -2005:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "录音开启未知错误");
                ToastUtils2.show(getContext(), "录音开启未知错误，请检查是否开启麦克风权限");
                break;
            case -1008:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "音频编码初始化失败");
                break;
            case -1009:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "URL域名解析失败");
                break;
            case -1010:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "向服务器推流失败");
                ToastUtils2.show(getContext(), "向服务器推流失败");
                break;
            case -1007:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "网络连接断开");
                ToastUtils2.show(getContext(), "网络连接断开");
                break;
            case -2006:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "系统Camera服务进程退出");
                break;
            case -2004:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "音频采集PTS差值超过：" + msg1 + "ms");
                break;
            default:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }

        // 摄像头和录音相关错误不重新推流
        switch (what) {
            case -2002:
            case -2001:
            case -2005:
            case -2003:
            case -2006:
                break;
            default:
                // Every code not listed above, including unknown ones, goes through handleError
                // and a restart three seconds later.
                handleError();
        }
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 0:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "推流成功");
                // A repeat success, such as after a restart, only uploads the start log again,
                // keeping startTime and the running timer.
                if (streaming) {
                    FunManager.getInstance().uploadLog(getContext(), buildStartLog());
                }
                // First success: records the start, uploads the start log and starts the
                // self-reposting timer.
                if (!streaming) {
                    streaming = true;
                    startTime = SystemClock.elapsedRealtime();
                    FunManager.getInstance().uploadLog(getContext(), buildStartLog());
                    updateTimer();
                }
                // The listener receives 1 on every success.
                if (null != listener) {
                    listener.onProgress(1);
                }
                break;
            case 1000:
                Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "推流初始化完成");
                break;
            case 3002:
                // msg1 is divided by 1000 with integer division, so 512,345 is logged as 512.
                Logger2.getLogger().e(VoiceLogTag.LOG_TAG, "码率上调：" + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Logger2.getLogger().e(VoiceLogTag.LOG_TAG, "码率下调：" + msg1 / 1000 + "kpbs");
                break;
            case 3001:
                Logger2.getLogger().e(VoiceLogTag.LOG_TAG, "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            default:
                Logger2.getLogger().e(VoiceLogTag.LOG_TAG, "OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
    }

    @Override
    public void onLogEvent(StringBuilder stringBuilder) {
        Logger2.getLogger().e(VoiceLogTag.LOG_TAG, "onLogEvent() ：" + stringBuilder);
    }

    /**
     * Always returns true so the view keeps receiving MOVE and UP after DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:  // 按下
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:  // 移动
                moveBall();
                break;
            case MotionEvent.ACTION_UP:
                // 清除
                downX = 0;
                downY = 0;
                // Saves the ball's final position and a 72 dp size under the VoiceFloatWindow
                // class name; layoutParams must be set or this throws.
                WindowLayoutManager.getInstance()
                        .addLayout(VoiceFloatWindow.class.getName(), new WindowLayoutManager.Bounds()
                                .setSize(DisplayUtils.dpToPx(getContext(), 72.0F))
                                .setX(layoutParams.x)
                                .setY(layoutParams.y));
                // Under 3 pixels of travel on both axes since the press counts as a tap; moving 2
                // px right and 1 px down opens VoiceActivity, while 3 px on either axis does not.
                if ((Math.abs(rawX - startRawX) < 3) && (Math.abs(rawY - startRawY) < 3)) {  // 移动距离很小视为点击
                    Intent intent = new Intent(getContext(), VoiceActivity.class);
                    // Starting an activity from a context that is not an activity requires a new
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("voiceParams", voiceParams);
                    getContext().startActivity(intent);
                }
                break;
        }
        return true;
    }

    public void setWindowParams(WindowManager.LayoutParams windowParams) {
        this.layoutParams = windowParams;
    }

    /**
     * Order matters: the streamer must exist before startStream, which otherwise does nothing; the
     * ball animation then loops until release stops it.
     */
    public void startRecording(VoiceParams voiceParams) {
        this.voiceParams = voiceParams;
        initStreamer();
        startStream();
        ballImage.setBackgroundResource(R.drawable.voice_record_ball_anim);
        animation = (AnimationDrawable) ballImage.getBackground();
        animation.setOneShot(false);
        animation.start();
    }

    /**
     * Creates and configures the streamer only when none exists, so repeated calls keep the
     * current instance and its listeners. Video settings are applied, but it runs audio-only with
     * the camera preview stopped, sending audio at 44100 Hz and 48 kbps.
     */
    public void initStreamer() {
        if (null == streamer) {
            Logger2.getLogger().isConfigured().e(VoiceLogTag.LOG_TAG, "同步课堂语音直播推流初始化");
            streamer = new KSYStreamer(getContext());
            streamer.setPreviewResolution(480, 0);
            streamer.setTargetResolution(480, 0);
            streamer.setPreviewFps(15.0f);
            streamer.setTargetFps(15.0f);
            streamer.setVideoKBitrate(400, 600, 200);
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
            streamer.setAudioSampleRate(44100);
            streamer.setAudioKBitrate(48);
            streamer.setFrontCameraMirror(false);
            streamer.setEncodeMethod(3);
            streamer.setEnableStreamStatModule(true);
            streamer.setAudioEncodeProfile(1);
            streamer.setAudioOnly(true);
            streamer.stopCameraPreview();
            streamer.setOnInfoListener(this);
            streamer.setOnErrorListener(this);
            streamer.setOnLogEventListener(this);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                FixAndroidPCrash.fixAndroidPCrash();
            }
        }
    }

    /**
     * Start log: type 2 with data holding the ids, mp4Url and logType 1, with data stored as a
     * JSON string. If a put fails, the exception is printed and whatever was built so far is
     * returned.
     */
    private String buildStartLog() {
        JSONObject logJonObject = new JSONObject();
        try {
            logJonObject.put("type", 2);
            JSONObject dataJonObject = new JSONObject();
            dataJonObject.put("liveId", voiceParams.getLiveId());
            dataJonObject.put("streamName", voiceParams.getStreamName());
            dataJonObject.put("vdoid", voiceParams.getVdoid());
            dataJonObject.put("logType", 1);
            dataJonObject.put("mp4Url", voiceParams.getMp4Url());
            logJonObject.put("data", dataJonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logJonObject.toString();
    }

    /**
     * Same shape as the start log but with logType 0.
     */
    private String buildStopLog() {
        JSONObject logJonObject = new JSONObject();
        try {
            logJonObject.put("type", 2);
            JSONObject dataJonObject = new JSONObject();
            dataJonObject.put("liveId", voiceParams.getLiveId());
            dataJonObject.put("streamName", voiceParams.getStreamName());
            dataJonObject.put("mp4Url", voiceParams.getMp4Url());
            dataJonObject.put("vdoid", voiceParams.getVdoid());
            dataJonObject.put("logType", 0);
            logJonObject.put("data", dataJonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logJonObject.toString();
    }

    /**
     * logType 2; unlike the start and stop logs, data is nested as an object rather than a string.
     */
    private String buildErrorLog() {
        JSONObject logJonObject = new JSONObject();
        try {
            logJonObject.put("type", 2);
            JSONObject dataJonObject = new JSONObject();
            dataJonObject.put("liveId", voiceParams.getLiveId());
            dataJonObject.put("streamName", voiceParams.getStreamName());
            dataJonObject.put("vdoid", voiceParams.getVdoid());
            dataJonObject.put("mp4Url", voiceParams.getMp4Url());
            dataJonObject.put("logType", 2);
            logJonObject.put("data", dataJonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logJonObject.toString();
    }
}

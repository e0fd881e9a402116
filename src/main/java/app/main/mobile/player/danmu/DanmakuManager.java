package app.main.mobile.player.danmu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.dalvifen.DanmakuTagModel;
import com.elnoren.mobile.player.danmu.view.VideoReportView;
import com.elnoren.study.account.AccountManager;

import app.config.ApiHosts;
import app.live.push.DanmakuJsonParser;
import app.main.player.danmu.DanmuSettings;
import app.net.ApiClient;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.video.player.danmu.DanmuData;
import app.video.player.danmu.DanmuManager;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.JSONSource;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频弹幕：从服务器加载、发送、举报弹幕，交给播放器的 DanmuManager 显示
 */
public class DanmakuManager {

    private static final String PREF_NAME = "video_danmu";
    private static final String KEY_SWITCH = "danmu_switch";

    public static DanmakuManager instance;

    public Context context;
    public Activity activity;
    public DanmuManager danmuManager;
    public DanmuSettings.SelfChecker selfChecker;
    public PlayerBridge playerBridge;
    public boolean autoShow = true;
    public boolean enabled;
    public String resid;
    public String objectId;
    public DanmuData danmuData;

    public static synchronized DanmakuManager getInstance(Context context) {
        if (instance == null) {
            instance = new DanmakuManager(context.getApplicationContext());
        }
        return instance;
    }

    private DanmakuManager(Context context) {
        this.context = context;
    }

    /**
     * 加载完成后是否直接显示弹幕
     */
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void attach(Activity activity, DanmuManager danmuManager, DanmuSettings.SelfChecker selfChecker) {
        this.activity = activity;
        this.danmuManager = danmuManager;
        this.selfChecker = selfChecker;
    }

    public void setPlayerBridge(PlayerBridge playerBridge) {
        this.playerBridge = playerBridge;
    }

    /**
     * 弹幕已加载，可以显示
     */
    public boolean isEnabled() {
        return enabled;
    }

    private DanmakuApi getApi() {
        return ApiClient.getClient(ApiHosts.BASE_URL).create(DanmakuApi.class);
    }

    /**
     * 加载视频的弹幕
     *
     * @param show 加载后显示弹幕
     */
    public void load(final String resid, final String objectId, final boolean show) {
        this.resid = resid;
        this.objectId = objectId;
        getApi().getDanmakuList(resid, objectId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!StringUtils3.isEqual(resid, DanmakuManager.this.resid)
                        || !StringUtils3.isEqual(objectId, DanmakuManager.this.objectId)) {
                    return;
                }
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.optInt("result") != 1) {
                        return;
                    }
                    JSONArray data = json.optJSONArray("data");
                    onDanmakuLoaded(data == null ? new JSONArray() : data, show);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void onDanmakuLoaded(JSONArray data, boolean show) {
        DanmakuContext danmakuContext = DanmakuContext.create();
        BaseDanmakuParser parser = new DanmakuJsonParser(context);
        parser.load(new JSONSource(data));
        danmuData = new DanmuData(parser, danmakuContext);
        enabled = true;
        long position = playerBridge != null ? playerBridge.getCurrentPosition() : 0;
        prepare(position);
        if (show || autoShow || isSwitchOn()) {
            showDanmu(true);
        }
    }

    /**
     * 用已加载的弹幕准备显示控件，从 position 开始
     */
    public void prepare(long position) {
        if (danmuManager == null || danmuData == null) {
            return;
        }
        danmuData.setStartPosition(position);
        danmuManager.prepare(context, danmuData);
        if (danmuManager.danmakuView != null) {
            danmuManager.danmakuView.setOnDanmakuClickListener(new DanmakuClickListener());
        }
    }

    public void start(long position) {
        if (danmuManager == null) {
            return;
        }
        danmuManager.seekTo(position);
        danmuManager.resume();
    }

    public void stop() {
        if (danmuManager != null) {
            danmuManager.pause();
        }
    }

    /**
     * 播放器上的弹幕开关：打开时没加载过这个视频的弹幕就先加载
     */
    public void switchDanmu(Context context, String objectId, String resid, boolean isEnable) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SWITCH, isEnable).apply();
        if (isEnable && (danmuData == null || !StringUtils3.isEqual(resid, this.resid)
                || !StringUtils3.isEqual(objectId, this.objectId))) {
            // The player has already turned its button on, so the loaded danmaku shows without
            // toggling the player again.
            if (danmuManager != null) {
                danmuManager.show();
            }
            load(resid, objectId, true);
            return;
        }
        if (danmuManager == null) {
            return;
        }
        if (isEnable) {
            danmuManager.show();
        } else {
            danmuManager.hide();
        }
    }

    private boolean isSwitchOn() {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_SWITCH, false);
    }

    private void showDanmu(boolean notifyPlayer) {
        if (danmuManager == null || danmuManager.shown) {
            return;
        }
        danmuManager.show();
        if (notifyPlayer && playerBridge != null) {
            playerBridge.onDanmuToggled(true);
        }
    }

    /**
     * 发弹幕：暂停播放，输入后发送到服务器，成功后加到当前位置显示
     */
    public void showSendDialog(final Activity activity) {
        if (playerBridge != null) {
            playerBridge.pausePlayer();
        }
        final long position = playerBridge != null ? playerBridge.getCurrentPosition() : 0;
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setTitleResource(R.string.danmaku_send_title);
        dialog.setContentHint(activity.getString(R.string.danmaku_send_hint));
        dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (playerBridge != null) {
                    playerBridge.resumePlayer();
                }
            }
        });
        dialog.setOkButton(R.string.danmaku_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                String message = dialog.getContent().trim();
                if (!StringUtils3.isBlank(message)) {
                    sendDanmaku(message, position);
                }
                if (playerBridge != null) {
                    playerBridge.resumePlayer();
                }
            }
        });
        dialog.show();
    }

    private void sendDanmaku(final String message, final long position) {
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        getApi().sendDanmaku(resid, objectId, uid, position, message).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.optInt("result") != 1) {
                        ToastUtils2.show(context, json.optString("errorMsg", context.getString(R.string.danmaku_send_failed)));
                        return;
                    }
                    addOwnDanmaku(json.optString("messageId"), uid, message, position);
                } catch (Exception e) {
                    ToastUtils2.show(context, context.getString(R.string.danmaku_send_failed));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils2.show(context, context.getString(R.string.danmaku_send_failed));
            }
        });
    }

    private void addOwnDanmaku(String messageId, String uid, String message, long position) {
        if (danmuManager == null || danmuData == null) {
            return;
        }
        DanmakuContext danmakuContext = danmuData.getContext();
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, danmakuContext);
        if (danmaku == null) {
            return;
        }
        danmaku.text = message;
        danmaku.textSize = DensityUtils.sp2px(context, 16.0F);
        danmaku.textColor = Color.WHITE;
        danmaku.setTime(position);
        danmaku.setTimer(danmuData.getParser().getTimer());
        danmaku.flags = danmakuContext.mGlobalFlagValues;
        DanmakuTagModel model = new DanmakuTagModel();
        model.setMessageId(messageId);
        model.setMessage(message);
        model.setSendUid(uid);
        danmaku.setTag(1, model);
        danmuManager.addDanmu(danmaku);
        showDanmu(true);
    }

    /**
     * 点中别人的弹幕时显示举报条
     */
    private void showReportView(BaseDanmaku danmaku) {
        if (activity == null || playerBridge == null) {
            return;
        }
        final VideoReportView reportView = new VideoReportView(activity);
        reportView.setDanmaku(danmaku);
        reportView.setOnReportListener(new VideoReportView.OnReportListener() {
            @Override
            public void onReport() {
                reportDanmaku(reportView.getTagModel());
                if (reportView.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) reportView.getParent()).removeView(reportView);
                }
            }
        });
        playerBridge.showReportView(reportView);
    }

    private void reportDanmaku(DanmakuTagModel model) {
        if (model == null) {
            return;
        }
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        getApi().reportDanmaku(resid, objectId, uid, model.getMessageId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.optInt("result") == 1) {
                        ToastUtils2.show(context, context.getString(R.string.danmaku_report_success));
                    } else {
                        ToastUtils2.show(context, json.optString("errorMsg", context.getString(R.string.danmaku_report_failed)));
                    }
                } catch (Exception e) {
                    ToastUtils2.show(context, context.getString(R.string.danmaku_report_failed));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils2.show(context, context.getString(R.string.danmaku_report_failed));
            }
        });
    }

    public void release() {
        if (danmuManager != null) {
            danmuManager.release();
        }
        danmuData = null;
        enabled = false;
        resid = null;
        objectId = null;
        activity = null;
        playerBridge = null;
        danmuManager = null;
        selfChecker = null;
    }

    public class DanmakuClickListener implements IDanmakuView.OnDanmakuClickListener {
        @Override
        public boolean onDanmakuClick(IDanmakus danmakus) {
            BaseDanmaku danmaku = danmakus.last();
            if (danmaku == null || (selfChecker != null && selfChecker.isSelf(danmaku))) {
                return false;
            }
            showReportView(danmaku);
            return true;
        }

        @Override
        public boolean onDanmakuLongClick(IDanmakus danmakus) {
            return false;
        }

        @Override
        public boolean onViewClick(IDanmakuView view) {
            return false;
        }
    }

    /**
     * 弹幕对播放器的操作
     */
    public interface PlayerBridge {
        long getCurrentPosition();

        void resumePlayer();

        void pausePlayer();

        boolean isFullscreen();

        void onDanmuToggled(boolean isEnable);

        void showReportView(VideoReportView reportView);
    }
}

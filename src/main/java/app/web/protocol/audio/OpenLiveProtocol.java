/*
 * Opens or joins a live broadcast requested by the web page. handle hands over to the cast panel
 * while casting. Otherwise it reads an optional "config", saving a quality level per account, and
 * a "description" given as a string or an object. It parses that into LiveParams and picks one of
 * four outcomes: a checked launch, a warning dialog, starting LiveService, or opening from the
 * JSON. The constructor registers with EventBus so onLivePassword can report password-check state
 * back to the page, and destory must be called to unregister it.
 */
package app.web.protocol.audio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveService;
import com.elnoren.mobile.live.OpenLiveActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.lib.base.util.PermissionHelper;
import app.image3.PreferenceUtils;
import d.g.w.e1.model.ModeState;
import app.live.push.CastHelper;
import app.course.LiveLauncher;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.imaging.GsonProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开直播协议
 */

@Protocol(name = "CLIENT_OPEN_LIVE")
public class OpenLiveProtocol extends BaseProtocol {

    public OpenLiveProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        EventBus.getDefault().register(this);
    }

    /**
     * With permission, LiveService gets the params and the live title as the subtitle; without it,
     * OpenLiveActivity is opened instead and the params are not passed on.
     */
    private void startLive(LiveParams params) {
        if (PermissionHelper.hasPermission(activity)) {
            Intent intent = new Intent(activity, LiveService.class);
            intent.putExtra("flag", "live");
            intent.putExtra("liveParams", params);
            intent.putExtra("subTitle", params.getLiveTitle());
            activity.startService(intent);
        } else {
            Intent intent = new Intent(activity, OpenLiveActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void handle(String liveInfo) {
        if (StringUtils3.isEmpty(liveInfo)) {
            return;
        }
        //如果投影在播放，则打开投影控制遥控器
        if (CastHelper.isCasting()) {
            CastHelper.openCastPanel(activity);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(liveInfo);
            JSONObject config = jsonObject.optJSONObject("config");
            // Stays "0" when config is absent; a config without the key yields an empty string,
            // which is also not "1".
            String isStartFloatView = "0";
            if (config != null) {
                isStartFloatView = config.optString("isStartFloatView");
                // Quality defaults to 2 and is stored under a key ending in the current account's
                // puid, so each account keeps its own level.
                int qualityLevel = config.optInt("qualityLevel", 2);
                PreferenceUtils.putInt(activity, "sp_quality_level", "sp_quality_level_key_" + AccountManager.getInstance().getCurrentAccount().getPuid(), qualityLevel);
            }
            String description = jsonObject.optString("description");
            // A description sent as a nested object is turned back into a string so both forms go
            // through the same Gson parse.
            if (StringUtils3.isEmpty(description)) {
                JSONObject desObj = jsonObject.optJSONObject("description");
                if (desObj != null) {
                    description = NBSJSONObjectInstrumentation.toString(desObj);
                }
            }
            if (!StringUtils3.isEmpty(description)) {
                LiveParams params = GsonProvider.getGson().fromJson(description, LiveParams.class);
                if (params != null) {
                    // Branch order matters: isYunShi 1 wins first, then a live that has a nonzero
                    // status, mode type 1 and the current user's puid gets the "live on another
                    // device" dialog, and only then does the float-view flag decide.
                    if (params.getIsYunShi() == 1) {
                        LiveLauncher.launchLiveChecked(activity, params, params.getLiveTitle(), true);
                    } else if (params.getLivestatus() != 0 && params.getModeType() == 1 &&
                            StringUtils3.isEqual(params.getPuid() + "", AccountManager.getInstance().getCurrentAccount().getPuid())) {
                        CustomerDialog customerDialog = new CustomerDialog(getActivity());
                        customerDialog.setTitleText("你正在其他设备开启直播");
                        customerDialog.setOkButton(activity.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        customerDialog.show();
                    } else {
                        if ("1".equals(isStartFloatView)) {
                            startLive(params);
                        } else {
                            // The viewer name is used as the title when the live title is empty.
                            app.live.push.LiveLauncher.openLiveFromJsonFlag(activity, description, TextUtils.isEmpty(params.getLiveTitle()) ? params.getViewerName() : params.getLiveTitle(), true);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Exceptions from parsing or launching are printed and otherwise dropped, so the page
            // gets no error reply.
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 密码通知接口
     * CLIENT_OPEN_LIVE接口加回调
     */
    @Subscribe
    public void onLivePassword(ModeState state) {
        // Skips the callback once the activity is destroyed, since it targets the page's web
        // client.
        if (CommonUtils2.isActivityDestroyed(activity)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("checkPwd", state.getMode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Answers the page as a callback under CLIENT_OPEN_LIVE with {"checkPwd": mode}.
        webClient.invokeCallback("CLIENT_OPEN_LIVE", NBSJSONObjectInstrumentation.toString(jsonObject));
    }

}

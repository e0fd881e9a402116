/*
 * Starts or stops a class screen cast from a JSON event. The payload fields are resType, opt,
 * openModel and url. A start request goes to ClassCastScreenManager.play or playForUrl, unless
 * ScreenCastConfig reports that the feature is set to 1. An opt of 0 stops the cast of the given
 * type. The last resType is kept, so destory can stop that cast when the executor is torn down.
 */
package app.screencast.js;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ScreenCastConfig;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_CAST_EVENT")
public class ScreenCastEventExecutor extends BaseProtocol {
    /**
     * Holds -1 until the first event arrives; destory passes this value to stopCast.
     */
    public int resType = -1;

    public ScreenCastEventExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        dispatchEvent(params);
    }

    private void dispatchEvent(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        handleEvent(params);
    }

    private void handleEvent(String params) {
        try {
            final JSONObject json = new JSONObject(params);
            final int type = json.optInt("resType", -1);    //资源类型
            if (type != 3 || type != 4) {
                this.resType = type;
            }
            final int operation = json.optInt("opt", -1);    // 0：退出投屏,1:投屏
            final int openModel = json.optInt("openModel", 0);
            final String url = json.optString("url");
            ClassCastScreenManager playerUtil = ClassCastScreenManager.getInstance();
            // Any opt other than -1 and 0 counts as a start, e.g. 1 or 2. A missing opt defaults
            // to -1 and does nothing.
            if (operation != -1 && operation != 0) {
                //等于1时不进行这种方式的投屏
                if (ScreenCastConfig.getScreenCastEnable() == 1) return;
                // An openModel of 1 calls playForUrl with true. The default of 0 calls play.
                if (openModel == 1){
                    playerUtil.playForUrl(url,type,true);
                }else {
                    playerUtil.play(url, type);
                }
            } else if (operation == 0) {
                playerUtil.stopCast(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        // The stop call is guarded so that a failure still lets super.destory run.
        try {
            ClassCastScreenManager.getInstance().stopCast(resType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.destory();
    }
}

/*
 * Loads the server's service configuration and turns it into static AppConfig feature flags.
 * fetchServiceConfig passes the response through parseAppConfigJson, which extracts
 * data.appconfig. saveAndApplyConfig caches that string in preferences and then parses it with
 * Gson for applyConfig. applyConfig sets the flags, the home page config and the current config,
 * then posts a HomeStub event. loadCachedConfig replays the stored string, and applyDefaultConfig
 * clears it and restores the defaults. The ready flag turns true once a fetch finishes, whether it
 * succeeds or fails, and applyDefaultConfig resets it to false.
 */
package app.service.config;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.datalist.BaseManager;
import app.network.api.ServerConfigApi;
import app.home.stub.HomeStub;
import app.image3.PreferenceUtils;
import app.util2.AppConfig;
import app.imaging.GsonProvider;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@NBSInstrumented
public class ServiceConfigManager extends BaseManager {
    public static final String prefName = "sp_service_config";
    public static ServiceConfigManager instance;
    public boolean ready;
    public static final String rightsKey = "rights";

    public ServiceConfigManager(Context context) {
        super(context);
    }

    /**
     * Wraps the application context, so the shared instance does not hold an Activity passed in by
     * a caller.
     */
    public static ServiceConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    private void saveAndApplyConfig(String configResponse) {
        if (StringUtils2.isEmpty(configResponse)) {
            return;
        }
        // The raw string is stored before parsing, so the cache holds it even if Gson produces no
        // object.
        PreferenceUtils.putString(context, prefName, configResponse);
        Gson gson = GsonProvider.get();
        ServiceAppConfig config = NBSGsonInstrumentation.fromJson(gson,configResponse, ServiceAppConfig.class);
        if (config != null) {
            applyConfig(config);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * 请求服务器
     */
    public void fetchServiceConfig() {
        ApiClient.getClient("https://learn.elnoren.com/", true)
                .create(ServerConfigApi.class)
                .getServiceConfig()
                .observeForever(new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isLoading()) {
                            // waiting
                        } else if (resource.isSuccess()) {
                            String configResponse = parseAppConfigJson(resource.data);
                            if (!StringUtils2.isEmpty(configResponse)) {
                                saveAndApplyConfig(configResponse);
                            }
                            // Set even when the extracted config is empty, so ready means the
                            // request finished, not that a config was applied.
                            ready = true;
                        } else {
                            // Failures also mark the manager ready, and the flags keep their
                            // previous values.
                            ready = true;
                        }
                    }
                });
    }


    /**
     * Returns the inner appconfig string only when result is 1. For example,
     * {"result":1,"data":{"appconfig":"{...}"}} yields "{...}", a missing or different result
     * yields "", and malformed JSON is caught and yields "".
     */
    private String parseAppConfigJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            int rs = jo.optInt("result");
            if (rs == 1) {
                JSONObject configO = jo.optJSONObject("data");
                return configO.optString("appconfig");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 加载本地缓存
     */
    public void loadCachedConfig() {
        // An empty cache is a no-op, so flags keep whatever values they already had.
        String configJson = PreferenceUtils.getString(context, prefName, "");
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        Gson gson = GsonProvider.get();
        ServiceAppConfig config = NBSGsonInstrumentation.fromJson(gson,configJson, ServiceAppConfig.class);
        if (config != null) {
            applyConfig(config);
        }

    }

    /**
     * 应用默认配置
     */
    public void applyDefaultConfig() {
        // Removes the cached config so that a later loadCachedConfig does not bring back the
        // server values.
        PreferenceUtils.remove(context, prefName);
        AppConfig.moneyEnabled = true;
        AppConfig.notesEnabled = true;
        AppConfig.noteRecommendEnabled = true;
        AppConfig.circleEnabled = true;
        AppConfig.newChatGroupEnabled = true;
        AppConfig.newCircleEnabled = true;
        AppConfig.noticeEnabled = true;
        AppConfig.newTeamEnabled = true;
        AppConfig.personalInviteCodeEnabled = true;
        AppConfig.specialMarketEnabled = true;
        AppConfig.serviceSwitchEnabled = false;
        AppConfig.noteVisible = true;
        AppConfig.yunpanVisible = true;
        AppConfig.openThirdUrlAllowed = true;
        AppConfig.aboutOthersEnabled = true;
        AppConfig.userType = 1;
        AppConfig.noteCommentEnabled = true;
        AppConfig.commonHomePageEnabled = true;

        MainPageConfigManager.reset();
        // Reset so callers see the manager as not ready until the next fetch finishes.
        ready = false;
    }

    public void applyConfig(ServiceAppConfig config) {
        // Each "No" field disables its feature only when it equals 1; 0, 2 or any other value
        // leaves it enabled.
        AppConfig.moneyEnabled = config.getNoMoney() != 1;
        AppConfig.notesEnabled = config.getNoNotes() != 1;
        AppConfig.noteRecommendEnabled = config.getNoNoteRecommend() != 1;
        AppConfig.circleEnabled = config.getNoCircle() != 1;
        AppConfig.newChatGroupEnabled = config.getNoNewChatGroup() != 1;
        AppConfig.newCircleEnabled = config.getNoNewCircle() != 1;
        AppConfig.noticeEnabled = config.getNoNotice() != 1;
        AppConfig.newTeamEnabled = config.getNoNewTeam() != 1;
        AppConfig.personalInviteCodeEnabled = config.getNoPersonalInviteCode() != 1;
        AppConfig.specialMarketEnabled = config.getNoSpecialMarket() != 1;
        // Forced off whatever the server sends.
        AppConfig.serviceSwitchEnabled = false;
        AppConfig.noteVisible = config.getHiddenNote() != 1;
        AppConfig.yunpanVisible = config.getHiddenYunpan() != 1;
        AppConfig.openThirdUrlAllowed = config.getForbidOpenThirdUrl() != 1;
        AppConfig.aboutOthersEnabled = config.getNoAboutOthers() != 1;
        AppConfig.userType = config.getUserType();
        AppConfig.noteCommentEnabled = config.getNoNoteComment() != 1;
        // Unlike the fields above, this one is inverted: the flag is true only when the field is
        // exactly 1.
        AppConfig.contactOthersForbidden = config.getForbidContactOthers() == 1;
        // Enabled only for exactly 0, so a value of 2 disables the common home page, while the
        // other fields would treat 2 as enabled.
        AppConfig.commonHomePageEnabled = config.getNoCommonHomePage() == 0;
        MainPageConfigManager.setConfig(config.getHpConfig());
        ServiceAppConfig.setCurConfig(config);

        //update home
        EventBus.getDefault().post(new HomeStub());
    }
}

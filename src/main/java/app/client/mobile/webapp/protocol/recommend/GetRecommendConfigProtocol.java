package app.client.mobile.webapp.protocol.recommend;

import android.app.Activity;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.Recommend;
import com.elnoren.study.account.model.UserConfig;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.json.GsonFactory;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 获取个性化推荐设置：返回当前账号的推荐配置（all 1 开启，0 关闭）
 */
@Protocol(name = "CLIENT_GET_RECOMMEND_CONFIG")
public class GetRecommendConfigProtocol extends BaseProtocol {

    public GetRecommendConfigProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        UserConfig userConfig = account != null ? account.getUserConfig() : null;
        Recommend recommend = userConfig != null ? userConfig.getRecommend() : null;
        // An account that never set it answers an empty config.
        sendResult(recommend != null ? GsonFactory.toJson(recommend) : "{}");
    }
}

package app.client.mobile.webapp.protocol.resource;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.resource.sync.RecentResourceSync;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 同步最近使用：登记本页面，同步完成后（WebViewerUtil.syncRecentUse）以同名协议通知页面，
 * 并发起一次本地与服务器的同步
 */
@Protocol(name = "CLIENT_SYNC_RECENT_USE")
public class ResourceUrlResolver extends BaseProtocol {

    public boolean registered;

    public ResourceUrlResolver(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        if (!registered && webFragment != null) {
            WebViewerUtil.getInstance().addFragment(webFragment);
            registered = true;
        }
        // Guests have no recent list on the server.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        RecentResourceSync.getInstance().syncFromLocal(activity.getApplicationContext());
    }
}

package app.client.mobile.webapp.protocol.special;

import android.app.Activity;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;

import app.book.util.SignUtils;
import app.cloud.audio.CloudFolderChooser;
import app.imaging.GsonProvider;
import app.launch.ResourceCollector;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页收藏到文件夹：选择云盘文件夹，把网页（页面给的或当前页面）存进去；status 1 成功，0 失败
 */
@Protocol(name = "CLIENT_WEBPAGE_INFOLDER")
public class WebpageInFolderProtocol extends BaseProtocol {

    public WebpageInFolderProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isGuest()) {
            accountManager.toLogin();
            return;
        }
        String url = null;
        String title = null;
        String logo = null;
        if (!StringUtils3.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                url = json.optString("url");
                title = json.optString("title");
                logo = json.optString("logo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (StringUtils3.isEmpty(url) && client != null && client.getWebView() != null) {
            url = client.getWebView().getUrl();
            title = client.getWebView().getTitle();
        }
        if (StringUtils3.isEmpty(url)) {
            sendStatus(0);
            return;
        }
        final String resourceJson = GsonProvider.get().toJson(buildWebResource(url, title, logo));
        CloudFolderChooser.openChooser(activity, new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 parentFolder, DalneTiaFile1 submittedFile) {
                saveToFolder(parentFolder, resourceJson);
            }

            @Override
            public void onCancel() {
                sendStatus(0);
            }
        });
    }

    /**
     * A web link resource as the editor builds one: its key is the digest of the url without a
     * trailing "/".
     */
    private Resource buildWebResource(String url, String title, String logo) {
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(title);
        resWeb.setResLogo(logo);
        resWeb.setResUrl(url);
        resWeb.setToolbarType(2);
        Resource resource = new Resource();
        resource.setCataid("100000015");
        resource.setKey(url.lastIndexOf("/") == url.length() - 1
                ? SignUtils.digest(url.substring(0, url.length() - 1)) : SignUtils.digest(url));
        resource.setContent(GsonProvider.get().toJson(resWeb));
        return resource;
    }

    private void saveToFolder(DalneTiaFile1 folder, String resourceJson) {
        ResourceCollector.subscribe(activity, resourceJson, folder, new ResourceCollector.SubscribeCallback() {
            @Override
            public void onResult(String key, Result result) {
                if (activity == null || activity.isFinishing()) return;
                if (result.getStatus() != 1) {
                    ToastUtils2.show(activity, result.getMessage(), true);
                }
                sendStatus(result.getStatus() == 1 ? 1 : 0);
            }

            @Override
            public void onError(String key, String message) {
                if (activity == null || activity.isFinishing()) return;
                ToastUtils2.show(activity, message, true);
                sendStatus(0);
            }
        });
    }

    private void sendStatus(int status) {
        try {
            JSONObject result = new JSONObject();
            result.put("status", status);
            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

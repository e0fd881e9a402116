/*
 * Sends file operations for one cloud-drive space, chosen by the MirrorConfig held in config.
 * setConfig must run, or config must be assigned, before any request method. Each method reads
 * config's fid, mirror flag and mirror config to add the TokenInterceptor and resolve the base URL
 * through MirrorResolver. Four methods add their own parser that maps the body with Gson or
 * GsonFactory, while deleteFiles and renameFiles leave response conversion to ApiClient's default.
 * Each method returns the LiveData from one DalneTiaApi call.
 */
package app.dalnetia.service;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;

import app.net.ApiClient;
import app.net.Resource2;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.MirrorResolver;
import app.imaging.GsonProvider;
import app.json.GsonFactory;
import app.net.retrofit.ResponseParser;

import java.io.IOException;

import okhttp3.ResponseBody;

public class DalneTiaRequest {
    /**
     * Public and mutable; config is read when each request is built, so a later change affects
     * only requests made after it.
     */
    public MirrorConfig config;

    public LiveData<Resource2<CloudBaseResponse>> deleteFiles(String resId, String objectIds, String name, String folderId) {
        // Passes its four arguments unchanged to the setFileSort endpoint.
        return ApiClient.getInstance().withInterceptors(new TokenInterceptor(config.getFid(),
                        config.getIsMirror(), config.getMirrorConfig()))
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(),
                        config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .setFileSort(resId, objectIds, name, folderId);
    }

    public LiveData<Resource2<CloudBaseResponse>> renameFiles(String resId, String objectIds, String name, String folderId) {
        // Passes its four arguments unchanged to the setTopSort endpoint.
        return ApiClient.getInstance().withInterceptors(new TokenInterceptor(config.getFid(),
                        config.getIsMirror(), config.getMirrorConfig()))
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(),
                        config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .setTopSort(resId, objectIds, name, folderId);
    }

    public LiveData<Resource2<CloudBaseResponse>> fetchFileInfo(String objectIds, String folderId) {
        // Calls deleteResources with objectIds and folderId; the body is mapped straight to
        // CloudBaseResponse with the Gson instance from GsonProvider.
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(config.getFid(), config.getIsMirror(),
                        config.getMirrorConfig()))
                .withParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        return GsonProvider.getGson().fromJson(body.string(), CloudBaseResponse.class);
                    }
                })
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(),
                        config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .deleteResources(objectIds, folderId);
    }

    public LiveData<Resource2<CloudBaseResponse>> fetchFileList(String resId, String folderId, String puid) {
        // Calls deleteSarepanResources with resId, folderId and the caller's puid rather than the
        // current account's. Parsing here goes through GsonFactory instead of GsonProvider.
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(config.getFid(), config.getIsMirror(),
                        config.getMirrorConfig()))
                .withParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        CloudBaseResponse response = GsonFactory.fromJson(body.string(), CloudBaseResponse.class);
                        return response;
                    }
                })
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(),
                        config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .deleteSarepanResources(resId, folderId, puid);
    }

    public LiveData<Resource2<CloudBaseResponse>> saveFiles(String resId, String objectIds, String folderId) {
        // Calls deleteShareResources with resId, objectIds and folderId, and parses the body with
        // the Gson instance from GsonProvider.
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(config.getFid(), config.getIsMirror(),
                        config.getMirrorConfig()))
                .withParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody body) throws IOException {
                        return GsonProvider.getGson().fromJson(body.string(), CloudBaseResponse.class);
                    }
                })
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(),
                        config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .deleteShareResources(resId, objectIds, folderId);
    }

    public LiveData<Resource2<CloudFolderShareResponse>> shareFolder(String objectIds, String folderId) {
        // Calls createShare with three fixed string constants; only the object ids and the folder
        // id vary between calls.
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(config.getFid(), config.getIsMirror(),
                        config.getMirrorConfig()))
                .withParser(new ResponseParser<CloudFolderShareResponse>() {
                    @Override
                    public CloudFolderShareResponse parse(ResponseBody body) throws IOException {
                        return GsonFactory.fromJson(body.string(), CloudFolderShareResponse.class);
                    }
                })
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(),
                        config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .createShare(objectIds, folderId, "SHARE_APP", "VT_FOREVER", "USER_PAN");
    }

    public void setConfig(MirrorConfig config) {
        this.config = config;
        // A null config falls back to the current account's fid, mirror flag 0 and an empty mirror
        // config string, so config is non-null after this call. A non-null argument is stored as
        // given.
        if (this.config == null) {
            this.config = new MirrorConfig(AccountManager.getInstance().getCurrentAccount().getFid(), 0, "");
        }
    }
}

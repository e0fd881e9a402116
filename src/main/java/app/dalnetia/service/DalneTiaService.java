/*
 * Issues single cloud-drive requests for files: fetching a CloudObject's details, unzipping an
 * archive, getting a folder's share link and querying storage status for a CRC. It is used through
 * one lazily created instance, whose CloudObjectParser is shared by both CloudObject lookups.
 * There are two routes. getCloudObject and getFileCrc use TokenInterceptor's no-argument form and
 * the fixed PanConfig.panUrl. The other methods derive the interceptor and base URL from a fid,
 * mirror flag and mirror config through MirrorResolver.
 */
package app.dalnetia.service;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudZipResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.study.account.AccountManager;

import app.net.ApiClient;
import app.net.Resource2;
import app.json.GsonFactory;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.MirrorResolver;
import app.dalnetia.mirror.PanConfig;
import app.net.retrofit.ResponseParser;

import java.io.IOException;

import okhttp3.ResponseBody;

public class DalneTiaService {
    public static volatile DalneTiaService instance;

    public static DalneTiaService getInstance() {
        // The outer check avoids locking once the instance exists. The inner check, made under the
        // class lock, keeps two threads from both constructing it.
        if (instance == null) {
            synchronized (DalneTiaService.class) {
                if (instance == null) {
                    instance = new DalneTiaService();
                }
            }
        }
        return instance;
    }

    /**
     * Public and shared by both CloudObject lookups. parseCloudObject uses only local variables,
     * so concurrent requests can share this parser.
     */
    public CloudObjectParser parser = new CloudObjectParser();

    /**
     * 根据resId和objectId获取CloudObject
     */
    public LiveData<Resource2<CloudObject>> getCloudObject(String objectId, String resId) {
        // Uses the no-argument interceptor and the fixed base URL, so no mirror settings are
        // involved. The body is reduced to its first data element by parseCloudObject.
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor())
                .withParser(new ResponseParser<CloudObject>() {
                    @Override
                    public CloudObject parse(ResponseBody body) throws IOException {
                        return parser.parseCloudObject(body.string());
                    }
                })
                .withBaseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getExtFileObject(objectId, AccountManager.getInstance().getCurrentAccount().getPuid(), resId);
    }

    /**
     * 根据resId和objectId获取CloudObject
     */
    public LiveData<Resource2<CloudObject>> getCloudObjectByFid(String objectId, String resId, String fid, int isMirror, String mirrorConfig) {
        // Same endpoint and arguments as getCloudObject, but the interceptor and base URL follow
        // the given fid and mirror settings, so the request goes to the URL that MirrorResolver
        // picks for that space.
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(fid, isMirror, mirrorConfig))
                .withParser(new ResponseParser<CloudObject>() {
                    @Override
                    public CloudObject parse(ResponseBody body) throws IOException {
                        return parser.parseCloudObject(body.string());
                    }
                })
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getExtFileObject(objectId, AccountManager.getInstance().getCurrentAccount().getPuid(), resId);
    }

    /**
     * 解压resid资源
     *
     * @param fileName       解压后存储的文件名称
     * @param isSavePwd      保存密码
     */
    public LiveData<Resource2<CloudZipResponse>> getZipFile(DalneTiaFile1 dalneTiaFile1, String objectIds,
                                                            String folderId, String fileName, boolean isSavePwd) {
        // dalneTiaFile1 must be non-null. Its fid and mirror settings choose the target, and its
        // resid is the first argument to unzipResource. objectIds, folderId, fileName and
        // isSavePwd are passed through unchanged.
        return ApiClient.getInstance().withInterceptors(new TokenInterceptor(dalneTiaFile1.getFid(),
                        dalneTiaFile1.getIsMirror(), dalneTiaFile1.getMirrorConfig()))
                .withParser(new ResponseParser<CloudZipResponse>() {
                    @Override
                    public CloudZipResponse parse(ResponseBody body) throws IOException {
                        return GsonFactory.fromJson(body.string(), CloudZipResponse.class);
                    }
                })
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(dalneTiaFile1.getFid(),
                        dalneTiaFile1.getIsMirror(), dalneTiaFile1.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .unzipResource(dalneTiaFile1.getResid(), objectIds, folderId, fileName, isSavePwd);
    }

    /**
     * 获取文件夹下载链接
     */
    public LiveData<Resource2<CloudFolderShareResponse>> getFolderShare(DalneTiaFile1 dalneTiaFile1) {
        // The file's resid is sent twice, as the first and fourth arguments, with the current puid
        // and the file's own puid between them. The same three fixed constants used by
        // DalneTiaRequest.shareFolder follow.
        return ApiClient.getInstance().withInterceptors(new TokenInterceptor(dalneTiaFile1.getFid(),
                        dalneTiaFile1.getIsMirror(), dalneTiaFile1.getMirrorConfig()))
                .withParser(new ResponseParser<CloudFolderShareResponse>() {
                    @Override
                    public CloudFolderShareResponse parse(ResponseBody body) throws IOException {
                        return GsonFactory.fromJson(body.string(), CloudFolderShareResponse.class);
                    }
                })
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(dalneTiaFile1.getFid(),
                        dalneTiaFile1.getIsMirror(), dalneTiaFile1.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .checkAndCreateFolderShare(dalneTiaFile1.getResid(), AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile1.getPuid(),
                        dalneTiaFile1.getResid(), "SHARE_APP", "VT_FOREVER", "USER_PAN");

    }

    /**
     * crc转url
     */
    public LiveData<Resource2<FileCrcResponse>> getFileCrc(String crc) {
        // No custom parser is added, so the response is converted by ApiClient's default. The crc
        // is sent together with the current puid.
        return ApiClient.getInstance().withInterceptors(new TokenInterceptor())
                .withBaseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getCrcStorageStatusLive(AccountManager.getInstance().getCurrentAccount().getPuid(), crc);
    }
}

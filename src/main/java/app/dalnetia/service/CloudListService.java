/*
 * Fetches folder listings from the cloud drive and exposes one shared instance. getFolderList
 * returns the user's shared group folders, and getList returns the children of a given folder.
 * Both build the request the same way from a MirrorConfig and pass the current account's puid
 * along with the object ids.
 */
package app.dalnetia.service;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;

import app.net.ApiClient;
import app.net.Resource2;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.dalnetia.mirror.MirrorResolver;

public class CloudListService {
    /**
     * 获取我的群文件列表
     */
    public LiveData<Resource2<CloudListResponse>> getFolderList(String objectIds, MirrorConfig config) {
        // Goes to listSharedDirAndFiles; getList below differs only in calling listShareDirs.
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(config.getFid(),
                        config.getIsMirror(), config.getMirrorConfig()))
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(), config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .listSharedDirAndFiles(objectIds, AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    /**
     * 获取文件夹下子文件夹和文件列表
     */
    public LiveData<Resource2<CloudListResponse>> getList(String objectIds, MirrorConfig config) {
        return ApiClient.getInstance()
                .withInterceptors(new TokenInterceptor(config.getFid(), config.getIsMirror(), config.getMirrorConfig()))
                .withBaseUrl(MirrorResolver.resolveYunPanUrl(config.getFid(), config.getIsMirror(), config.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .listShareDirs(objectIds, AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    /**
     * Created lazily by getInstance, and volatile so that a thread seeing a non-null value also
     * sees a fully constructed object.
     */
    public static volatile CloudListService instance;

    public static CloudListService getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (CloudListService.class) {
                if (instance == null) {
                    instance = new CloudListService();
                }
            }
        }
        return instance;
    }

}

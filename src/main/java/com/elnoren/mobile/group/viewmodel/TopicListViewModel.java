/*
 * Loads, searches, posts, deletes and moves topics through the TopicUploadRepository singleton,
 * and runs file and logo uploads whose outcomes land in two MediatorLiveData fields. uploadFile
 * and uploadFileWithName both feed resultLiveData, while uploadLogo feeds uploadResult, so a
 * screen observes the field that matches the upload it started. Each upload attaches the
 * repository's LiveData as a source and ignores loading updates. It detaches the source when it
 * posts a final Result. Because results are posted with postValue, they reach observers on the
 * main thread after the callback returns.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.group.branch.TopicList;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import app.net.Resource2;
import app.group.topic.TopicUploadRepository;

import java.util.HashMap;
import java.util.Map;

/**
 * 话题列表页面的视图模型类
 */
public class TopicListViewModel extends AndroidViewModel {

    /**
     * 上传结果，由上传请求的 LiveData 作为数据源
     */
    public MediatorLiveData<Result> resultLiveData = new MediatorLiveData<>();

    /**
     * 圈子头像上传结果
     */
    public MediatorLiveData<Result> uploadResult = new MediatorLiveData<>();

    public final TopicUploadRepository repository;

    public TopicListViewModel(@NonNull Application application) {
        super(application);
        repository = TopicUploadRepository.getInstance();  // 获取仓库单例
    }

    /**
     * 加载话题列表（分页）
     * 
     * @param groupId 圈子ID
     * @param page 页码
     * @param params 额外参数，为 null 时使用空 Map
     * @return LiveData<TData<TopicList>> 话题列表
     */
    public LiveData<TData<TopicList>> loadTopicList(String groupId, int page, Map<String, Object> params) {
        // Null params are replaced by an empty HashMap so the repository always gets a map; a map
        // from the caller is passed through as is.
        if (params == null) {
            params = new java.util.HashMap<>();
        }
        return repository.getTopicListPage(groupId, page, params);
    }

    /**
     * 搜索话题列表
     * @param groupId 圈子ID
     * @param keyword 搜索关键词
     */
    public LiveData<TData<String>> searchTopics(String groupId, String keyword) {
        // The keyword goes to getTopicStringByBbsId without trimming or an empty check.
        return repository.getTopicStringByBbsId(groupId, keyword);
    }

    /**
     * 发布话题
     */
    public LiveData<TData<String>> postTopic(String bbsId, String title, String content) {
        // title and content go to getTopicStringByBbsAndCircle in that order, and nothing is
        // validated here.
        return repository.getTopicStringByBbsAndCircle(bbsId, title, content);
    }

    /**
     * 上传文件，成功后结果写入 resultLiveData
     */
    public void uploadFile(Context context, UriFile fileUri, HashMap<String, String> params) {
        // Each call adds a new source to resultLiveData, which uploadFileWithName also uses, so
        // several uploads can post to it.
        final LiveData<Resource2<Result>> source = repository.uploadIntroduceImages(context, fileUri, params);
        // addSource：将上传结果的 LiveData 添加到 MediatorLiveData 中
        resultLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                // resource is used without a null check, so the source must not emit null; loading
                // updates are skipped.
                if (resource.isLoading()) {
                    // 加载中状态，不处理
                    return;
                }
                // The source is detached and the value posted on success with non-null data or on
                // failure. After a success with null data, the source stays attached and
                // nothing is posted.
                if (resource.isSuccess()) {
                    // 上传成功
                    if (resource.data != null) {
                        // 上传完成后移除数据源，避免 resultLiveData 收到多余通知
                        resultLiveData.removeSource(source);
                        resultLiveData.postValue(resource.data);
                    }
                } else {
                    // 上传失败
                    resource.getError();
                    // On failure the source is detached first and then resource.data is posted,
                    // which can be null, so observers of resultLiveData must accept null.
                    resultLiveData.removeSource(source);
                    resultLiveData.postValue(resource.data);
                }
            }
        });
    }

    /**
     * 上传圈子头像，成功后结果写入 uploadResult
     */
    public void uploadLogo(Context context, UriFile file, String bbsid, String groupId) {
        // Logo results go to uploadResult only, so they never mix with file uploads in
        // resultLiveData.
        final LiveData<Resource2<Result>> source = repository.uploadLogo(context, file, bbsid, groupId);
        uploadResult.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    return;
                }
                // Unlike uploadFile, the source is detached on any non-loading state, so a success
                // with null data also ends the upload and posts null.
                uploadResult.removeSource(source);
                // A failed upload still posts a result, so the screen can finish its save.
                uploadResult.postValue(resource.data);
            }
        });
    }

    /**
     * Exposed as a read-only LiveData, while getResultLiveData hands out the mutable
     * MediatorLiveData.
     */
    public LiveData<Result> getUploadResult() {
        return uploadResult;
    }

    /**
     * 获取 MediatorLiveData 供 UI 层监听
     */
    public MediatorLiveData<Result> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * 上传文件到圈子
     * @param context 上下文
     * @param uriFile 文件Uri
     * @param fileName 文件名
     * @param groupId 圈子ID
     */
    public void uploadFileWithName(Context context, UriFile uriFile, String fileName, String groupId) {
        // Shares resultLiveData with uploadFile, so a screen running both cannot tell from the
        // value alone which upload produced it.
        final LiveData<Resource2<Result>> source = repository.uploadFileToCircle(context, uriFile, fileName, groupId);
        resultLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    return;
                }
                if (resource.isSuccess()) {
                    // Same rule as uploadFile: a success with null data keeps the source attached
                    // and posts nothing, so it waits for a later non-null success or a failure.
                    if (resource.data != null) {
                        resultLiveData.removeSource(source);
                        resultLiveData.postValue(resource.data);
                    }
                } else {
                    resource.getError();
                    resultLiveData.removeSource(source);
                    resultLiveData.postValue(resource.data);
                }
            }
        });
    }

    /**
     * 加载话题列表（按图片宽度）
     */
    public LiveData<TData<TopicList>> getTopicList(String bbsId, int maxW, Map<String, Object> params) {
        // Same null handling as loadTopicList, but maxW takes the place of the page number in the
        // repository call.
        if (params == null) {
            params = new java.util.HashMap<>();
        }
        return repository.getTopicListWithPoff(bbsId, maxW, params);
    }

    /**
     * 批量删除话题，uuids 以逗号分隔
     */
    public LiveData<TData<String>> deleteTopics(String bbsId, String uuids) {
        // uuids is forwarded as one comma-separated string, for example "a,b"; it is not split or
        // checked here.
        return repository.deleteTopicByBatch(bbsId, uuids);
    }

    /**
     * 批量移动话题到文件夹
     */
    public LiveData<TData<String>> moveTopics(String bbsId, String uuids, String folderUuid) {
        // Uses the same batch string form as deleteTopics, with folderUuid passed as the target
        // folder.
        return repository.addTopicToFolderByBatch(bbsId, uuids, folderUuid);
    }
}

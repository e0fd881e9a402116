package app.note.launch;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.library.network.Status;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.gartetor.to.TData;

import java.util.HashMap;

import app.net.ApiClient;
import app.net.Resource2;
import app.note.remote.NoteApi;

/**
 * Form posts to full URLs and the recommended-notes query, over NoteApi. The request runs when
 * the returned LiveData is observed, so each call observes it with the owner and hands the result
 * to the optional observer.
 */
public class PostRequests {

    private static final String BASE_URL = "https://notes.example/";

    public interface ResultCallback<T> {

        void onSuccess(@Nullable T data, String accountTag, int status);

        void onFailure(String accountTag);

        void onError(Throwable e, String accountTag);
    }

    /**
     * 表单提交到完整的url，结果以TData<String>返回
     */
    public static void post(LifecycleOwner owner, String url, HashMap<String, String> params, final Observer<Resource2<TData<String>>> callback) {
        ApiClient.create(BASE_URL, true)
                .createService(NoteApi.class)
                .postUrlForm(url, params)
                .observe(owner, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> dataObject) {
                        if (callback != null) {
                            callback.onChanged(dataObject);
                        }
                    }
                });
    }

    /**
     * 表单提交到完整的url，结果以原始字符串返回
     */
    public static void postForm(LifecycleOwner owner, String url, HashMap<String, String> params, final Observer<Resource2<String>> callback) {
        ApiClient.create(BASE_URL, true)
                .createService(NoteApi.class)
                .postUrlFormString(url, params)
                .observe(owner, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> dataObject) {
                        if (callback != null) {
                            callback.onChanged(dataObject);
                        }
                    }
                });
    }

    /**
     * 获取推荐笔记，accountTag原样交回给回调，调用方用它丢弃过期的结果
     */
    public static void fetchRecommend(Context owner, String puid, String cpuid, int pageSize, int page, String keyword, int maxW,
                                      String type, String relationId, String tags, final String accountTag,
                                      final ResultCallback<TDynamicRecommendData<DynamicRecommend>> callback) {
        ApiClient.create(BASE_URL, true)
                .createService(NoteApi.class)
                .queryRecommendedCommend(puid, cpuid, pageSize, page, keyword, maxW, type, relationId, tags)
                .observe((LifecycleOwner) owner, new Observer<Resource2<TDynamicRecommendData<DynamicRecommend>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDynamicRecommendData<DynamicRecommend>> dataObject) {
                        if (callback == null || dataObject == null || dataObject.status == Status.LOADING) {
                            return;
                        }
                        if (dataObject.status == Status.SUCCESS) {
                            callback.onSuccess(dataObject.data, accountTag, dataObject.code);
                        } else if (dataObject.error != null) {
                            callback.onError(dataObject.error, accountTag);
                        } else {
                            callback.onFailure(accountTag);
                        }
                    }
                });
    }
}

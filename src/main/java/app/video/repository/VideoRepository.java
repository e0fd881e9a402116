/*
 * Fetches video lists, single videos, labels and praise and usage actions from the video service,
 * and hands the results to callers as LiveData. List and single-item requests go through
 * NetworkBuilder with a ResponseParser that calls the static parse methods. Those methods decode
 * the JSON envelope and then decode each item's content string into an AttVideo. The list loaders
 * enqueue the call and post one of three things: the parsed model, an empty model on a non-success
 * HTTP code, or a model carrying an error message on failure. The other loaders return the
 * LiveData that VideoApi produces through ApiClient.
 */
package app.video.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.study.home.mainpage2.video.bean.PraiseData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabelData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.retrofit.ResponseParser;
import app.base2.util.StringUtils2;
import app.imaging.GsonProvider;
import app.home.video.tab.VideoApi;
import errors.ErrorMessages;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

@NBSInstrumented
public class VideoRepository {

    /**
     * 此处使用volatile修饰，防止JVM内存无序排序
     */
    public volatile static VideoRepository instance;

    /**
     * Untyped entry point used by the ResponseParser in each list loader; it returns the same
     * object that parseVideoListData builds.
     */
    public static DataModel parseVideoList(String result) {
        return parseVideoListData(result);
    }

    /**
     * Untyped entry point used by loadVideoItem's parser; it returns the object built by
     * parseVideoItemData.
     */
    public static DataModel parseVideoItem(String result) {
        return parseVideoItemData(result);
    }

    /**
     * Decodes the DataModel<VideoItem> envelope. Only when result is 1 and data is non-null does
     * it also decode the item's content string as AttVideo JSON and store it on the item. Any
     * Throwable from either step, including a malformed content string, replaces the whole model
     * with an empty one holding a user-facing error message, so callers get a model instead of an
     * exception.
     */
    public static DataModel<VideoItem> parseVideoItemData(String result) {
        DataModel<VideoItem> mineDataModel;

        try {
            Gson gson = GsonProvider.get();
            Type type = new TypeToken<DataModel<VideoItem>>() {
            }.getType();
            mineDataModel = (DataModel<VideoItem>) (!(gson instanceof Gson) ? gson.fromJson(result, type) : NBSGsonInstrumentation.fromJson(gson, result, type));
            // Any result other than 1 returns the envelope exactly as decoded, with no AttVideo
            // attached.
            if (mineDataModel != null && mineDataModel.getResult() == 1 && mineDataModel.getData() != null) {
                VideoItem item = mineDataModel.getData();
                Gson gson2 = GsonProvider.get();
                Type type2 = new TypeToken<AttVideo>() {
                }.getType();
                item.setAttVideoInfo((AttVideo) (!(gson2 instanceof Gson) ? gson2.fromJson(item.getContent(), type2) : NBSGsonInstrumentation.fromJson(gson2, item.getContent(), type2)));
            }
        } catch (Throwable e) {
            mineDataModel = new DataModel<>();
            mineDataModel.setErrorMsg(ErrorMessages.toUserMessage(e));
        }
        return mineDataModel;
    }

    /**
     * Same flow as parseVideoItemData, but applied to every entry of the list. For a page holding
     * one banner and two videos, content is decoded only for the two videos, and the banner keeps
     * a null AttVideo. A failure while decoding any single entry's content discards the whole page
     * in favour of an error model.
     */
    public static DataModel<VideoListData> parseVideoListData(String result) {
        DataModel<VideoListData> mineDataModel;
        try {
            Gson gson = GsonProvider.get();
            Type type = new TypeToken<DataModel<VideoListData>>() {
            }.getType();
            mineDataModel = (DataModel<VideoListData>) (!(gson instanceof Gson) ? gson.fromJson(result, type) : NBSGsonInstrumentation.fromJson(gson, result, type));
            if (mineDataModel != null && mineDataModel.getResult() == 1 && mineDataModel.getData() != null && mineDataModel.getData().getList() != null) {
                for (VideoItem item : mineDataModel.getData().getList()) {
                    // Banners (isBanner 1) and entries with empty content are skipped, so their
                    // AttVideo stays unset.
                    if (item.getIsBanner() != 1 && StringUtils2.isNotEmpty(item.getContent())) {
                        Gson gson2 = GsonProvider.get();
                        Type type2 = new TypeToken<AttVideo>() {
                        }.getType();
                        item.setAttVideoInfo((AttVideo) (!(gson2 instanceof Gson) ? gson2.fromJson(item.getContent(), type2) : NBSGsonInstrumentation.fromJson(gson2, item.getContent(), type2)));
                    }
                }
            }
        } catch (Throwable e) {
            mineDataModel = new DataModel<>();
            mineDataModel.setErrorMsg(ErrorMessages.toUserMessage(e));
        }
        return mineDataModel;
    }

    /**
     * 获得单例的方法
     */
    public static VideoRepository getInstance() {
        // The check runs twice so the lock is taken only while instance is still null. The inner
        // check stops two threads that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (VideoRepository.class) {
                if (instance == null) {
                    instance = new VideoRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches a page of play history and posts exactly one value to the returned LiveData when the
     * call ends. pageId is sent under the key type. lastValue acts as a paging cursor: 0 leaves
     * the key out, and any other value, such as 25, is sent as "25".
     */
    public LiveData<DataModel<VideoListData>> loadVideoList(String puid, String bbsid, int pageId, int pageSize, long lastValue) {
        final MutableLiveData<DataModel<VideoListData>> liveData = new MutableLiveData<>();
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("bbsid", bbsid);
        params.put("type", String.valueOf(pageId));
        params.put("pageSize", String.valueOf(pageSize));
        if (lastValue != 0) {
            params.put("lastValue", String.valueOf(lastValue));
        }

        // The custom parser turns the raw body into the model, so response.body() below is already
        // parsed, with AttVideo filled in.
        new NetworkBuilder().setResponseParser(new ResponseParser<DataModel<VideoListData>>() {
            @Override
            public DataModel<VideoListData> parse(ResponseBody body) throws IOException {
                return parseVideoList(body.string());
            }
        }).build(ApiClient.RequestMode.DEFAULT, "https://video.example/").create(VideoApi.class).getPlayHistory(params).enqueue(new Callback<DataModel<VideoListData>>() {
            @Override
            public void onResponse(Call<DataModel<VideoListData>> call, Response<DataModel<VideoListData>> response) {
                // A non-2xx code posts an empty model without an error message, while onFailure
                // sets one. postValue is used because it may be called from any thread.
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                } else {
                    liveData.postValue(new DataModel<VideoListData>());
                }
            }

            @Override
            public void onFailure(Call<DataModel<VideoListData>> call, Throwable throwable) {
                DataModel<VideoListData> resource = new DataModel<>();
                resource.setErrorMsg(ErrorMessages.toUserMessage(throwable));
                liveData.postValue(resource);
            }
        });
        return liveData;
    }

    /**
     * Returns the LiveData built by VideoApi through ApiClient; no local parsing happens here.
     */
    public LiveData<Resource2<DataModel<VideoLabelData>>> loadVideoLabels(String puid, String bbsid, int pageId, int pageSize) {
        return ApiClient.forBaseUrl("https://video.example/").create(VideoApi.class).getLabelList(puid, bbsid, pageId, pageSize);
    }

    /**
     * Same request and callback flow as loadVideoList, but against getDataList and with a label
     * filter.
     */
    public LiveData<DataModel<VideoListData>> loadVideoListByLabel(String puid, String bbsid, String labelUuid, int pageId, int pageSize, long lastValue) {
        final MutableLiveData<DataModel<VideoListData>> liveData = new MutableLiveData<>();
        Map<String, String> params = new HashMap<>();
        params.put("puid", puid);
        params.put("bbsid", bbsid);
        // A labelUuid of "-1" leaves the labelUuid key out entirely, so the request carries no
        // label filter.
        if (!"-1".equals(labelUuid)) {
            params.put("labelUuid", labelUuid);
        }
        params.put("type", String.valueOf(pageId));
        params.put("pageSize", String.valueOf(pageSize));
        if (lastValue != 0) {
            params.put("lastValue", String.valueOf(lastValue));
        }
        new NetworkBuilder().setResponseParser(new ResponseParser<DataModel<VideoListData>>() {
            @Override
            public DataModel<VideoListData> parse(ResponseBody body) throws IOException {
                return parseVideoList(body.string());
            }
        }).build(ApiClient.RequestMode.DEFAULT, "https://video.example/").create(VideoApi.class).getDataList(params).enqueue(new Callback<DataModel<VideoListData>>() {
            @Override
            public void onResponse(Call<DataModel<VideoListData>> call, Response<DataModel<VideoListData>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                } else {
                    liveData.postValue(new DataModel<VideoListData>());
                }
            }

            @Override
            public void onFailure(Call<DataModel<VideoListData>> call, Throwable throwable) {
                DataModel<VideoListData> resource = new DataModel<>();
                resource.setErrorMsg(ErrorMessages.toUserMessage(throwable));
                liveData.postValue(resource);
            }
        });
        return liveData;
    }

    public LiveData<Resource2<DataModel<PraiseData>>> loadPraiseStatus(String puid, String bbsid) {
        return ApiClient.forBaseUrl("https://video.example/").create(VideoApi.class).addPraise(puid, bbsid);
    }

    /**
     * Passes type and pageSize straight through to VideoApi.addUsage and returns its LiveData
     * unchanged.
     */
    public LiveData<Resource2<String>> loadVideoStatus(String puid, String videoUid, int type, int pageSize) {
        return ApiClient.forBaseUrl("https://video.example/").create(VideoApi.class).addUsage(puid, videoUid, type, pageSize);
    }

    public LiveData<Resource2<DataModel>> loadVideoAction(String puid, String videoUid, String labelUid) {
        return ApiClient.forBaseUrl("https://video.example/").create(VideoApi.class).sortLabelsByPerson(puid, videoUid, labelUid);
    }

    /**
     * Same flow as loadVideoList against getDataListByPuid, sending both myPuid and puid as
     * separate keys.
     */
    public LiveData<DataModel<VideoListData>> loadMyVideoList(String myPuid, String puid, int pageId, int pageSize, long lastValue) {
        final MutableLiveData<DataModel<VideoListData>> liveData = new MutableLiveData<>();
        Map<String, String> params = new HashMap<>();
        params.put("myPuid", myPuid);
        params.put("puid", puid);
        params.put("type", String.valueOf(pageId));
        params.put("pageSize", String.valueOf(pageSize));
        if (lastValue != 0) {
            params.put("lastValue", String.valueOf(lastValue));
        }

        new NetworkBuilder().setResponseParser(new ResponseParser<DataModel<VideoListData>>() {
            @Override
            public DataModel<VideoListData> parse(ResponseBody body) throws IOException {
                return parseVideoList(body.string());
            }
        }).build(ApiClient.RequestMode.DEFAULT, "https://video.example/").create(VideoApi.class).getDataListByPuid(params).enqueue(new Callback<DataModel<VideoListData>>() {
            @Override
            public void onResponse(Call<DataModel<VideoListData>> call, Response<DataModel<VideoListData>> response) {
                if (response.isSuccessful()) {
                    liveData.postValue(response.body());
                } else {
                    liveData.postValue(new DataModel<VideoListData>());
                }
            }

            @Override
            public void onFailure(Call<DataModel<VideoListData>> call, Throwable throwable) {
                DataModel<VideoListData> resource = new DataModel<>();
                resource.setErrorMsg(ErrorMessages.toUserMessage(throwable));
                liveData.postValue(resource);
            }
        });
        return liveData;
    }

    /**
     * Unlike the list loaders, this returns the Resource2 LiveData that the built VideoApi call
     * produces. Its parser runs parseVideoItem, so the item arrives with AttVideo already decoded.
     */
    public LiveData<Resource2<DataModel<VideoItem>>> loadVideoItem(String puid , String bbsid , String uid) {
        return new NetworkBuilder().setResponseParser(new ResponseParser<DataModel<VideoItem>>() {
            @Override
            public DataModel<VideoItem> parse(ResponseBody body) throws IOException {
                return parseVideoItem(body.string());
            }
        }).build(ApiClient.RequestMode.DEFAULT, "https://video.example/").create(VideoApi.class).getOneVideo(puid , bbsid , uid);
    }

    public LiveData<Resource2<DataModel<PraiseData>>> loadPraise(String puid , String uid) {
        return ApiClient.forBaseUrl("https://video.example/").create(VideoApi.class).cancelPraise(puid , uid);
    }

}

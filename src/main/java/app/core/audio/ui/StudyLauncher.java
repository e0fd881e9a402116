package app.core.audio.ui;

import com.elnoren.video.database.SSVideoPlayListBean;

import app.core.audio.support.AudioConstants;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 一个有声读物专辑（dxid）的剧集请求：按页取剧集列表
 * The path is guessed from the callers (paged episodes of an audio series); it sits on the
 * learn.example host like the scribe video API.
 */
public class StudyLauncher {

    public static final String HOST = "http://learn.example/";

    public final String dxid;

    public StudyLauncher(String dxid) {
        this.dxid = dxid;
    }

    public String getDxid() {
        return dxid;
    }

    /**
     * 取第 page 页（从 1 开始）的剧集
     */
    public void loadPage(final int page, final PageCallback callback) {
        ApiClient.getClient(HOST).create(AudioApi.class)
                .getAudioItems(dxid, page, AudioConstants.PAGE_SIZE, "android")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JSONObject json = new JSONObject(response.body().string());
                            if (json.optInt("result") != 1) {
                                callback.onError(json.optString("errorMsg"));
                                return;
                            }
                            callback.onPageLoaded(page, json.optInt("pageCount", page), parseItems(json.optJSONArray("data"), page));
                        } catch (Exception e) {
                            callback.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callback.onError(t.getMessage());
                    }
                });
    }

    /**
     * An item without an episode number is numbered by its place in the page.
     */
    private List<SSVideoPlayListBean> parseItems(JSONArray array, int page) {
        List<SSVideoPlayListBean> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            SSVideoPlayListBean bean = new SSVideoPlayListBean();
            bean.setVideoId(item.optString("id"));
            bean.setVideoName(item.optString("title"));
            bean.setPlayUrl(item.optString("url"));
            bean.setEpisode(item.optInt("episode", (page - 1) * AudioConstants.PAGE_SIZE + i + 1));
            items.add(bean);
        }
        return items;
    }

    public interface PageCallback {
        void onPageLoaded(int page, int pageCount, List<SSVideoPlayListBean> items);

        void onError(String message);
    }

    public interface AudioApi {
        @GET("apis/audio/getAudioItems")
        Call<ResponseBody> getAudioItems(@Query("dxid") String dxid, @Query("cpage") int page,
                                         @Query("pagesize") int pageSize, @Query("type") String type);
    }
}

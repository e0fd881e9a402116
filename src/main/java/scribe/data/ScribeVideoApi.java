/*
 * Retrofit interface for video data; each call takes the full request address through @Url.
 * SCRIBE_VIDEO_URL has a %s slot for the dxid, and SEARCH_URL ends with an empty sid value.
 */
package scribe.data;

import android.arch.lifecycle.LiveData;

import com.elnoren.webkit.layer.data.VideoData;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;

import app.net.Resource2;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ScribeVideoApi {

    String SCRIBE_VIDEO_URL = "http://learn.example/apis/scribe/getScribeVideoItems?dxid=%s&cpage=1&pagesize=2147483647&type=android";
    String SEARCH_URL = "http://search.example/iphone/getdata.aspx?action=search&page=0&count=214748364&sid=";

    @GET
    LiveData<Resource2<VideoData>> getScribeVideo(@Url String objectId);

    @GET
    LiveData<Resource2<List<VideoSeriesItem>>> getScribeVideoItems(@Url String dxid);
}

package group.topic.api;

import android.arch.lifecycle.LiveData;

import com.gartetor.loader.Result;

import app.net.Resource2;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The cast-screen server: keeps the image shown on the cast screen in step with the viewer.
 */
public interface CastScreenService {

    /**
     * Sends the image (by its url), its zoom scale and the offset of the visible center, as
     * fractions of the image size, to the cast screen.
     */
    @GET("screen/syncImage")
    LiveData<Resource2<Result>> syncImage(@Query("url") String url, @Query("scale") float scale,
                                         @Query("offsetX") float offsetX, @Query("offsetY") float offsetY);
}

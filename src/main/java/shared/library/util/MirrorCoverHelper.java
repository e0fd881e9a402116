package shared.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.live.RequestLiveParamsActivity;
import com.elnoren.mobile.study.home.mainpage2.videodetail.ZhiVideoDetailActivity;
import com.elnoren.mobile.study.home.mainpage2.videodetail.bean.ZhiVideoDetailParams;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.SsvideoPlayerActivity;

import app.api.ApiUrls2;

/**
 * Opens the video and audio screens that a content broadcast names. Each opener takes the ids as a
 * query string ("videoId=..&seriesId=.."); an opener whose id is missing opens nothing.
 */
public class MirrorCoverHelper {

    /**
     * The video's detail page, which plays it.
     */
    public static void openVideoDetail(Context context, String query) {
        openVideo(context, param(query, "videoId"));
    }

    /**
     * Plays the video "videoId" on its detail page.
     */
    public static void openVideoPlay(Context context, String query) {
        openVideo(context, param(query, "videoId"));
    }

    /**
     * The live "videoId" of the stream "seriesId": its parameters are asked for, then it plays.
     */
    public static void openVideoLive(Context context, String query) {
        String videoId = param(query, "videoId");
        String seriesId = param(query, "seriesId");
        if (videoId == null || seriesId == null) {
            return;
        }
        Intent intent = new Intent(context, RequestLiveParamsActivity.class);
        intent.putExtra("streamName", seriesId);
        intent.putExtra("vdoid", videoId);
        start(context, intent);
    }

    /**
     * The open course "videoId" in the series player, as the open course list opens it.
     */
    public static void openVideoCourse(Context context, String query) {
        String videoId = param(query, "videoId");
        if (videoId == null) {
            return;
        }
        Bundle bundle = seriesBundle(videoId, 1, "opencource");
        bundle.putBoolean("canTraceAfter", true);
        bundle.putString("videoListUrl", String.format(ApiUrls2.videoVoUrl, videoId));
        openSeriesPlayer(context, bundle);
    }

    /**
     * The video series "seriesId" in the series player, as the video content center opens it.
     */
    public static void openVideoSeries(Context context, String query) {
        String seriesId = param(query, "seriesId");
        if (seriesId == null) {
            return;
        }
        openSeriesPlayer(context, seriesBundle(seriesId, 3, "subscription"));
    }

    /**
     * The audio series "seriesId" in the audio player.
     */
    public static void openAudioSeries(Context context, String query) {
        String seriesId = param(query, "seriesId");
        if (seriesId == null) {
            return;
        }
        AudioChannelInfo info = new AudioChannelInfo();
        info.setDxid(seriesId);
        Intent intent = new Intent(context, AudioPlayerActivity3.class);
        intent.putExtra("audioInfo", info);
        start(context, intent);
    }

    private static void openVideo(Context context, String videoId) {
        if (videoId == null) {
            return;
        }
        ZhiVideoDetailParams params = new ZhiVideoDetailParams();
        params.setUuid(videoId);
        Intent intent = new Intent(context, ZhiVideoDetailActivity.class);
        intent.putExtra("params", params);
        start(context, intent);
    }

    private static Bundle seriesBundle(String serid, int moduleId, String from) {
        VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
        seriesInfo.setSerid(serid);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", seriesInfo);
        bundle.putInt("videoType", 1);
        bundle.putInt("moduleId", moduleId);
        bundle.putString("from", from);
        return bundle;
    }

    private static void openSeriesPlayer(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SsvideoPlayerActivity.class);
        intent.putExtras(bundle);
        start(context, intent);
    }

    /**
     * A receiver's context is no activity, so the screen starts in a new task there.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The query's value of name, or null when it is missing or empty.
     */
    private static String param(String query, String name) {
        String value = Uri.parse("?" + query).getQueryParameter(name);
        return TextUtils.isEmpty(value) ? null : value;
    }
}

/*
 * Holds the settings for loading one video, such as request headers, the live flag, playback speed
 * and the caching choice. The single constructor sets every field, and each field has a plain
 * getter and setter, so nothing ties cacheable, cacheFile and cacheKey together.
 */
package media.model;

import java.io.File;
import java.util.Map;

public class VideoSource {


    public Map<String, String> headers ; //请求视频的header参数
    public String title;
    /**
     * The false and 1 defaults on these fields are overwritten by the only constructor, so each
     * object holds the values passed to it.
     */
    public boolean cacheable = false; // 是否支持缓存
    public boolean live = false;
    public float speed = 1f;
    public File cacheFile;
    public String cacheKey;

    /**
     * live and cacheable are both booleans, separated by speed, so passing them in the wrong order
     * still compiles.
     */
    public VideoSource(String title, Map<String, String> headers, boolean live, float speed,
                       boolean cacheable, File cacheFile, String cacheKey) {
        this.title = title;
        this.headers = headers;
        this.live = live;
        this.speed = speed;
        this.cacheable = cacheable;
        this.cacheFile = cacheFile;
        this.cacheKey = cacheKey;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public float getSpeed() {
        return speed;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isLive() {
        return live;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }


    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public File getCacheFile() {
        return cacheFile;
    }

    public void setCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}

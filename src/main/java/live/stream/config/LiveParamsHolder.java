/*
 * Keeps one LiveParams passed at construction; the final field means the held reference never
 * changes.
 */
package live.stream.config;

import com.elnoren.mobile.live.LiveParams;

/**
 * 直播参数封装
 */
public class LiveParamsHolder {
    private final LiveParams params;

    public LiveParamsHolder(LiveParams params) {
        this.params = params;
    }

    public LiveParams getParams() {
        return params;
    }


}

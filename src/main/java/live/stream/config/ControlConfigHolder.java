/*
 * Holds one LiveControlConfig set at construction; the final field means the reference cannot be
 * replaced.
 */
package live.stream.config;

import com.elnoren.mobile.exam.bean.LiveControlConfig;

public class ControlConfigHolder {
    private final LiveControlConfig config;


    public ControlConfigHolder(LiveControlConfig config) {
        this.config = config;
    }

    public LiveControlConfig getConfig() {
        return config;
    }
}

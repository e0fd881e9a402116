package com.elnoren.scan;

import java.io.Serializable;

/**
 * 扫一扫页面的选项, passed to the scan screen as an intent extra.
 */
public class ScanOptions implements Serializable {

    /**
     * 手动输入框是否可用
     */
    public boolean manualInputEnabled;
    /**
     * 相册是否可用
     */
    public boolean albumEnabled = true;

    public boolean isManualInputEnabled() {
        return manualInputEnabled;
    }

    public boolean isAlbumEnabled() {
        return albumEnabled;
    }

    public static class Builder {
        private final ScanOptions options = new ScanOptions();

        public Builder setManualInputEnabled(boolean enabled) {
            options.manualInputEnabled = enabled;
            return this;
        }

        /**
         * Same as setManualInputEnabled: shows the manual ISBN input.
         */
        public Builder setShowInput(boolean show) {
            return setManualInputEnabled(show);
        }

        /**
         * Same as setManualInputEnabled: shows the manual ISBN input.
         */
        public Builder setEnabled(boolean enabled) {
            return setManualInputEnabled(enabled);
        }

        /**
         * Same as setManualInputEnabled: shows the manual ISBN input.
         */
        public Builder setOption(boolean enabled) {
            return setManualInputEnabled(enabled);
        }

        public Builder setAlbumEnabled(boolean enabled) {
            options.albumEnabled = enabled;
            return this;
        }

        public ScanOptions build() {
            return options;
        }
    }
}

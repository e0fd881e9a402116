package app.common.reader.pages;

import lib.core.reader.pages.ReaderConfig;

/**
 * A change of the epub reader's settings: the config before and after it.
 */
public class ChangeInfo {

    private final ReaderConfig oldConfig;
    private final ReaderConfig newConfig;

    public ChangeInfo(ReaderConfig oldConfig, ReaderConfig newConfig) {
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
    }

    public ReaderConfig getOldConfig() {
        return oldConfig;
    }

    public ReaderConfig getNewConfig() {
        return newConfig;
    }

    /**
     * True when the pages are laid out again, so every page number changes.
     */
    public boolean isRelayout() {
        return oldConfig != null && newConfig != null && ReaderConfig.needsRelayout(oldConfig, newConfig);
    }
}

package app.window.controller.listener;

/**
 * Reads values of the current app config.
 */
public interface ServiceConfig {
    int getNoMoney2();
    boolean isFlagEnabled();

    default int getDisplayMode() {
        return getNoMoney2();
    }

    default boolean getMediaListener() {
        return isFlagEnabled();
    }

    ServiceConfig NO_OP = new NoOpServiceConfig();

    /**
     * Returns 0 and false.
     */
    class NoOpServiceConfig implements ServiceConfig {
        @Override
        public int getNoMoney2() {
            return 0;
        }

        @Override
        public boolean isFlagEnabled() {
            return false;
        }
    }
}

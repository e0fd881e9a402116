package app.config;

public final class BuildConfig {
    public static final boolean debug = false;
    public static final String resourcePackage = "com.elnoren.res";
    /**
     * 编译模式
     */
    public static final String buildType = "release";
}

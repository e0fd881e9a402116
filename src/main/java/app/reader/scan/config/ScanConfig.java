/*
 * Compile-time constants for the scan module: debugging off, a package name and the release build
 * type.
 */
package app.reader.scan.config;

public final class ScanConfig {
    public static final boolean DEBUG = false; //是否启用调试模式
    public static final String PACKAGE_NAME = "com.elnoren.scan.hms"; //包名
    public static final String BUILD_TYPE = "release"; //编译类型
}

/*
 * Fixed build constants for the editor library: a release build with debugging off.
 */
package app.imageeditor;

public final class EditorBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE = "com.elnoren.imageeditlibrary";
}

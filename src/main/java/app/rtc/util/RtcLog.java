/*
 * Static logging shortcuts that forward a tag and message to app.logging.Logger2, passing a
 * numeric level for each severity: 3 debug, 4 info, 5 warn, 6 error.
 */
package app.rtc.util;

public class RtcLog {
    public RtcLog() {
    }

    /**
     * The Object overloads log msg.toString(), so a null msg throws NullPointerException; String
     * arguments bind to the more specific String overloads and are passed through unchanged.
     */
    public static void logDebug(String tag, Object msg) {
        app.logging.Logger2.log(3, tag, msg.toString());
    }

    public static void logError(String tag, Object msg) {
        app.logging.Logger2.log(6, tag, msg.toString());
    }

    public static void logInfo(String tag, Object msg) {
        app.logging.Logger2.log(4, tag, msg.toString());
    }

    public static void logWarn(String tag, Object msg) {
        app.logging.Logger2.log(5, tag, msg.toString());
    }

    public static void logDebug(String tag, String msg) {
        app.logging.Logger2.log(3, tag, msg);
    }

    public static void logError(String tag, String msg) {
        app.logging.Logger2.log(6, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        app.logging.Logger2.log(4, tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        app.logging.Logger2.log(5, tag, msg);
    }
}

package app.rtc.util;

/**
 * The RTC log under the name the engine classes import: {@link RtcLog}'s logDebug, logInfo,
 * logWarn and logError.
 */
public class Logger2 extends RtcLog {
}

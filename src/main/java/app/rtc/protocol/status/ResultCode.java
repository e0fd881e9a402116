/*
 * Integer status codes: zero means success, and the negative values mark error, timeout and
 * cancellation.
 */
package app.rtc.protocol.status;

public class ResultCode {
    public static int CODE_ERROR = -1;
    public static int CODE_TIMEOUT = -2;
    public static int CODE_CANCELED = -3;
    public static int CODE_SUCCESS = 0;
}

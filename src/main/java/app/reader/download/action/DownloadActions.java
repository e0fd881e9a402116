package app.reader.download.action;

/**
 * Intent actions of the book download service and the broadcasts it sends.
 */
public class DownloadActions {

    /** Command sent to DownloadService; the "type" extra says what to do with the "id" task. */
    public static final String ACTION_DOWNLOAD = "com.elnoren.mobile.download.ACTION_DOWNLOAD";

    /** Broadcast when a download finished; the "id" extra names the task. */
    public static final String ACTION_COMPLETE = "com.elnoren.mobile.download.ACTION_COMPLETE";

    /** Broadcast when the state or progress of a download changed; the "id" extra names the task. */
    public static final String ACTION_DOWNLOAD_STATE = "com.elnoren.mobile.download.ACTION_DOWNLOAD_STATE";
}

package app.api;

import android.content.Context;

/**
 * Addresses of the message center requests: one page of a category's messages, and the read
 * receipt sent when a message is opened. Built on {@link ApiUrls#url}; the paths are inferred from
 * the callers.
 */
public class MicroCourseSaver {

    /**
     * One page of the messages of category cataid for this device, counted from the install time
     * (path inferred).
     */
    public static String getMessageListUrl(Context context, int cataid, String uniqueId, long installTime, int page, int pageSize) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "cataid", cataid);
        ApiUrls.add(query, "uniqueId", uniqueId);
        ApiUrls.add(query, "installTime", installTime);
        ApiUrls.add(query, "page", page);
        ApiUrls.add(query, "pageSize", pageSize);
        return ApiUrls.url("message-center/list", query);
    }

    /**
     * The read receipt of message id from this device (path inferred).
     */
    public static String readReceiptsUrl(Context context, String uniqueId, String id) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "uniqueId", uniqueId);
        ApiUrls.add(query, "id", id);
        return ApiUrls.url("message-center/receipts", query);
    }
}

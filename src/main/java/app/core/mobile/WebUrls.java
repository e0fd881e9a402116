package app.core.mobile;

import app.api.ApiUrls;

/**
 * Addresses of the web pages the app opens in its web viewer.
 */
public class WebUrls {

    /**
     * The note live page of a group for the given user; type names the entry (17 from the group's
     * mission menu). Path inferred.
     */
    public static String noteLiveUrl(String puid, String uid, String groupId, int type) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "puid", puid);
        ApiUrls.add(query, "uid", uid);
        ApiUrls.add(query, "groupId", groupId);
        ApiUrls.add(query, "type", type);
        return ApiUrls.url("note-live", query);
    }
}

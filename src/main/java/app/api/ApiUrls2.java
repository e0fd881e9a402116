package app.api;

/**
 * Addresses that callers fill in with String.format (the %s / %d in each template, in the order
 * the comment gives), and the user-name update address. All of them sit under the same
 * {@link ApiUrls#baseUrl} as ApiUrls' requests.
 */
public class ApiUrls2 {

    /**
     * Book detail: dx number, extra, unit id.
     */
    public static String BOOK_DETAIL_URL = ApiUrls.url("book-detail", null) + "?dxNumber=%s&extra=%s&unitId=%s";

    /**
     * Newspaper search: keyword, page.
     */
    public static String npSearchUrl = ApiUrls.url("scribe-np-search", null) + "?keyWord=%s&page=%d";

    /**
     * Audio search: keyword, page.
     */
    public static String searchAudiosUrl = ApiUrls.url("scribe-audio-search", null) + "?keyWord=%s&page=%d";

    /**
     * All newspapers, grouped by area.
     */
    public static String showAllNpPageUrl = ApiUrls.url("np-all-page", null);

    /**
     * Hot newspapers, grouped by area.
     */
    public static String showAllNpHotUrl = ApiUrls.url("np-all-hot", null);

    /**
     * Upload of a file with the user's own title, author and summary.
     */
    public static String uploadCustomUrl = ApiUrls.url("upload-custom", null);

    /**
     * Upload history: upload type, page.
     */
    public static String uploadHistoryUrl = ApiUrls.url("upload-history", null) + "?type=%d&page=%d";

    /**
     * Video categories: page, page size.
     */
    public static String videoCatasUrl = ApiUrls.url("video-catas", null) + "?page=%d&pageSize=%d";

    /**
     * Recommended videos: page, page size.
     */
    public static String videoRecomsUrl = ApiUrls.url("video-recoms", null) + "?page=%d&pageSize=%d";

    /**
     * Videos of a series: series id.
     */
    public static String videoVoUrl = ApiUrls.url("video-vo", null) + "?seriesId=%s";

    /**
     * Sets the user's name; both values go into the query.
     */
    public static String buildUpdateUserUrl(String uid, String userName) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "uid", uid);
        ApiUrls.add(query, "name", userName);
        return ApiUrls.url("update-user", query);
    }
}

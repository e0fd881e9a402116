package app;

import app.api.ApiUrls;

/**
 * Web page addresses that screens open in the web viewer; built on {@link ApiUrls}.
 */
public class AppUrls {

    /**
     * The page that casts a course's screen to a classroom display.
     */
    public static String screenCastPageUrl(String courseId) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "courseId", courseId);
        return ApiUrls.url("screen-cast", query);
    }

    /**
     * The resource center page, where the user picks resources to insert.
     */
    public static String getResourceUrl() {
        return ApiUrls.getResourceCenterUrl();
    }
}

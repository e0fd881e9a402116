package app.webapp.config;

/**
 * Switches of the web app pages.
 */
public class FeatureFlags {

    /**
     * Whether a downloaded package's page is its course_detail.html; when false the page is its
     * index.html (the download center's packages), or a page under its chapters folder.
     */
    public static boolean useCourseDetail = false;
}

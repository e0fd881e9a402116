package app.core.login.account;

/**
 * Pages opened after a login to a bound platform.
 */
public class UrlBuilder {

    public static final String UNIT_PAGE_URL = "https://m.studyapp.example/unit/home?fid=%s";
    public static final String HOME_PAGE_URL = "https://m.studyapp.example/";

    /**
     * 单位主页
     */
    public static String unitPageUrl(String fid) {
        return String.format(UNIT_PAGE_URL, fid == null ? "" : fid);
    }

    /**
     * 首页
     */
    public static String homePageUrl() {
        return HOME_PAGE_URL;
    }
}

package app.mobile.main;

import app.config.ApiHosts;

/**
 * Web pages of a subject (专题) that the subject screen opens.
 */
public class UrlBuilder {

    /**
     * The subject's information page.
     */
    public static String specialInfoUrl(String subjectId) {
        return String.format(ApiHosts.moocHost + "special/phone/specialInfo?courseid=%s", subjectId);
    }

    /**
     * The page that starts a new issue (一期) of the subject.
     */
    public static String editCatalogLogUrl(String subjectId) {
        return String.format(ApiHosts.moocHost + "special/phone/editCatalogLog?courseid=%s", subjectId);
    }
}

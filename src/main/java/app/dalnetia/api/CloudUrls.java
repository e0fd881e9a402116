/*
 * Builds cloud-disk request URLs as plain strings with String.format, inserting each value as
 * given with no URL encoding. Methods that take a mirror use it as the base when it has text and
 * otherwise fall back to PanConfig.panUrl; the rest always use panUrl. The upload-key builders
 * funnel into one another: getDefaultUploadKeyUrl leads to getFolderUploadKeyUrl, then
 * getCourseUploadKeyUrl, then getCourseFolderUploadKeyUrl, which leaves out the folderId parameter
 * when the folder is empty.
 */
package app.dalnetia.api;

import com.elnoren.study.account.AccountManager;

import app.base2.util.StringUtils2;
import app.dalnetia.mirror.PanConfig;
import app.util2.StringUtils3;

public final class CloudUrls {

    public static String getUploadKeyUrl(int maxCount, String extNames) {
        // A null mirror makes the three-argument overload fall back to panUrl.
        return getUploadKeyUrl(null, maxCount, extNames);
    }

    public static String getMediaInfoUrl(String mirror, String puid, String fileId, String objectId, String token) {
        String panUrl = PanConfig.panUrl;
        // The base is joined straight onto the path, so a mirror must supply its own trailing
        // separator, just as panUrl is used.
        return String.format((StringUtils2.hasText(mirror) ? mirror : panUrl) + "api/media/info?puid=%s&fleid=%s&objectid=%s&_token=%s", puid, fileId, objectId, token);
    }

    /**
     * Help page of the cloud disk, shown from the add-resource menu of group resources.
     */
    public static String getHelpUrl() {
        return PanConfig.panUrl + "help";
    }

    public static String getExternalFileUrl(String puid) {
        // Example: puid "123" gives panUrl + "external/m/file/123".
        return String.format(PanConfig.panUrl + "external/m/file/%s", puid);
    }

    public static String getPreviewUrl(String mirror, String puid, String objectid, String fn) {
        String panUrl = PanConfig.panUrl;
        return String.format((StringUtils2.hasText(mirror) ? mirror : panUrl) + "preview/objectshowpreview.html?puid=%s&objectid=%s&fn=%s", puid, objectid, fn);
    }

    public static String getExternalFileNameUrl(String puid, String encodeFile) {
        return String.format(PanConfig.panUrl + "external/m/file/%s?name=%s", puid, encodeFile);
    }

    public static String getShareSearchUrl(String puid, String keywords, String shareId, int size, int sorted, String shareType, int containCollect) {
        // The sorted argument fills the page parameter, and containCollect goes through %s, so the
        // int 1 becomes "1".
        return String.format(PanConfig.panUrl + "api/share/searchByName?puid=%s&kw=%s&shareid=%s&size=%d&page=%d&fldid=%s&showCollect=%s", puid, keywords, shareId, size, sorted, shareType, containCollect);
    }

    public static String getSarepanSearchUrl(String puid, String keywords, int size, int sorted, String typePan) {
        // The showCollect flag is fixed at 1 here, unlike getShareSearchUrl and getSearchUrl,
        // which take it as an argument.
        return String.format(PanConfig.panUrl + "api/sarepan/search?puid=%s&kw=%s&size=%d&page=%d&fid=%s&showCollect=1", puid, keywords, size, sorted, typePan);
    }

    public static String getSortedFilesUrl(String mirror, String puid, String typePan, int type, int size) {
        String panUrl = PanConfig.panUrl;
        return String.format((StringUtils2.hasText(mirror) ? mirror : panUrl) + "api/sortedfiles?puid=%s&type=%s&size=%d&&page=%d&version=2", puid, typePan, type, size);
    }

    public static String getSarepanSortedFilesUrl(String mirror, String puid, String typePan, int size, int sorted, String typeSare) {
        String panUrl = PanConfig.panUrl;
        return String.format((StringUtils2.hasText(mirror) ? mirror : panUrl) + "api/sarepan/sortedfiles?puid=%s&type=%s&size=%d&page=%d&fid=%s", puid, typePan, size, sorted, typeSare);
    }

    public static String getSearchUrl(String puid, String keywords, int size, int sorted, String shareType, int containCollect) {
        return String.format(PanConfig.panUrl + "api/searchByName?puid=%s&kw=%s&size=%d&page=%d&fldid=%s&showCollect=%s", puid, keywords, size, sorted, shareType, containCollect);
    }

    public static String getShareUploadKeyUrl(String mirror, String tag, String puid, int size) {
        String panUrl = PanConfig.panUrl;
        return String.format((StringUtils2.hasText(mirror) ? mirror : panUrl) + "computerFiles/upload-key-new?type=4&folderId=%s&shareId=%s&maxlimitcount=%d", tag, puid, size);
    }

    public static String getFileUploadKeyUrl(String mirror, String tag, int maxCount, String fid) {
        String panUrl = PanConfig.panUrl;
        if (!StringUtils2.hasText(mirror)) {
            mirror = panUrl;
        }

        // Example: an empty tag with maxCount 5 and fid "9" gives base +
        // "computerFiles/upload-key-new?type=3&maxlimitcount=5&fid=9"; a non-empty tag adds
        // folderId before maxlimitcount.
        if (StringUtils3.isEmpty(tag)) {
            return String.format(mirror + "computerFiles/upload-key-new?type=3&maxlimitcount=%d&fid=%s", maxCount, fid);
        } else {
            String formatStr = mirror + "computerFiles/upload-key-new?type=3&folderId=%s&maxlimitcount=%d&fid=%s";
            return String.format(formatStr, tag, maxCount, fid);
        }
    }

    public static String getDefaultUploadKeyUrl() {
        // A null mirror lets the chain below fall back to panUrl.
        return getDefaultUploadKeyUrl(null);
    }

    public static String getUploadKeyUrl(String mirror, int maxCount, String extNames) {
        String panUrl = PanConfig.panUrl;
        // Example: maxCount 5 and extNames "pdf" give base +
        // "computerFiles/upload-key-new?type=1&maxlimitcount=5&extNames=pdf".
        String formatStr = (StringUtils2.hasText(mirror) ? mirror : panUrl) + "computerFiles/upload-key-new?type=1&maxlimitcount=%d&extNames=%s";
        return String.format(formatStr, maxCount, extNames);
    }

    public static String getStatusUrl(String uuid) {
        // Uses a fixed host rather than panUrl or a mirror, and appends uuid unchanged.
        return "http://status.example/status?&d=" + uuid;
    }

    public static String getCourseUploadKeyUrl(String mirror, String fid, int maxCount, String extNames) {
        // An empty courseId still emits the courseFid key, with no value.
        return getCourseFolderUploadKeyUrl(mirror, fid, maxCount, extNames, "");
    }

    public static String getCourseFolderUploadKeyUrl(String mirror, String folderId, int maxCount, String extNames, String courseId) {
        String panUrl = PanConfig.panUrl;
        if (!StringUtils2.hasText(mirror)) {
            mirror = panUrl;
        }

        // Example: folderId "" with maxCount 3, extNames "doc" and courseId "" gives
        // "...type=1&maxlimitcount=3&extNames=doc&courseFid=".
        if (StringUtils3.isEmpty(folderId)) {
            String formatStr = mirror + "computerFiles/upload-key-new?type=1&maxlimitcount=%d&extNames=%s&courseFid=%s";
            return String.format(formatStr, maxCount, extNames, courseId);
        } else {
            String formatStr = mirror + "computerFiles/upload-key-new?type=1&folderId=%s&maxlimitcount=%d&extNames=%s&courseFid=%s";
            return String.format(formatStr, folderId, maxCount, extNames, courseId);
        }
    }

    public static String getFolderUploadKeyUrl(String folderId, int maxCount) {
        // Passes a null mirror and empty extNames, so the URL has extNames= and courseFid= with no
        // values.
        return getCourseUploadKeyUrl(null, folderId, maxCount, "");
    }

    public static String getFolderUploadKeyUrl(String mirror, String tag, int count) {
        String panUrl = PanConfig.panUrl;
        // The callee applies the same mirror fallback, so resolving it here gives the same result
        // as passing mirror straight through.
        return getCourseUploadKeyUrl(!StringUtils2.hasText(mirror) ? panUrl : mirror, tag, count, "");
    }

    public static String getExtFilesInfoUrl(String resIds, String token) {
        // The puid comes from the account signed in when this is called; getCurrentAccount() is
        // dereferenced, so a current account must exist.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return String.format(PanConfig.panUrl + "api/extfilesInfo?resids=%s&puid=%s&_token=%s", resIds, puid, token);
    }

    public static String getDefaultUploadKeyUrl(String mirror) {
        // Passes a null tag and a limit of 10, which reaches getCourseFolderUploadKeyUrl with
        // empty extNames and courseFid.
        return getFolderUploadKeyUrl(mirror, null, 10);
    }
}

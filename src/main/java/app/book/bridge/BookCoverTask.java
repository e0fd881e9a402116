/*
 * Turns a book's ssid into a cover or download URL in the background. It reads the assist info
 * cached for that ssid, queries the book detail URL built from it, and strips a known prefix from
 * the first result's epub or download URL, URL-encoding the part after coverurl=. coverCache must
 * be set before execute, or the result is null. The result goes to the callback once, after which
 * the callback is dropped.
 */
package app.book.bridge;

import com.gartetor.document.BookDetailUrlInfo;
import com.elnoren.download.MyAsyncTask;

import app.util.CoverUrlPrefixes;
import app.async.AsyncCallback;
import app.base2.util.StringUtils2;
import app.api.ApiUrls2;
import app.main.mobile.book.bridge.dao.CoverCacheDao;
import app.main.mobile.net.HttpFetcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BookCoverTask extends MyAsyncTask<String, Void, String> {

    public CoverCacheDao coverCache;

    public CoverCacheDao getCoverCache() {
        return coverCache;
    }

    public AsyncCallback callback;

    public AsyncCallback getCallback() {
        return callback;
    }

    @Override
    public String doInBackground(String... strings) {
        // Only the first argument is read.
        String ssid = strings[0];
        String result = null;
        if (ssid != null && !ssid.equals("") && coverCache != null) {
            BookDownloadAssistInfo coverAssistInfo = coverCache
                    .get(ssid);
            // Without cached assist info for this ssid, which logEventWithCode stores, no detail
            // URL can be built.
            if (coverAssistInfo == null) {
                return null;
            }
            // The detail URL template is filled with dxNumber, extra and unitId in that order.
            String url = String.format(ApiUrls2.BOOK_DETAIL_URL, coverAssistInfo.getDxNumber(),
                    coverAssistInfo.getExtra(), coverAssistInfo.getUnitId());
            List<BookDetailUrlInfo> tempinfolist = new ArrayList<BookDetailUrlInfo>();
            // The fetch fills tempinfolist and returns a string; when the list stays empty, that
            // string is returned as is.
            result = HttpFetcher.fetchUrlInfo(url, tempinfolist);
            if (tempinfolist.size() > 0) {
                BookDetailUrlInfo urlinfo = tempinfolist.get(0);
                if (urlinfo != null) {
                    String epuburl = urlinfo.getEpuburl();
                    // A non-empty epub URL decides alone: without the expected prefix the result
                    // is null, and the download URL is not tried.
                    if (!StringUtils2.isEmpty(epuburl)) {
                        if (epuburl.startsWith(CoverUrlPrefixes.EPUB_PREFIX))
                            return encodeCoverUrl(epuburl.replace(CoverUrlPrefixes.EPUB_PREFIX, ""));
                    } else {
                        String downurl = urlinfo.getDownurl();
                        if (!StringUtils2.isEmpty(downurl) && downurl.startsWith(CoverUrlPrefixes.DOWNLOAD_PREFIX)) {
                            return encodeCoverUrl(downurl.replace(CoverUrlPrefixes.DOWNLOAD_PREFIX, ""));
                        }
                    }
                }
            } else if (result != null) {
                return result;
            }
            return null;
        }
        return null;
    }

    /**
     * 修复封面url
     */
    public String encodeCoverUrl(String coverUrl) {
        // 9 is the length of "coverurl=", so everything after its last occurrence is URL-encoded
        // in GB2312, e.g. "coverurl=a b" becomes "coverurl=a+b"; text without the marker comes
        // back unchanged.
        int coverurlindex = coverUrl.lastIndexOf("coverurl=");
        if (coverurlindex == -1) {
            return coverUrl;
        }
        int len = coverUrl.length();
        String str1 = coverUrl.substring(0, coverurlindex + 9);
        String str2 = coverUrl.substring(coverurlindex + 9, len);
        StringBuffer sb = new StringBuffer(str1);
        String str3 = null;
        try {
            str3 = URLEncoder.encode(str2, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(str3);
        return sb.toString();
    }

    public void setCoverCache(CoverCacheDao coverCache) {
        this.coverCache = coverCache;
    }

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onPostExecute(result);
        }
        // Clearing the callback after its single delivery releases the reference held by this
        // task.
        this.callback = null;
    }
}

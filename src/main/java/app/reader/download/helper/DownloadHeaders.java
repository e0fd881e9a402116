package app.reader.download.helper;

import android.util.Base64;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

import app.book.util.ReaderConstants;

/**
 * Request headers of a book download: the reader's user agent, the OPDS basic-auth account when
 * one is set, and the kind, type and source of the book when given.
 */
public class DownloadHeaders {

    public static Header[] createHeaders(String kind, String type, String source) {
        List<Header> headers = new ArrayList<>();
        if (ReaderConstants.userAgent != null) {
            headers.add(new BasicHeader("User-Agent", ReaderConstants.userAgent));
        }
        if (ReaderConstants.authUsername != null) {
            String account = ReaderConstants.authUsername + ":"
                    + (ReaderConstants.authPassword == null ? "" : ReaderConstants.authPassword);
            headers.add(new BasicHeader("Authorization",
                    "Basic " + Base64.encodeToString(account.getBytes(), Base64.NO_WRAP)));
        }
        if (kind != null) {
            headers.add(new BasicHeader("kind", kind));
        }
        if (type != null) {
            headers.add(new BasicHeader("type", type));
        }
        if (source != null) {
            headers.add(new BasicHeader("source", source));
        }
        return headers.toArray(new Header[0]);
    }
}

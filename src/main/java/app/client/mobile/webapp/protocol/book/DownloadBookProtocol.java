package app.client.mobile.webapp.protocol.book;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.document.Book;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.core.mobile.webapp.WebViewerParamsParser;
import app.util.Md5Util;
import app.webapp.readbook.BookProtocolUtils;

/**
 * Bridge handler for CLIENT_DOWNLOAD_BOOK: starts the download of the page's book (the fields of
 * Book: "ssid", "bookProtocol", "bookType", ...) and tells the page it started ("status" 1).
 */
@Protocol(name = "CLIENT_DOWNLOAD_BOOK")
public class DownloadBookProtocol extends BookProtocolUtils {

    public DownloadBookProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        Book book = WebViewerParamsParser.parseBook(params);
        if (book == null || TextUtils.isEmpty(book.bookProtocol)) {
            return;
        }
        book.bookProtocol = normalizeProtocol(book.bookProtocol);
        if (TextUtils.isEmpty(book.ssid)) {
            book.ssid = Md5Util.md5(book.bookProtocol);
        }
        if (TextUtils.isEmpty(book.pdzUrl)) {
            book.pdzUrl = book.bookProtocol.replaceFirst("^book://", "http://");
        }
        bookLoader.download(book);
        webClient.notifyDownloadStarted();
    }
}

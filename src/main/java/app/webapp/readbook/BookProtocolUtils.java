package app.webapp.readbook;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.document.Book;
import com.elnoren.mobile.resource.BookResourceDownloadActivity;
import com.gartetor.ui.WebClient;

import app.util.Md5Util;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * Base of the web-page bridges that hand a book over to the app, with the clean-up of the book
 * address that the pages send.
 */
public abstract class BookProtocolUtils extends BaseProtocol {

    /**
     * Time of the last book opened, so calls that follow too closely can be spaced out.
     */
    public long lastClickTime;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The page's "ext" object of the last call, sent on with the reading statistics.
     */
    public String ext;
    /**
     * Ssid of the book this bridge opened or started downloading last.
     */
    public String ssid;
    public final BookLoader bookLoader = new BookLoader();

    public BookProtocolUtils(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * The book address as the pages send it may carry surrounding blanks and HTML-escaped
     * ampersands; both are removed so the address can be downloaded or opened as it is.
     */
    public static String normalize(String protocol) {
        if (TextUtils.isEmpty(protocol)) {
            return protocol;
        }
        return protocol.trim().replace("&amp;", "&");
    }

    public static String normalizeProtocol(String protocol) {
        return normalize(protocol);
    }

    public void openBook(String bookProtocol, int pageType, int pageNo) {
        openBookAt(bookProtocol, pageType, pageNo, pageNo);
    }

    /**
     * Opens a "book://" address: the book is fetched from the same address over http and opened
     * at startPage once it is stored; lastPage is the last page the page wants read.
     */
    public void openBookAt(String bookProtocol, int pageType, int lastPage, int startPage) {
        if (TextUtils.isEmpty(bookProtocol)) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        Book book = new Book();
        String bookSsid = Uri.parse(bookProtocol).getQueryParameter("ssid");
        book.ssid = TextUtils.isEmpty(bookSsid) ? Md5Util.md5(bookProtocol) : bookSsid;
        book.bookProtocol = bookProtocol;
        book.pdzUrl = bookProtocol.replaceFirst("^book://", "http://");
        book.startPage = startPage;
        if (lastPage > 0) {
            book.pageNo = lastPage;
        }
        bookLoader.download(book);
    }

    /**
     * Starts the download of a book; the download screen opens the book once it is stored.
     */
    public class BookLoader {

        public void download(Book book) {
            lastClickTime = System.currentTimeMillis();
            ssid = book.ssid;
            BookResourceDownloadActivity.launch(activity, book);
        }
    }
}

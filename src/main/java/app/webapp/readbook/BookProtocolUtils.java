package app.webapp.readbook;

import android.app.Activity;
import android.text.TextUtils;

import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * Base of the web-page bridges that hand a book over to the app, with the clean-up of the book
 * address that the pages send.
 */
public abstract class BookProtocolUtils extends BaseProtocol {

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
}

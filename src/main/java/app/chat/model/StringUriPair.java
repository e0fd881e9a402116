/*
 * Pairs a string with a Uri; both are public fields set once by the constructor.
 */
package app.chat.model;

import android.net.Uri;

public class StringUriPair {
    public String text;
    public Uri uri;

    public StringUriPair(String text, Uri uri) {
        this.text = text;
        this.uri = uri;
    }

    public String getText() {
        return text;
    }

    public Uri getUri() {
        return uri;
    }
}

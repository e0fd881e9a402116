package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that shows a note's body on the note detail screen. WebViewContainer creates it
 * through its one-argument constructor.
 */
public class NoteDetailWebView extends WebView {

    public NoteDetailWebView(Context context) {
        this(context, null);
    }

    public NoteDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.elnoren.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;

/**
 * Entry of the reader module: builds the intent that opens a book in the reader of its format.
 * Epub, txt and pdzx books open in the epub reader, pdz, pdg and pdf books in the pdz reader; the
 * book travels as the "cBook" extra. The readers are named by class name, as the app reaches the
 * reader module only through this entry.
 */
public class CReader {

    public static final String EPUB_READER = "com.elnoren.reader.epub.EpubActivity";
    public static final String PDZ_READER = "com.elnoren.reader.pdz.PdzActivity";

    private static CReader instance;

    public static synchronized CReader get() {
        if (instance == null) {
            instance = new CReader();
        }
        return instance;
    }

    private CReaderCallback callback;

    /**
     * The host app's side of the reader, set once when the app starts.
     */
    public void setCallback(CReaderCallback callback) {
        this.callback = callback;
    }

    public CReaderCallback getCallback() {
        return callback;
    }

    /**
     * The puid of the current user, which the host app hands as its user id; empty for none.
     */
    public String getUserPuid() {
        String userId = callback != null ? callback.getUserId() : null;
        return userId != null ? userId : "";
    }

    /**
     * Removes the note linked to a deleted mark.
     */
    public void deleteNote(Activity activity, CBook book, PageMark mark) {
        callback.deleteNote(activity, book, mark, null);
    }

    /**
     * Opens the note (or the shared notes) of a mark; the result comes back with originCode.
     */
    public void openNote(Activity activity, CBook book, PageMark mark, int originCode) {
        callback.openNote(activity, book, mark, originCode);
    }

    /**
     * The intent opening the book, or null when its format is unknown to the reader.
     */
    public static Intent getOpenBookIntent(Context context, CBook book) {
        BookFormat format = book.getFormat();
        if (format == null) {
            return null;
        }
        String reader;
        if (format.isEpub() || format.isTxt() || format.isPdzx()) {
            reader = EPUB_READER;
        } else if (format.isPdz() || format.isPdg() || format.isPdf()) {
            reader = PDZ_READER;
        } else {
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(context, reader);
        intent.putExtra("cBook", book);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens the book in its reader; false when its format is unknown to the reader.
     */
    public static boolean openBook(Context context, CBook book) {
        Intent intent = getOpenBookIntent(context, book);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}

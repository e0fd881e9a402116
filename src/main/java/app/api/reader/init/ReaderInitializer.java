package app.api.reader.init;

import android.content.Context;

import app.book.util.DatabaseHolder;

/**
 * Ties the reader's user database to the signed-in account: init after a login or account switch,
 * reset when the session ends.
 */
public class ReaderInitializer {

    /**
     * Opens the reader database of the account now signed in; the previous account's one is
     * closed by DatabaseHolder when its folder differs.
     */
    public static void init(Context context) {
        DatabaseHolder.getDatabase();
    }

    /**
     * Closes the reader database, so no reader data of the old account stays open.
     */
    public static void reset(Context context) {
        DatabaseHolder.close();
    }
}

/*
 * Writes a message to the file log through Logger2, returning early for text that
 * StringUtils3.isBlank rejects.
 */
package app.punch.quick;

import android.content.Context;

import app.cache.store.Logger2;
import app.util2.StringUtils3;

public class PunchMessage {

    public static final String TAG = "v0";

    public static void showMessage(Context context, String msg) {
        if (StringUtils3.isBlank(msg)) {
            return;
        }
        Logger2.createFileLogBuilder()
                .setTextLog(msg)
                .write();
    }

}

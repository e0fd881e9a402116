/*
 * Passes a context and title, along with the fixed string "notice", to
 * LogDecryptor.showNoteWithTitle.
 */
package app.notice.util;

import android.content.Context;

import app.util2.LogDecryptor;

/**
 * 入口
 */
public class NoticeLauncher {

    public static void openNotice(Context context, String title) {
        LogDecryptor.showNoteWithTitle(context, title, "notice");
    }


}

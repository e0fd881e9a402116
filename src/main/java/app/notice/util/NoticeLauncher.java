package app.notice.util;

import android.content.Context;

import app.lib.note.NoteUtils;

/**
 * 入口
 */
public class NoticeLauncher {

    public static void openNotice(Context context, String title) {
        // Opens the note screen with the given title under the "notice" tag.
        NoteUtils.showNoteWithTitle(context, title, "notice");
    }


}

package com.elnoren.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;

import d.g.reader.ResultCallback2;
import reader.pages.MarkNoteListener;

import java.io.File;
import java.util.List;

/**
 * What the reader module asks of the host app: the current user, the reader's user database,
 * storage locations, sharing and the analysis of reading. The app's implementation is
 * app.api.ReaderCallbackImpl, set through CReader.setCallback.
 */
public interface CReaderCallback {

    void addCommonRecord(AppCompatActivity activity, CBook book);

    void closeCReaderUserDB();

    /**
     * The mark was removed: its linked note goes too.
     */
    void deleteNote(Activity activity, CBook book, PageMark mark, ResultCallback2 callback);

    void editNote(Activity activity, CBook book, PageMark mark, int originCode);

    String getCReaderBindingInfo(String puid, String uid);

    String getCReaderCurUserName();

    String getCReaderCurUserRootDir();

    String getCReaderPublicDir();

    /**
     * The database holding the reader's bookMark table.
     */
    SQLiteDatabase getCReaderUserDB();

    String getCReaderUserId(String puid, String uid);

    String getCReaderUserLibInfo(String puid, String uid);

    String getCReaderUserNameAll(String puid, String uid);

    Uri getUriForFile(Context context, File file);

    /**
     * The id of the current user, empty for none.
     */
    String getUserId();

    boolean isShowNote();

    boolean isSupportAnalysis(String format);

    void loadNote(Activity activity, CBook book, PageMark mark, MarkNoteListener listener);

    void loadNotes(Activity activity, CBook book, List<PageMark> marks, MarkNoteListener listener);

    void openNote(Activity activity, CBook book, PageMark mark, int originCode);

    void sendReadBookJob(String ssid, int pageNo, int pageType, int pages);

    void setCReaderUserName(String uname);

    void share(Activity activity, CBook book);

    void share(Activity activity, CBook book, String content, int reqCode);

    void statisticalAnalysis();

    /**
     * Writes a new note on the marked passage.
     */
    void takeNotes(Activity activity, CBook book, PageMark mark, int originCode);

    boolean unzipPdzx(Application context, File src, File desc) throws Throwable;
}

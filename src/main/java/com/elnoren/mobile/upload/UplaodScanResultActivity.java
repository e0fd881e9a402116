/*
 * Extends the scan result list so that tapping a scanned file opens an upload form instead of
 * importing it. For books, it builds a Book from the file's extension-based type to prefill title
 * and author. For audio, it looks up an AudioItem by path or builds one from the file.
 * uploadFinished is set either by a completion broadcast or by the form's result, and finish
 * reports RESULT_OK only when it is true.
 */
package com.elnoren.mobile.upload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.bookshelf.imports.ScanBookResultActivity;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.util.EpubParser;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.bookimport.AudioFileFilter;
import app.bookimport.BookMetaParser;
import broadcast.PermissionNames;
import com.elnoren.upload.service.UploadActions;

import java.io.File;

@NBSInstrumented
public class UplaodScanResultActivity extends ScanBookResultActivity {
    /**
     * Same value as the request code used in the startActivityForResult calls and checked in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_UPLOAD = 0xff01;
    public boolean uploadFinished;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
     * exists.
     */
    public UploadFinishedReceiver uploadReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UplaodScanResultActivity.class.getName());
        super.onCreate(savedInstanceState);
        uploadReceiver = new UploadFinishedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadActions.ACTION_UPLOAD_COMPLETED);
        // Only senders holding the built permission are delivered. The null scheduler makes
        // onReceive run on the main thread.
        this.registerReceiver(uploadReceiver, intentFilter, PermissionNames.buildBroadcastPermission(this), null);

        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(uploadReceiver);
    }

    @Override
    public void onFileTapped(ImportFileInfo info) {
        // scanType comes from the superclass and decides the branch. Any other value makes the tap
        // do nothing.
        if (scanType == UploadFileInfo.bookType) {
            int type = getBookTypeOf(info);
            Book book = null;
            // The codes come from Book.getBookType. Type 1 uses EPUB metadata, 2 the PDF file
            // name, 5 BookMetaParser, and 4 only the file name as title. Any other code, including
            // -1, leaves book null and the tap is ignored.
            if (type == 1) {
                book = buildEpubBook(info);
            } else if (type == 2) {
                book = buildPdfBook(info);
            } else if (type == 5) {
                book = buildBookFromFile(info);
            } else if (type == 4){
                book = new Book();
                book.title = info.getName();
            }
            if (book != null) {
                Intent intent = new Intent(this, FileUploadFormActivity.class);
                // No type extra is sent, so the form falls back to book mode.
                intent.putExtra("title", book.title);
                intent.putExtra("autor", book.author);
                intent.putExtra("path", info.getAbsolutePath());
                startActivityForResult(intent, 0xff01);
                overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
            }

        } else if (scanType == UploadFileInfo.audioType) {
            AudioItem item = AudioFileFilter.queryAudioItem(this, info.getAbsolutePath());
            Intent it = new Intent(this, FileUploadFormActivity.class);
            // When the lookup finds nothing, a minimal item is built with the file path as URL and
            // the file name as title.
            if (item == null) {
                item = new AudioItem();
                item.setUrl(info.getAbsolutePath());
                item.setTitle(info.getName());
            }
            it.putExtra("audio", item);
            it.putExtra("type", UploadFileInfo.audioType);
            startActivityForResult(it, 0xff01);
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        }
    }

    /**
     * ImportFileInfo is passed here as a File, so its name and absolute path come from File. For
     * "Report.PDF", the lowercase search finds index 6 and the ssid becomes "Report", keeping the
     * original case. A name without ".pdf" gives -1, and substring throws.
     */
    private Book buildPdfBook(File f) {
        Book book = new Book();
        String fileName = f.getName();
        book.setSsid(fileName.substring(0, fileName.toLowerCase().lastIndexOf(".pdf")));
        book.setSsid(book.getSsid());
        book.setBookPath(f.getAbsolutePath());
        book.setBookType(2);
        book.setTitle(fileName);
        book.setCompleted(1);
        return book;
    }

    /**
     * The parsed Book is copied field by field into a fresh Book. A null result from the parser
     * makes copyBookInfo throw.
     */
    private Book buildEpubBook(File f) {
        Book book = EpubParser.getInstance(this).getBookInfo(f.getAbsolutePath(), "com/elnoren/document/Book");
        Book b = new Book();
        copyBookInfo(b, book);
        b.setBookType(1);
        b.setBookPath(f.getAbsolutePath());
        b.setCompleted(1);
        return b;
    }

    /**
     * Copies only title, author, subject, publisher and publish date. Path, type and completion
     * are set by the caller.
     */
    private void copyBookInfo(Book b, Book book) {
        b.setTitle(book.title);
        b.setAuthor(book.author);
        b.setSubject(book.subject);
        b.setPublisher(book.publisher);
        b.setPublishdate(book.publishdate);
    }

    /**
     * Returns whatever the parser builds. A null result makes onFileTapped skip the file.
     */
    private Book buildBookFromFile(File f) {
        BookMetaParser mp = new BookMetaParser();
        return mp.parseMetaDataFromPath(f.getAbsolutePath());
    }

    /**
     * Only regular files get a type. Directories, missing files, and names without the searched
     * character give -1.
     */
    private int getBookTypeOf(File f) {
        if (f.isFile()) {
            String fileName = f.getName();
            // lastIndexOf(int) searches for a character code. The substring from that index, with
            // the separator included, is what Book.getBookType receives.
            int dotIndex = fileName.lastIndexOf(46);
            if (dotIndex > -1) {
                String extension = fileName.substring(dotIndex);
                return Book.getBookType(extension);
            }
        }
        return -1;
    }

    @Override
    public void finish() {
        // the result must be set before finishing, otherwise it is not delivered
        if (uploadFinished) {

            // Without a finished upload no result is set, so the caller gets RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the form, this list stays open. The returned flag overwrites the current one and
        // is kept until finish.
        if (requestCode == 0xff01 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                uploadFinished = data.getBooleanExtra("uploadFinished", false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UplaodScanResultActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UplaodScanResultActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UplaodScanResultActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UplaodScanResultActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    public class UploadFinishedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets only the flag. The list itself is not refreshed on completion.
            if (intent.getAction().equals(UploadActions.ACTION_UPLOAD_COMPLETED)) {
                uploadFinished = true;
            }
        }
    }
}

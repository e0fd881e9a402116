package com.elnoren.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.elnoren.document.Book;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;

import app.book.util.BookUtils;
import app.file.util.FileTypes;

import java.io.File;

/**
 * Opens a document on the phone: books in a format of the built-in readers go to CReader, other
 * documents to the app of their MIME type. The document is the intent's file Uri, or the book
 * of the "bookInfo" extra, read from "extInfo" for a local file (fromType 2) or from the book
 * folder otherwise. The screen closes once the document is handed on.
 */
public class ReaderEx4Phone extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Book book = (Book) getIntent().getSerializableExtra("bookInfo");
        File file = null;
        Uri uri = getIntent().getData();
        if (uri != null && uri.getPath() != null) {
            file = new File(uri.getPath());
        } else if (getIntent().getStringExtra("extInfo") != null) {
            file = new File(getIntent().getStringExtra("extInfo"));
        } else if (book != null) {
            file = BookUtils.getStoredBookFile(this, book);
        }
        if (file == null || !file.exists()) {
            Toast.makeText(this, "文件不存在！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (book == null) {
            book = new Book(getIntent().getStringExtra("ssid"), file.getName());
        }
        CBook cBook = BookUtils.createCBook(this, book, file);
        if (cBook == null || !CReader.openBook(this, cBook)) {
            openWithOtherApp(file);
        }
        finish();
    }

    private void openWithOtherApp(File file) {
        String ext = FileTypes.getExtension(file);
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        try {
            BookUtils.openFile(this, file, mime == null ? "*/*" : mime);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Toast.makeText(this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}

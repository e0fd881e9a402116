package app.book;

import android.content.Context;

import com.elnoren.android.file.FileDirectory;

import app.file.util.StorageDirs;

/**
 * The reader's folders in the app's external files: a root holding the book folder, where each
 * book has a folder named by its ssid, and the other reader data folders such as "Users".
 */
public class BookDirectories {

    public static final String ROOT_NAME = "ssreader";
    public static final String BOOK_DIR_NAME = "book";

    public static FileDirectory getRoot(Context context) {
        return StorageDirs.externalFilesSubdirectory(context, ROOT_NAME);
    }

    public static FileDirectory getSubDirectory(Context context, String name) {
        return getRoot(context).createDirectory(name);
    }

    public static FileDirectory getBookDirectory(Context context) {
        return getSubDirectory(context, BOOK_DIR_NAME);
    }
}

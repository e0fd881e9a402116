/*
 * Copies user files and book files left in the old app folder on external storage into the current
 * book storage, then records task version 1 on the owning step. User entries are copied only when
 * no entry of the same name exists yet. For each unclassified shelf book, a stored path outside
 * the book directory is copied in and the database row is repointed at the copy. A folder named
 * after the book's ssid in the old root is also copied when the target is missing. Single-item
 * failures are printed and skipped.
 */
package migrate.book;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;

import app.util.UserSessionHolder;
import app.file.util.FileUtils2;
import app.mobile.book.BookStorage;
import app.book.ShelfRepository;
import app.base2.util.StringUtils2;
import app.notes.BookDao;
import app.datamigration.MigrationStep;
import app.datamigration.MigrationTask;

import java.io.File;
import java.util.List;

/**
 * 书籍文件迁移，从外部存储的旧应用目录迁移到书籍目录
 */
public class BookFileMigration extends MigrationTask {

    public static final int VERSION = 1;

    public BookDao bookDao;
    public ShelfRepository bookLoader;

    public BookFileMigration(@NonNull Context context) {
        super(context, VERSION);
        bookDao = new SqliteBookDao(context);
        bookLoader = new ShelfRepository(context);
    }

    @Override
    public void run(@NonNull MigrationStep migrationStep) {

        // User files go first, then books; saveVersion runs only after both passes return, so an
        // exception thrown outside their per-item try blocks skips it.
        migrateUserFiles();

        migrateBookFiles();

        migrationStep.saveVersion(getAppContext(), VERSION);
    }

    /**
     * 外部存储旧应用目录中的用户文件迁移到Users目录
     */
    private void migrateUserFiles() {
        boolean isLogin = UserSessionHolder.isLogin();
        // The old root depends on login state when the task runs:
        // bookcloud/bookcloudmobile_inhouse for a logged-in session, bookcloud/bookcloudmobile
        // otherwise, both under the external storage root.
        String bookRootDirName = isLogin ? "bookcloudmobile_inhouse" : "bookcloudmobile";
        File oldBookRootDir = new File(Environment.getExternalStorageDirectory(), "bookcloud/" + bookRootDirName);
        File oldUsersDir = new File(oldBookRootDir, "Users");
        File usersDir = BookStorage.getSubDirectory(getAppContext(), "Users").getDirectory();

        File[] files = oldUsersDir.listFiles();
        // listFiles gives null when the old Users folder is missing or not a directory, so that
        // case and an empty folder both end this pass.
        if (files == null || files.length == 0) {
            return;
        }
        for (File usersDirFile : files) {
            File newUserFile = new File(usersDir, usersDirFile.getName());
            // Existing targets are left as they are, so a rerun does not overwrite user data
            // already in place.
            if (newUserFile.exists()) {
                continue;
            }
            try {
                // 古老的用户文件，直接拷贝过来
                FileUtils2.copyFileOrDirectory(usersDirFile, newUserFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 外部存储旧应用目录中的书籍文件迁移到书籍目录
     */
    private void migrateBookFiles() {

        boolean isLogin = UserSessionHolder.isLogin();
        String bookRootDirName = isLogin ? "bookcloudmobile_inhouse" : "bookcloudmobile";
        File oldBookRootDir = new File(Environment.getExternalStorageDirectory(), "bookcloud/" + bookRootDirName);

        File bookDir = BookStorage.getBookDirectory(getAppContext()).getDirectory();

        List<Book> books = bookLoader.queryUnclassifiedBooks();

        for (Book book : books) {

            String bookPath = book.getBookPath();

            // A path already under the book directory's absolute path means the book was moved
            // before; continue then skips both the file copy and the ssid-folder step below.
            if (!StringUtils2.isEmpty(bookPath)) {
                // 已经迁移过的书籍
                if (bookPath.startsWith(bookDir.getAbsolutePath())) {
                    continue;
                }

                try {
                    File oldBookFile = new File(bookPath);
                    // Only the file name is kept, e.g. /old/x/abc.epub becomes <bookDir>/abc.epub.
                    File newBookFile = new File(bookDir.getAbsolutePath(), oldBookFile.getName());
                    FileUtils2.copyFileOrDirectory(oldBookFile, newBookFile);
                    // The row is updated only after the copy returns without throwing, so a failed
                    // copy keeps the old path.
                    book.setBookPath(newBookFile.getAbsolutePath());
                    bookDao.update(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // 老版本的书籍文件夹拷贝过来
            try {
                File oldBook = new File(oldBookRootDir, book.getSsid());
                File newBook = new File(bookDir, book.getSsid());
                // Books with an empty path also reach this step; it copies only when the old ssid
                // folder exists and the new one does not.
                if (oldBook.exists() && !newBook.exists()) {
                    FileUtils2.copyFileOrDirectory(oldBook, newBook);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}

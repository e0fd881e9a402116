/*
 * Imports a collection of files into the book shelf on a background thread and reports each file
 * back to a callback. doInBackground walks importFiles, and detectBookType gives each entry a
 * type: from its extension, or 3 for a directory holding .pdg files. importFile then copies the
 * entry into the book directory, and buildBook turns the copy into a Book with the builder for
 * that type. The book is then inserted through bookStore, or updated through bookUpdater when its
 * ssid already exists. bookStore, bookUpdater and importFiles are used without null checks, so
 * they must be set before the task runs; callback is optional, and key is read only when a type 5
 * file is built.
 */
package app.bookimport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.document.Book;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.download.MyAsyncTask;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.async.AsyncCallback;
import app.util2.Md5Utils;
import app.file.util.FileUtils2;
import app.file.util.StorageDirs;
import app.book.util.BookPathUtils;
import app.book.util.BookUtils;
import app.book.BookDirectories;
import app.storage.DocumentUtils;
import app.storage.ImageSaver;
import app.storage.IniReader;
import app.notes.BookDao;
import app.notes.ShelfDao;
import reader.pages.EpubOpener;
import app.util2.CommonUtils2;
import app.util2.Logger2;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;

@NBSInstrumented
public class BookImportTask extends MyAsyncTask<Void, ImportFileInfo, Void> {

    public EpubParser epubParser;
    public PdgParserEx pdgParser;
    public BookDao bookUpdater;
    public ShelfDao bookStore;
    public Collection<ImportFileInfo> importFiles;// 要导入的文件
    public AsyncCallback callback;
    public Context context;
    public MuPDFCore muPdfCore;
    /**
     * Passed to DocumentUtils.extractEpubToTemp when a type 5 book's cover has to be extracted;
     * set through setKey.
     */
    public String key;

    /**
     * Both parsers are created once per task and reused for every imported file.
     */
    public BookImportTask(Context context) {
        this.context = context;
        epubParser = EpubParser.getInstance(context);
        pdgParser = new PdgParserEx(  );
    }

    /**
     * Used for type 2. The ssid is half an MD5 of the absolute path, so importing the same file to
     * the same destination again gives the same ssid, and importFile updates that book instead of
     * inserting it.
     */
    private Book createDefaultBook(File f) {
        Book book = new Book();
        String fileName = f.getName();
        book.setSsid(Md5Utils.md5Half(f.getAbsolutePath()));
        book.setBookPath(f.getAbsolutePath());
        book.setBookType(2);
        book.setTitle(fileName);
        book.setCompleted(1);
        return book;
    }


    /**
     * Counts regular files directly inside dir whose names end in .pdg in any case, so "A.PDG"
     * counts; subfolders are not searched. listFiles returns null when dir is not a directory or
     * can't be read, and that counts as 0.
     */
    private int countPdgFiles(File dir) {
        File[] pdgFiles = dir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname.isFile() && pathname.getAbsolutePath().toLowerCase().endsWith(".pdg")) {
                    return true;
                }
                return false;
            }
        });

        // 0个
        if (pdgFiles == null)
            return 0;
        // 多个
        return pdgFiles.length;
    }


    /**
     * Type 5 builder; it returns null when no metadata can be parsed from the file.
     */
    @SuppressLint("DefaultLocale")
    private Book buildPdzxBook(File f) {
        BookMetaParser parser = new BookMetaParser();
        Book book = parser.parseMetaDataFromPath(f.getAbsolutePath());
        if (book != null) {
            book.setBookType(5);
            book.setBookPath(f.getAbsolutePath());
            book.setCompleted(1);
        } else {
            return null;
        }

        String newSsid = f.getName();
        // Strips the extension, so "12345678.PDZX" becomes "12345678"; lowercasing only locates
        // the index, and the base name keeps its original case.
        newSsid = newSsid.substring(0, newSsid.toLowerCase().lastIndexOf(".pdzx"));
        // 判断是否普通pdzx文件
        File destDir = BookUtils.getBookFileByNameInStorage(context, newSsid);
        // The base name replaces the metadata ssid only when the file sits in the storage folder
        // named after it; book_source is set to 2 only if the metadata ssid already equalled that
        // name.
        if (f.getParentFile().equals(destDir)) {
            if (newSsid.equals(book.ssid))
                book.book_source = 2;
            book.setSsid(newSsid);
        }
        // The cover is extracted through a temporary epub only when no stored book file exists for
        // the final ssid, so a re-import skips the extraction.
        File bookFile = BookUtils.getStoredBookFileFromDirectory(context, book);
        if (!bookFile.exists()) {
            // 保存封面
            String epubPath = DocumentUtils.extractEpubToTemp(context, pdgParser, f.getAbsolutePath(), key);
            DocumentUtils.saveEpubCover(context, epubPath, epubParser, book.ssid);
        }

        return book;
    }

    /**
     * Used for type 4; the ssid comes from DocumentUtils.fileMd5 of the file rather than from its
     * path.
     */
    private Book createFolderBook(File f) {
        Book book = new Book();
        String fileName = f.getName();
        book.setSsid(DocumentUtils.fileMd5(f));
        book.setSsid(book.getSsid());
        book.setBookPath(f.getAbsolutePath());
        book.setBookType(4);
        book.setTitle(fileName);
        book.setCompleted(1);
        return book;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (callback != null)
            callback.onPreExecute();
    }

    /**
     * 导入指定文件列表
     */
    private void importFiles(Collection<ImportFileInfo> f) {
        // Entries typed -1 are skipped without any progress report. Every other entry is published
        // exactly once, with imported set to true only when importFile returned a book. The loop
        // never checks isCancelled, so it runs through the whole collection once started.
        for (ImportFileInfo iFile : f) {
            int bookType = detectBookType(iFile);
            if (bookType > -1) {
                Book book = importFile(iFile, bookType);
                if (book != null) {
                    iFile.setImported(true);
                    publishProgress(iFile);
                } else {
                    publishProgress(iFile);
                }
            }
        }
    }

    /**
     * 从pdg文件夹构建Book对象
     */
    private Book createBookFromFolder(File folder) {
        // Returns null when folder is missing or is not a directory. If bookinfo.dat exists,
        // fields come from its "General Information" section; otherwise they come from the folder
        // name.
        Book book = null;
        if (folder.exists() && folder.isDirectory()) {
            File bookInfo = new File(folder.getAbsolutePath() + File.separator + "bookinfo.dat");
            if (bookInfo.exists()) {
                try {
                    book = new Book();
                    IniReader ir = new IniReader(bookInfo.getAbsolutePath());
                    String title = ir.getValue("General Information", "书名");
                    String author = ir.getValue("General Information", "作者");
                    String numpages = ir.getValue("General Information", "页数");
                    String ssh = ir.getValue("General Information", "SS号");
                    String pubdate = ir.getValue("General Information", "出版日期");
                    // An SS number shorter than 4 characters after trimming counts as absent. Half
                    // an MD5 of the folder path is used instead, so the ssid stays stable for that
                    // path.
                    if (ssh != null && ssh.trim().length() >= 4) {// 读取ss号
                        book.setSsid(ssh);
                    } else {
                        book.setSsid(Md5Utils.md5Half(folder.getAbsolutePath()));
                    }
                    book.setTitle(title);
                    book.setAuthor(author);
                    book.setPublishdate(pubdate);
                    if (numpages != null && !numpages.trim().equals("")) {
                        // A non-numeric page count is ignored and the page number is left unset.
                        try {
                            book.setPageNum(Integer.parseInt(numpages));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    book.setBookPath(folder.getAbsolutePath());
                    book.setBookType(3);
                    book.setCompleted(1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                String fileName = folder.getName();
                String ssh;
                // The name is split at the first underscore: "Title_12345678" gives title "Title"
                // and ssid "12345678". "Title_12" falls back to the path MD5, and a name without
                // '_' becomes the title in full.
                int index = fileName.indexOf('_');
                if (index == -1) {
                    book = new Book();
                    book.setBookPath(folder.getAbsolutePath());
                    book.setBookType(3);
                    book.setTitle(fileName);
                    book.setSsid(Md5Utils.md5Half(folder.getAbsolutePath()));
                    book.setCompleted(1);
                } else {
                    String title = fileName.substring(0, index);
                    ssh = fileName.substring(index + 1);
                    if (ssh == null || ssh.length() < 4) {// 无ss号时，用文件夹的md5值代替
                        ssh = Md5Utils.md5Half(folder.getAbsolutePath());
                    }
                    if (TextUtils.isEmpty(ssh))
                        return null;
                    book = new Book();
                    book.setSsid(ssh);
                    book.setTitle(title);
                    book.setBookPath(folder.getAbsolutePath());
                    book.setBookType(3);
                    book.setCompleted(1);
                }
                // Without bookinfo.dat, the page count is the number of .pdg files directly inside
                // the folder.
                book.setPageNum(countPdgFiles(folder));
            }
        }
        return book;
    }

    @Override
    public Void doInBackground(Void... params) {
        importFiles(importFiles);
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onPostExecute(result);
    }

    /**
     * 从Metadata构建book
     *
     * @param f 书籍文件
     * @return book对象
     */
    private Book createBookFromMetaData(File f) {
        // Type 0 builder. A null result here makes importFile return null, even though the copy
        // into the book directory has already been made.
        BookMetaParser metaParser = new BookMetaParser();
        Book book = metaParser.parseMetaDataFromPath(f.getAbsolutePath());
        if (book != null) {
            book.setBookType(0);
            book.setBookPath(f.getAbsolutePath());
            book.setCompleted(1);
        }
        return book;
    }

    @Override
    public void onProgressUpdate(ImportFileInfo... values) {
        super.onProgressUpdate(values);
        // publishProgress in this class always sends one value, so only values[0] is forwarded.
        if (values != null && values.length > 0) {
            if (callback != null) {
                callback.onUpdateProgress(values[0]);
            }
        }
    }

    /**
     * 导入指定文件
     *
     * @param file    文件
     * @param bookType 文件类型
     * @return Book实体
     */
    public Book importFile(final File file, final int bookType) {
        boolean result = false;
        // 保存文件到指定位置
        final File destFile = new File(BookDirectories.getBookDirectory(context).getDirectory(), file.getName());
        try {
            FileUtils2.copyFileOrDirectory(file, destFile);
            result = true;

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        // A failed copy returns null before anything is written to the shelf.
        if (!result) {
            return null;
        } else {
            final Book book = buildBook(destFile, bookType);
            // Only new ssids get downloadTime and isImport set before the insert; a book whose
            // ssid already exists goes through bookUpdater.update.
            if (book != null && !bookStore.isExist(book.getSsid())) {
                book.downloadTime = System.currentTimeMillis();
                book.isImport = 1;
                bookStore.insert(book);
            } else if (book != null) {
                bookUpdater.update(book);
            } else {
                return null;
            }
            String bookPath = book.getBookPath();
            // This local key, the half MD5 of the stored book path, hides the field of the same
            // name, which only buildPdzxBook reads.
            String key = Md5Utils.md5Half(bookPath);
            File tmpBookFolder = new File(StorageDirs.externalCacheSubdirectory(context, "temp").getDirectory(), key);
            Logger2.debug("folder test", "tmpBookFolder" + tmpBookFolder);
            File newFolder = new File(BookDirectories.getBookDirectory(context).getDirectory(), book.getSsid());
            // A temp cache folder for this path is moved to a folder named after the ssid, but
            // only when that ssid folder doesn't exist yet.
            if (!newFolder.exists() && tmpBookFolder.exists()) {
                tmpBookFolder.renameTo(newFolder);
            }
            // 复制pdz同目录下的Cover.jpg
            if (bookType == 0) {
                File folder = file.getParentFile();
                File cover = new File(folder, "Cover.jpg");
                if (cover.exists()) {
                    File bookFile = BookPathUtils.getBookFileByNameInStorage(context, book.ssid);
                    // mkdir creates only the last directory level, so this works only when the
                    // level above it already exists.
                    if (!bookFile.getParentFile().exists()) {
                        bookFile.getParentFile().mkdir();
                    }
                    if (!bookFile.exists()) {
                        CommonUtils2.copyFile(cover, new File(bookFile.getParentFile(), bookFile.getName()));
                    }
                }
            }
            return book;
        }

    }

    /**
     * 构建Book对象
     *
     * @param f        要导入的文件
     * @param bookType 文件类型
     * @return Book实体
     */
    public Book buildBook(File f, int bookType) {
        // Dispatches on type: 0 metadata, 1 epub, 2 default with a cover from saveCoverFromPdf, 3
        // pdg folder, 4 folder book, 5 pdzx; any other value leaves book null. Each non-null book
        // then gets an MD5 from BookUtils.computeMd5, and a failure there is only logged, leaving
        // md5 unset.
        Book book = null;
        if (bookType == 0) {// pdz文件从元数据取得书籍信息
            book = createBookFromMetaData(f);
            if (book == null)
                return null;
        } else if (bookType == 1) {// 如果是epub文件，优先取得图书信息
            // For an epub the ssid is the file MD5, and it is set before openEpub because openEpub
            // receives it.
            String md5 = DocumentUtils.fileMd5(f);
            if (md5 == null || md5.length() == 0) {
                return null;
            }
            book = new Book();
            book.setSsid(md5);
            EpubInfo bookInfo = EpubOpener.openEpub(context, f, book.getSsid());
            if (bookInfo == null) {
                return null;
            }

            // 如果没有提取到书名且没有封面，则不认为是epub文件
            if (bookInfo.title == null && (bookInfo.coverData == null || bookInfo.coverData.length == 0)) {
                return null;
            } else {
                fillEpubBook(book, bookInfo, f);
                // Errors while decoding or saving the cover are logged and do not fail the import;
                // the bitmap is recycled right after it is saved.
                try {
                    // 取出epub里面的封面并保存
                    Bitmap coverImage = null;
                    if (bookInfo.coverData != null && bookInfo.coverData.length != 0)
                        coverImage = NBSBitmapFactoryInstrumentation.decodeByteArray(bookInfo.coverData, 0, bookInfo.coverData.length);
                    if (coverImage != null) {
                        ImageSaver.saveBitmap(BookUtils.getBookFileInStorage(context, book), "Cover.jpg", coverImage);
                        coverImage.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (bookType == 3) {// 如果是文件夹，尝试从bookinfo.dat获取book信息
            book = createBookFromFolder(f);
        } else if (bookType == 2) {
            book = createDefaultBook(f);
            // 从pdf中提取cover保存
            DocumentUtils.saveCoverFromPdf(f, book.ssid, context);
        } else if (bookType == 4) {
            book = createFolderBook(f);
        } else if (bookType == 5) {
            book = buildPdzxBook(f);
        }
        // 生成书籍文件的md5值
        if (book != null) {
            try {
                book.setMd5(BookUtils.computeMd5(f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return book;
    }

    public AsyncCallback getCallback() {
        return callback;
    }

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds a type 1 book that carries another book's title, author, subject, publisher and
     * publish date, with the ssid taken from this file's MD5.
     */
    private Book createBookFromExisting(Book existing, File f) {
        Book book = new Book();
        copyMetadata(book, existing);
        book.setSsid(DocumentUtils.fileMd5(f));
        book.setSsid(book.getSsid());
        book.setBookType(1);
        book.setBookPath(f.getAbsolutePath());
        book.setCompleted(1);
        return book;
    }

    /**
     * 判断文件的类型
     *
     * @param fi 文件封装
     * @return 文件类型
     */
    private int detectBookType(File fi) {
        // A file is typed by its last extension including the dot, so "a.tar.epub" passes ".epub"
        // to Book.getBookType, and a name without any dot gives -1. A directory is type 3 only
        // when it directly contains a .pdg file.
        if (fi.isFile()) {
            String fileName = fi.getName();
            int fileTypeStartIndex = fileName.lastIndexOf('.');
            if (fileTypeStartIndex > -1) {
                String fileType = fileName.substring(fileTypeStartIndex);
                return Book.getBookType(fileType);
            }
        } else if (hasPdgFiles(fi)) {
            return 3;
        }
        return -1;
    }

    /**
     * Same fields as fillEpubBook, plus an ssid from the file MD5, but on a new Book.
     */
    private Book createEpubBook(EpubInfo info, File f) {
        Book book = new Book();
        copyEpubMetadata(book, info);
        book.setSsid(DocumentUtils.fileMd5(f));
        book.setBookType(1);
        book.setBookPath(f.getAbsolutePath());
        book.setCompleted(1);
        return book;
    }

    /**
     * Fills the book in place and leaves the ssid the caller set; no publish date comes from
     * EpubInfo.
     */
    private void fillEpubBook(Book book, EpubInfo info, File f) {
        copyEpubMetadata(book, info);
        book.setBookType(1);
        book.setBookPath(f.getAbsolutePath());
        book.setCompleted(1);
    }

    private void copyMetadata(Book target, Book origin) {
        target.setTitle(origin.title);
        target.setAuthor(origin.author);
        target.setSubject(origin.subject);
        target.setPublisher(origin.publisher);
        target.setPublishdate(origin.publishdate);
    }

    /**
     * EpubInfo.creator becomes the author.
     */
    private void copyEpubMetadata(Book book, EpubInfo info) {
        book.setTitle(info.title);
        book.setAuthor(info.creator);
        book.setSubject(info.subject);
        book.setPublisher(info.publisher);
    }

    /**
     * 文件夹是否包含pdg文件
     *
     * @return true说明存在pdg文件，反之相反
     */
    public boolean hasPdgFiles(File dir) {
        return countPdgFiles(dir) > 0;
    }

    public void setBookStore(ShelfDao bookStore) {
        this.bookStore = bookStore;
    }

    public void setBookUpdater(BookDao bookUpdater) {
        this.bookUpdater = bookUpdater;
    }

    public void setImportFiles(Collection<ImportFileInfo> importFiles) {
        this.importFiles = importFiles;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

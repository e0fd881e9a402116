/*
 * Implements the reader engine's callback interface by connecting it to the host app's accounts,
 * notes, storage, analytics and sharing. Most methods pass straight through to helpers such as
 * ReaderUserUtils, DatabaseHolder or NoteDao. The note methods build a book attachment from a
 * CBook and a PageMark, keyed by buildMarkKey, and then open the note screens. The four-argument
 * share renders an off-screen layout holding the quote, the cover and a QR code, saves it as a
 * JPEG in the external cache and passes that path on for image sharing. The Application given to
 * the constructor supplies the book directory and the analytics context.
 */
package app.api;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.EpubSharedNoteActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.reader.CReaderCallback;
import com.elnoren.reader.epub.MarkNote;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.widget.readerex.JobBookEvent2;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import app.api.chat.qrcode.QrCodeUtils;
import app.cloud.audio.DalneTiaFileHelper;
import app.note.draft.NoteDao;
import app.note.launch.NoteLauncher;
import app.resource.sync.RecentRecordManager;
import app.zenvario.UniqueIdStore;
import app.startup.api.AttachmentConverter;
import app.json.GsonFactory;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.book.BookOptions;
import app.book.util.BookPathUtils;
import app.book.util.DatabaseHolder;
import app.util.UserSessionHolder;
import app.cache.store.Logger2;
import app.file.util.StorageDirs;
import app.creader.core.config.ReaderConfig;
import app.creader.core.type.BookTypeUtils;
import app.book.BookDirectories;
import d.g.reader.ResultCallback2;
import reader.pages.MarkNoteListener;
import app.reader.util.ReaderUserUtils;
import app.reader.zip.PdzxUnzipper;
import app.common.util.tools.DensityUtil;
import app.util2.AppConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class ReaderCallbackImpl implements CReaderCallback {
    /**
     * Prefix and suffix of the share image file name. saveViewAsImage puts the current time in
     * milliseconds between them, giving names like lib_reader_share_<millis>.jpg, so successive
     * shares do not overwrite each other.
     */
    public static final String SHARE_FILE_PREFIX = "lib_reader_share_";
    public static final String SHARE_FILE_SUFFIX = ".jpg";
    public static final int SHARE_QUALITY = 4;
    /**
     * Fallback target for the share QR code when the book has no page URL.
     */
    public static final String SHARE_URL = "https://app.example/t";
    /**
     * 全局的应用上下文
     */
    public Application application;

    public ReaderCallbackImpl(Application application) {
        this.application = application;
    }

    /**
     * Encodes both ends of a marked range as "fileId,contentId,offset-fileId2,contentId2,offset2".
     * For example, a mark from file 1, content 2, offset 30 to file 1, content 3, offset 5 yields
     * "1,2,30-1,3,5". editNote and takeNotes store this string as the attachment's book mark.
     */
    private String buildMarkKey(PageMark mark) {
        StringBuilder sb = new StringBuilder();
        sb.append(mark.getFileId())
            .append(",")
            .append(mark.getContentId())
            .append(",")
            .append(mark.getOffset())
            .append("-")
            .append(mark.getFileId2())
            .append(",")
            .append(mark.getContentId2())
            .append(",")
            .append(mark.getOffset2());
        return sb.toString();
    }

    @Override
    public void addCommonRecord(AppCompatActivity activity, CBook book) {
        String extras = book.getExtras();

        // Without extras there is nothing to record, because the resource is built entirely from
        // that JSON.
        if (StringUtils2.isEmpty(extras)) {
            return;
        }


        // Extras are parsed as a DalneTiaFile1 JSON object; a parse failure is not caught here,
        // unlike in share().
        Resource resource =  DalneTiaFileHelper.toResourceWithAccount(GsonFactory.fromJson(extras, DalneTiaFile1.class), AccountManager.getInstance().getCurrentAccount());

        // The result of markAsTop is observed with the activity as the lifecycle owner, and the
        // toasts use the application context. A result of 1 shows the "added" toast and 2 shows
        // the "already a common item" toast. Null and any other value show nothing.
        final Context context = activity.getApplicationContext();
        RecentRecordManager.getInstance().markAsTop(context, resource)
                .observe(activity, new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer integer) {
                        if (integer == null) {
                            return;
                        }
                        if (integer == 1) {
                            ToastUtils2.show(context, "添加成功");
                        } else if (integer == 2) {
                            ToastUtils2.show(context, "已经加为常用了");
                        }
                    }
                });
    }

    @Override
    public void closeCReaderUserDB() {
        DatabaseHolder.close();
    }

    @Override
    public void deleteNote(Activity activity, CBook book, PageMark mark, ResultCallback2 callback) {
        // Deletion is recorded only by flagging the note linked to the mark, found by its note
        // cid, as edited in the local note store.
        NoteDao.getInstance(activity).markNoteEdited(mark.getNoteCid());
    }

    /**
     * Packs the book metadata and the marked passage into one book attachment and reopens the
     * existing note, identified by the mark's note cid, in the note editor. Subject and title both
     * take the book title. Extract and content both take the marked text.
     */
    @Override
    public void editNote(Activity activity, CBook book, PageMark mark, int originCode) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(39);
        AttBook attBook = new AttBook();
        attBook.setBookAuthor(book.getAuthor());
        attBook.setBookContent(mark.getContent());
        attBook.setBookDetailUrl(book.getPageUrl());
        attBook.setBookUrl(book.getPageUrl());
        attBook.setBookDownUrl(book.getDownloadUrl());
        attBook.setBookDXId(book.getDxid());
        attBook.setBookType(BookTypeUtils.getBookType(book.getFormat()));
        // Prefers the remote cover URL and falls back to the local cover path when the URL is null
        // or empty.
        attBook.setBookCoverUrl(TextUtils.isEmpty(book.getCoverUrl()) ? book.getCoverPath() : book.getCoverUrl());
        attBook.setBookISBN(book.getIsbn());
        attBook.setBookPublishDate(book.getPublishDate());
        attBook.setBookPublisher(book.getPublisher());
        attBook.setBookTitle(book.getTitle());
        attBook.setBookSSId(book.getSsid());
        attBook.setBookSubject(book.getTitle());
        attBook.setBookChapter(mark.getChapterTitle());
        attBook.setBookExtract(mark.getContent());
        attBook.setBookMark(buildMarkKey(mark));

        attachment.setAtt_book(attBook);
        attachments.add(attachment);

        // The attachment list is passed only when the book has a page URL; otherwise null goes in
        // its place and the note opens without the book attachment.
        NoteLauncher.launchNoteWithId(activity,
                null, null,
                book.getId(),
                TextUtils.isEmpty(book.getPageUrl()) ? null : attachments,
                false, true, false, false, false, null, true,
                originCode, book.getTitle(), "", mark, book,
                mark.getNoteCid());
    }

    @Override
    public String getCReaderBindingInfo(String puid, String uid) {
        return ReaderUserUtils.getBindingInfo(puid, uid);
    }

    /**
     * Builds a new ReaderConfig on every call and caches nothing. The application id, the book
     * directory under this application, the fixed reader option and the device's unique id are
     * read fresh each time.
     */
    public ReaderConfig getCReaderConfig() {
        ReaderConfig config = new ReaderConfig();
        config.set(UserSessionHolder.getApplicationId());
        config.set(BookDirectories.getBookDirectory(application).getDirectory());
        config.setOption(BookOptions.READER_OPTION);
        config.set(UniqueIdStore.getInstance().getUniqueId());
        return config;
    }

    @Override
    public String getCReaderCurUserName() {
        return ReaderUserUtils.getCurUserName();
    }

    @Override
    public String getCReaderCurUserRootDir() {
        return ReaderUserUtils.getCurUserRootDir();
    }

    @Override
    public String getCReaderPublicDir() {
        return ReaderUserUtils.getPublicDir();
    }

    @Override
    public SQLiteDatabase getCReaderUserDB() {
        return DatabaseHolder.getDatabase();
    }

    @Override
    public String getCReaderUserId(String puid, String uid) {
        return ReaderUserUtils.getUserId(puid, uid);
    }

    @Override
    public String getCReaderUserLibInfo(String puid, String uid) {
        return ReaderUserUtils.getUserLibInfo(puid, uid);
    }

    @Override
    public String getCReaderUserNameAll(String puid, String uid) {
        return ReaderUserUtils.getUserNameAll(puid, uid);
    }

    @Override
    public Uri getUriForFile(Context context, File file) {
        // The authority is the application id followed by ".appFileProvider". It must match a
        // FileProvider that the app has registered, and the file must lie under one of that
        // provider's configured paths, or FileProvider.getUriForFile throws.
        return FileProvider.getUriForFile(
            context, UserSessionHolder.getApplicationId() + ".appFileProvider", file);
    }

    @Override
    public String getUserId() {
        // Guests get an empty string, and so does an account whose puid is null. The current
        // account is read only for non-guests.
        String puid = (AccountManager.getInstance().isGuest()) ? null : AccountManager.getInstance().getCurrentAccount().getPuid();
        return puid == null ? "" : puid;
    }

    @Override
    public boolean isShowNote() {
        return AppConfig.SHOW_NOTE;
    }

    @Override
    public boolean isSupportAnalysis(String format) {
        // Matching ignores case, so "PDF" returns true and "mobi" returns false. A null format
        // returns false, because equalsIgnoreCase(null) is false.
        return "epub".equalsIgnoreCase(format) || "pdg".equalsIgnoreCase(format)
            || "txt".equalsIgnoreCase(format) || "pdf".equalsIgnoreCase(format);
    }

    @Override
    public void loadNote(Activity activity, CBook book, PageMark mark, MarkNoteListener listener) {
        NoteDao dao = NoteDao.getInstance(activity);
        // The listener is called only when the mark carries a note cid. If no note is stored under
        // that cid, toMarkNote still produces an empty MarkNote for it.
        if (!TextUtils.isEmpty(mark.getNoteCid())) {
            Note note = dao.getNote(mark.getNoteCid());
            if (listener != null) {
                listener.onNoteSelected(toMarkNote(note, mark.getUuid()));
            }
        }
    }

    @Override
    public void loadNotes(Activity activity, CBook book, List<PageMark> marks, MarkNoteListener listener) {
        List<MarkNote> markNotes = new ArrayList<>();
        NoteDao dao = NoteDao.getInstance(activity);
        for (PageMark mark : marks) {
            // Marks without a note cid, and cids with no stored note, are skipped.
            if (!TextUtils.isEmpty(mark.getNoteCid())) {
                Note note = dao.getNote(mark.getNoteCid());
                if (note != null) {
                    markNotes.add(toMarkNote(note, mark.getUuid()));
                }
            }
        }
    }

    @Override
    public void openNote(Activity activity, CBook book, PageMark mark, int originCode) {
        // When the count is positive and the cid list is non-empty, the shared-notes screen opens
        // with the whole cid list and no result is expected. Otherwise the single note is shown by
        // its cid, and its result comes back to the activity under originCode.
        if (mark.getCount() > 0 && !TextUtils.isEmpty(mark.getNoteCids())) {
            Intent intent = new Intent(activity, EpubSharedNoteActivity.class);
            intent.putExtra("noteCids", mark.getNoteCids());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", mark.getNoteCid());
            activity.startActivityForResult(intent, originCode);
        }
    }

    @Override
    public void sendReadBookJob(String ssid, int pageNo, int pageType, int pages) {
        // Packs the page position into a JobBookEvent2 and posts it on the default EventBus. This
        // method neither waits for nor knows about subscribers.
        JobBookEvent2.JobBook jobBook = new JobBookEvent2.JobBook();
        jobBook.setSsid(ssid);
        jobBook.setCurPageNo(pageNo);
        jobBook.setCurPageType(pageType);
        jobBook.setPages(pages);
        JobBookEvent2 event2 = new JobBookEvent2(jobBook);
        EventBus.getDefault().post(event2);
    }

    @Override
    public void setCReaderUserName(String uname) {
        // A null or empty name clears the has-user flag, and the name itself is stored either way.
        ReaderUserUtils.setHasUser(!TextUtils.isEmpty(uname));
        ReaderUserUtils.setCurUserName(uname);
    }

    @Override
    public void share(Activity activity, CBook book) {
        String extras = book.getExtras();

        // Only non-null extras are shared. A JSON parse error or a failure inside shareFile is
        // printed and swallowed, so the reader sees no error.
        if (extras != null) {

            try {
                DalneTiaFile1 dalneTiaFile1 = GsonFactory.fromJson(extras, DalneTiaFile1.class);

                CloudDetailsActivity.shareFile(activity, dalneTiaFile1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void statisticalAnalysis() {
        // Records an "openBook" analytics event against the application context.
        MobclickAgent.onEvent(application, "openBook");
    }

    /**
     * Builds the same attachment as editNote but creates a new note. With a page URL, the
     * attachment list is passed and the initial text is empty. Without one, no attachment is
     * passed and the marked passage itself becomes the note's initial text.
     */
    @Override
    public void takeNotes(Activity activity, CBook book, PageMark mark, int originCode) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(39);
        AttBook attBook = new AttBook();
        attBook.setBookAuthor(book.getAuthor());
        attBook.setBookContent(mark.getContent());
        attBook.setBookDetailUrl(book.getPageUrl());
        attBook.setBookUrl(book.getPageUrl());
        attBook.setBookDownUrl(book.getDownloadUrl());
        attBook.setBookDXId(book.getDxid());
        attBook.setBookType(BookTypeUtils.getBookType(book.getFormat()));
        attBook.setBookCoverUrl(TextUtils.isEmpty(book.getCoverUrl()) ? book.getCoverPath() : book.getCoverUrl());
        attBook.setBookISBN(book.getIsbn());
        attBook.setBookPublishDate(book.getPublishDate());
        attBook.setBookPublisher(book.getPublisher());
        attBook.setBookTitle(book.getTitle());
        attBook.setBookSSId(book.getSsid());
        attBook.setBookSubject(book.getTitle());
        attBook.setBookChapter(mark.getChapterTitle());
        attBook.setBookExtract(mark.getContent());
        attBook.setBookMark(buildMarkKey(mark));

        attachment.setAtt_book(attBook);
        attachments.add(attachment);

        if (!TextUtils.isEmpty(book.getPageUrl())) {
            NoteLauncher.launchCreateNote(activity, null, null, book.getId(),
                    attachments, false, true, false,
                    false, false, null, true, originCode, book.getTitle(), "",
                    mark, book, null, null, 1, "{\"type\":11,\"desc\":\"\"}", null);
        } else {
            NoteLauncher.launchCreateNote(activity, null, null, book.getId(),
                    null, false, true, false, false, false, null, true,
                    originCode, book.getTitle(), mark.getContent(), mark, book, null, null, 1, "{\"type\":11,\"desc\":\"\"}", null);
        }
    }

    @Override
    public boolean unzipPdzx(Application context, File src, File desc) throws Throwable {
        // The unzip key comes from UniqueIdStore, and any failure propagates to the caller as a
        // Throwable.
        return PdzxUnzipper.unzip(context, src, desc, UniqueIdStore.getInstance().getUnzipKey());
    }

    /**
     * Never returns null. A null note yields an empty MarkNote that does not carry the mark id
     * either.
     */
    private MarkNote toMarkNote(Note note, String markId) {
        MarkNote markNote = new MarkNote();
        if (note != null) {
            markNote.setTitle(note.getTitle());
            markNote.setMarkId(markId);
            markNote.setId(note.getCid());
            markNote.setContent(note.getContent());
        }
        return markNote;
    }

    /**
     * The request code goes through to the image share, so the result returns to the calling
     * activity under it.
     */
    @Override
    public void share(Activity activity, CBook book, String content, int reqCode) {
        buildShareImage(activity, book, content, reqCode);
    }

    /**
     * The layout is inflated without a parent and never attached to a window. For that reason it
     * is measured and laid out by hand before its drawing cache is built and it is drawn to a
     * bitmap.
     */
    private void buildShareImage(final Activity activity, final CBook book,
                                 String content, final int reqCode) {
        View shareView = LayoutInflater.from(activity).inflate(R.layout.lib_epub_share_layout, null);
        final TextView shareContentTv = (TextView) shareView.findViewById(com.gartetor.R.id.shareContentTv);
        ScrollView shareRoot = (ScrollView) shareView.findViewById(com.gartetor.R.id.shareRoot);
        final ImageView iv_divider = (ImageView) shareView.findViewById(com.gartetor.R.id.iv_divider);
        final LinearLayout shareBottomLayout = (LinearLayout) shareView.findViewById(com.gartetor.R.id.shareBottomLayout);
        shareRoot.setDrawingCacheEnabled(true);
        ImageView shareBookQrCodeIv = (ImageView) shareView.findViewById(com.gartetor.R.id.shareBookQrCodeIv);
        shareRoot.setDrawingCacheQuality(0X100000);
        TextView shareAuthor = (TextView) shareView.findViewById(com.gartetor.R.id.shareAuthor);
        TextView shareBookAuthor = (TextView) shareView.findViewById(com.gartetor.R.id.shareBookAuthor);
        TextView shareTime = (TextView) shareView.findViewById(com.gartetor.R.id.shareTime);
        TextView shareBookName = (TextView) shareView.findViewById(com.gartetor.R.id.shareBookName);
        ImageView shareBookCover = (ImageView) shareView.findViewById(com.gartetor.R.id.shareBookCover);
        shareContentTv.setText(content);
        // Account names longer than four characters are cut to four characters followed by "...",
        // so "Alexandra" becomes "Alex...". An empty name leaves the layout's own text in place.
        String author = AccountManager.getInstance().getCurrentAccount().getName();
        if (!TextUtils.isEmpty(author)) {
            if (author.length() > 4) {
                author = author.substring(0, 4) + "...";
            }
            shareAuthor.setText(author);
        }
        // The date is formatted as year-month-day in the device's default time zone.
        shareTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // The cover is decoded only when the book has an ssid. An inSampleSize of 1 decodes the
        // file at full resolution.
        if (!TextUtils.isEmpty(book.getSsid())) {
            File file = BookPathUtils.getCoverFile(activity, book.getSsid());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            shareBookCover.setImageBitmap(NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options));
        }
        // The title is inserted into the localized "extracted from" format string.
        shareBookName.setText(String.format(
            activity.getResources().getString(R.string.lib_epub_share_extracted_from), book.getTitle()));
        if (!TextUtils.isEmpty(book.getAuthor())) {
            shareAuthor.setVisibility(View.VISIBLE);
            shareBookAuthor.setText(book.getAuthor());
        }

        // With a page URL, the QR code points to the book page and the divider and bottom section
        // are shown. Otherwise the QR code encodes SHARE_URL, the divider keeps its space but is
        // hidden, and the bottom section collapses. In both cases the code is a 60dp square
        // converted to pixels.
        if (!TextUtils.isEmpty(book.getPageUrl())) {
            iv_divider.setVisibility(View.VISIBLE);
            shareBottomLayout.setVisibility(View.VISIBLE);
            shareBookQrCodeIv.setImageBitmap(QrCodeUtils.createQrCode(book.getPageUrl(),
                DensityUtil.dp2px(activity, 60.0f), DensityUtil.dp2px(activity, 60.0f)));
        } else {
            iv_divider.setVisibility(View.INVISIBLE);
            shareBottomLayout.setVisibility(View.GONE);
            shareBookQrCodeIv.setImageBitmap(QrCodeUtils.createQrCode(SHARE_URL,
                DensityUtil.dp2px(activity, 60.0f), DensityUtil.dp2px(activity, 60.0f)));
        }
        // Width is pinned to the screen width and height is left unspecified, so the scroll view
        // measures to the full height of its content. The layout then uses that height, so the
        // captured image holds the whole text rather than one screen.
        shareRoot.measure(View.MeasureSpec.makeMeasureSpec(DensityUtil.getScreenWidth(activity), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 布局位于（0，0）
        shareRoot.layout(0, 0, DensityUtil.getScreenWidth(activity), shareRoot.getMeasuredHeight());
        // 模拟系统绘图机制
        shareRoot.buildDrawingCache(true);
        // 即可得到view中的图像
        String imgPath = saveViewAsImage(shareRoot);
        // The drawing cache is turned off only after the image file is written and handed to the
        // share call.
        AttachmentConverter.shareImage(activity, imgPath, "", reqCode);
        shareRoot.setDrawingCacheEnabled(false);
    }

    /**
     * Draws the view into a new ARGB_4444 bitmap of its current size and writes it as a JPEG at
     * quality 80 to a newly named file in the external cache's "temp" directory. createBitmap
     * needs a non-zero width and height, which is why the view is laid out first. IOExceptions are
     * logged rather than thrown, and the path stays "" if creating or opening the file fails. The
     * bitmap is recycled in every case, after compress is done with it.
     */
    private String saveViewAsImage(ScrollView scrollView) {
        String path = "";
        Bitmap b = Bitmap.createBitmap(scrollView.getWidth(), scrollView.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        scrollView.draw(c);
        try {
            File file = new File(StorageDirs.externalCacheSubdirectory(scrollView.getContext(), "temp").getDirectory(),
                    SHARE_FILE_PREFIX + System.currentTimeMillis() + SHARE_FILE_SUFFIX);
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            path = file.getAbsolutePath();
            bos.flush();
            bos.close();
        } catch (IOException e) {
            Logger2.getInstance().e("ReaderCallBackImpl", Log.getStackTraceString(e));
        } finally {
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
        return path;
    }

}

package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.document.Book;
import com.elnoren.download.entity.DownloadFileInfo;

import java.io.File;

import app.book.BookMenu;
import app.book.util.BookPathUtils;
import app.notes.BookDao;
import app.reader.download.DownloadListener;
import app.reader.download.DownloadManager;
import app.swipeback.ResourceUtils;
import app.swipeback.view.ViewUtils;
import app.util2.Logger2;

/**
 * One book on the shelf: its cover and title, its reading or download progress, its selection
 * mark and the delete/rename menu. As a download listener it shows the progress of its book's
 * download. Child views are looked up by name, so the same class serves the layouts of several
 * apps; views a layout lacks are skipped.
 */
public class BookView extends FrameLayout implements DownloadListener, View.OnClickListener, View.OnLongClickListener {
    public String pCode = "BookView";
    public Book book;
    public BookDao bookDao;
    public BookMenu.BookMenuCallback eventAdapter;
    public BookMenu.BookViewListener longClickListener;
    public int position;
    public boolean adjustBookCover;
    public boolean bookSelected;
    public boolean paused;

    public ImageView coverView;
    public TextView titleView;
    public TextView subjectView;
    public TextView tvLoadSize;
    public View ivLoading;
    public CheckBox selectView;
    public View menuView;
    public View processView;
    public ProgressBar progressBar;
    public TextView progressText;

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        coverView = findByName("book_cover");
        titleView = findByName("book_name");
        subjectView = findByName("book_read_progress");
        tvLoadSize = findByName("load_size");
        ivLoading = findByName("load_state");
        selectView = findByName("cbSelect");
        menuView = findByName("ll_bookview_menu");
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    private <T extends View> T findByName(String name) {
        return ViewUtils.findView(this, ResourceUtils.getResourceId(getContext(), "id", name));
    }

    /**
     * The container that holds the download progress; the whole view unless a subclass has its own.
     */
    public ViewGroup getProcessContainer() {
        return this;
    }

    public int getProcessLayoutId() {
        return ResourceUtils.getResourceId(getContext(), "layout", "book_dl_process");
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void setBookDao(BookDao bookDao) {
        this.bookDao = bookDao;
    }

    public void setEventAdapter(BookMenu.BookMenuCallback eventAdapter) {
        this.eventAdapter = eventAdapter;
    }

    public void setOnBookViewLongClickListener(BookMenu.BookViewListener listener) {
        this.longClickListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAdjustBookCover(boolean adjustBookCover) {
        this.adjustBookCover = adjustBookCover;
    }

    public void setCoverBackground(int resId) {
        if (coverView != null) {
            coverView.setBackgroundResource(resId);
        }
    }

    /**
     * Shows the book; with no cover given, the Cover.jpg stored beside the book is used when it
     * exists.
     */
    public void showBook(Book book, Bitmap cover, Bitmap defaultCover) {
        this.book = book;
        if (titleView != null) {
            titleView.setText(book.getTitle());
        }
        if (cover == null) {
            File coverFile = BookPathUtils.getBookCoverFile(getContext(), book);
            if (coverFile.exists()) {
                cover = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
            }
        }
        bindBook(book, cover, defaultCover);
    }

    /**
     * Puts the cover into the cover view, keeping the cover background when there is none.
     */
    public void bindBook(Book book, Bitmap cover, Bitmap defaultCover) {
        if (coverView == null) {
            return;
        }
        Bitmap bitmap = cover != null ? cover : defaultCover;
        if (bitmap != null) {
            coverView.setScaleType(adjustBookCover ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
            coverView.setImageBitmap(bitmap);
        } else {
            coverView.setImageDrawable(null);
        }
    }

    /**
     * Shows the book again as it is now.
     */
    public void refresh() {
        if (book != null) {
            showBook(book, null, null);
        }
    }

    public void setSubjectAuthor(String text) {
        if (subjectView != null) {
            subjectView.setText(text);
        }
    }

    /**
     * Shows how far the book was read; a negative percent means no progress is kept for it.
     */
    public void showReadingProgress(Book book, float percent) {
        if (subjectView == null) {
            return;
        }
        if (percent < 0) {
            subjectView.setText("");
        } else if (percent == 0) {
            subjectView.setText("未读");
        } else {
            subjectView.setText(String.format("已读%.1f%%", percent));
        }
    }

    public void setTvLoadSize(int visibility) {
        if (tvLoadSize != null) {
            tvLoadSize.setVisibility(visibility);
        }
    }

    public void setIvLoading(int visibility) {
        if (ivLoading != null) {
            ivLoading.setVisibility(visibility);
        }
    }

    public void setBookSelected(boolean selected) {
        this.bookSelected = selected;
        if (selectView != null) {
            selectView.setChecked(selected);
        }
    }

    /**
     * Hides the delete/rename menu.
     */
    public void closeMenu() {
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }

    public void resetMenuState() {
        closeMenu();
    }

    /**
     * Clears what the view showed of its former book: progress, selection and menu.
     */
    public void reset() {
        book = null;
        paused = false;
        bookSelected = false;
        hideProcess();
        closeMenu();
        if (selectView != null) {
            selectView.setChecked(false);
        }
    }

    /**
     * Paused downloads show their progress in grey, running ones in the normal colour.
     */
    public void setProgressColor(boolean paused) {
        this.paused = paused;
        if (progressText != null) {
            progressText.setTextColor(paused ? Color.GRAY : Color.WHITE);
        }
    }

    private void ensureProcess() {
        if (processView == null) {
            ViewGroup container = getProcessContainer();
            int layoutId = getProcessLayoutId();
            if (container == null || layoutId == 0) {
                return;
            }
            processView = LayoutInflater.from(getContext()).inflate(layoutId, container, false);
            container.addView(processView);
            progressBar = ViewUtils.findView(processView, ResourceUtils.getResourceId(getContext(), "id", "pb_download"));
            progressText = ViewUtils.findView(processView, ResourceUtils.getResourceId(getContext(), "id", "tv_download"));
        }
        processView.setVisibility(View.VISIBLE);
    }

    private void hideProcess() {
        if (processView != null) {
            processView.setVisibility(View.GONE);
        }
    }

    private void showProcessText(String text, int progress) {
        ensureProcess();
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progressText != null) {
            progressText.setText(text);
        }
        setProgressColor(paused);
    }

    public void showWaiting(String ssid) {
        showProcessText("等待中", 0);
    }

    /**
     * Shows the downloaded part as a percentage of the total; an unknown total shows 0%.
     */
    public void showDownloadProgress(String ssid, Context context, long existLen, long totalLen) {
        int percent = totalLen > 0 ? (int) (existLen * 100 / totalLen) : 0;
        showProcessText(paused ? "已暂停 " + percent + "%" : percent + "%", percent);
    }

    public void showCompleted() {
        hideProcess();
    }

    /**
     * Shows the progress the download manager holds for this view's book.
     */
    public void refreshProgress() {
        if (book == null) {
            return;
        }
        if (book.getCompleted() == 1) {
            showCompleted();
            return;
        }
        String ssid = String.valueOf(book.getSsid());
        DownloadFileInfo info = DownloadManager.getFileInfo(getContext(), ssid);
        if (info != null) {
            showDownloadProgress(ssid, getContext(), info.getExistLen(), info.getTotalLen());
        } else {
            showDownloadProgress(ssid, getContext(), 0, 0);
        }
    }

    private boolean isOwnTask(String task) {
        return book != null && String.valueOf(book.getSsid()).equals(task);
    }

    @Override
    public void onComplete(final String task) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isOwnTask(task)) {
                    book.setCompleted(1);
                    showCompleted();
                }
            }
        });
    }

    @Override
    public void onQueued(final String task) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isOwnTask(task)) {
                    showWaiting(task);
                }
            }
        });
    }

    @Override
    public void onProgress(final String task, final long existLen, final long totalLen, long bandWidth) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isOwnTask(task)) {
                    paused = false;
                    showDownloadProgress(task, getContext(), existLen, totalLen);
                }
            }
        });
    }

    @Override
    public boolean onCheck(String task, Context context, long partialOffset, long partialContentLen) {
        return false;
    }

    /**
     * A failed download is shown as paused, so a click resumes it.
     */
    @Override
    public void onError3(final String task, final Throwable e) {
        Logger2.error(pCode, "download error " + task, e);
        post(new Runnable() {
            @Override
            public void run() {
                if (isOwnTask(task)) {
                    book.setCompleted(2);
                    setProgressColor(true);
                    refreshProgress();
                }
            }
        });
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onPause2(final String task) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isOwnTask(task)) {
                    book.setCompleted(2);
                    setProgressColor(true);
                    refreshProgress();
                }
            }
        });
    }

    @Override
    public void onCancel(String task) {
        onPause2(task);
    }

    @Override
    public void onClick(View v) {
        if (eventAdapter != null && book != null) {
            eventAdapter.onMenuItemClick(book.getSsid(), this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onBookViewSelected(this);
            return true;
        }
        return false;
    }
}

package app.book;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.BookDownloadListener;
import com.elnoren.document.Book;
import com.elnoren.download.entity.DownloadFileInfo;
import com.gartetor.R;

import app.base2.util.StringUtils2;
import app.book.util.BookPathUtils;
import app.util2.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of the bookshelf list. Each row shows the cover, title and author of a
 * book and, until the book is downloaded, its download state, which comes from the
 * BookDownloadListener the provider hands out for the book.
 */
public class BookShelfAdapter2 extends RecyclerView.Adapter<BookShelfAdapter2.BookViewHolder> {

    public final LayoutInflater inflater;
    public Context context;
    public List<Book> books = new ArrayList<>();
    public DownloadListenerProvider listenerProvider;

    public BookShelfAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Gives the download listener of a book; the row attaches itself to it.
     */
    public interface DownloadListenerProvider {

        BookDownloadListener getListener(Book book);
    }

    public void setListenerProvider(DownloadListenerProvider listenerProvider) {
        this.listenerProvider = listenerProvider;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public Book getItem(int position) {
        return books.get(position);
    }

    /**
     * Drops the shown books, so the next setBooks binds every row again.
     */
    public void reset() {
        books = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bookshelf_book, parent, false);
        return new BookViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder viewHolder, int position) {
        Book book = books.get(position);
        viewHolder.book = book;
        viewHolder.listener = listenerProvider != null ? listenerProvider.getListener(book) : null;
        if (viewHolder.listener != null) {
            viewHolder.listener.setHolder(viewHolder);
        }
        viewHolder.refresh();
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {
        public final ImageView coverView;
        public final TextView titleView;
        public final TextView authorView;
        public final TextView stateView;
        public final ProgressBar progressBar;
        public final BookShelfAdapter2 parent;
        public Book book;
        public BookDownloadListener listener;

        public BookViewHolder(View itemView, BookShelfAdapter2 parent) {
            super(itemView);
            this.parent = parent;
            coverView = itemView.findViewById(R.id.shelf_item_cover);
            titleView = itemView.findViewById(R.id.shelf_item_title);
            authorView = itemView.findViewById(R.id.shelf_item_author);
            stateView = itemView.findViewById(R.id.shelf_item_state);
            progressBar = itemView.findViewById(R.id.shelf_item_progress);
        }

        /**
         * Binds the whole row again from the book.
         */
        public void refresh() {
            titleView.setText(book.getTitleWithoutExt());
            String author = book.getAuthor();
            authorView.setText(author);
            authorView.setVisibility(StringUtils2.isEmpty(author) ? View.GONE : View.VISIBLE);

            // A cover kept in the book's folder comes first, then the cover address of the book.
            String cover = book.getCover();
            File coverFile = BookPathUtils.getBookCoverFile(context, book);
            if (coverFile.exists()) {
                cover = coverFile.toURI().toString();
            }
            CommonUtils2.loadImage(context, cover, coverView, R.drawable.ic_book_shelf);
            refreshProgress();
        }

        /**
         * Shows the download state of the book: nothing more once it is downloaded, otherwise
         * the listener's state, with the percentage while it downloads.
         */
        public void refreshProgress() {
            if (book.getCompleted() == 1) {
                stateView.setText(R.string.shelf_state_completed);
                progressBar.setVisibility(View.GONE);
                return;
            }
            int state = listener != null ? listener.getState() : BookDownloadListener.STATE_IDLE;
            if (state == BookDownloadListener.STATE_DOWNLOADING) {
                int percent = 0;
                DownloadFileInfo fileInfo = listener.getFileInfo();
                if (fileInfo != null && fileInfo.getTotalLen() > 0) {
                    percent = (int) (fileInfo.getExistLen() * 100 / fileInfo.getTotalLen());
                }
                stateView.setText(context.getString(R.string.shelf_state_downloading, percent));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(percent);
            } else if (state == BookDownloadListener.STATE_PENDING) {
                stateView.setText(R.string.shelf_state_waiting);
                progressBar.setVisibility(View.GONE);
            } else if (state == BookDownloadListener.STATE_ERROR) {
                stateView.setText(R.string.shelf_state_error);
                progressBar.setVisibility(View.GONE);
            } else {
                stateView.setText(book.getCompleted() == 2 ? R.string.shelf_state_paused : R.string.shelf_state_not_downloaded);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}

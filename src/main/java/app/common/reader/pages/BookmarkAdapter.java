package app.common.reader.pages;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;

import java.util.List;

import reader.pages.ReaderSettings;

/**
 * The bookmarks of an epub book: the text each starts with, the chapter it is in and when it was
 * set. A bookmark whose page is not known yet is handed to addBookmark, so its page number gets
 * worked out. Colours follow the reader's style (3 is night).
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.MarkHolder> {

    public interface AdapterCallback {
        ReaderSettings getReaderSettings();

        /**
         * The chapter entry of the bookmark, or null while its place is not resolved.
         */
        Catalog getCatalog(BookMarks markInfo);

        /**
         * Above 0 when the bookmark's place is in the book.
         */
        int hasBookmark(BookMarks markInfo);

        void addBookmark(BookMarks markInfo);
    }

    private final List<BookMarks> marks;
    private AdapterCallback callback;

    public BookmarkAdapter(List<BookMarks> marks) {
        this.marks = marks;
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    public BookMarks getItem(int position) {
        return marks.get(position);
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }

    @NonNull
    @Override
    public MarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MarkHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull MarkHolder holder, int position) {
        BookMarks mark = marks.get(position);
        boolean night = callback != null && callback.getReaderSettings().getConfig().getStyle() == 3;
        int textColor = night ? Color.parseColor("#8A8A8A") : Color.parseColor("#333333");
        holder.contentView.setTextColor(textColor);
        holder.contentView.setText(mark.getContent());
        holder.infoView.setText(DateFormat.format("yyyy-MM-dd HH:mm", mark.getCreateTime()));
        if (callback == null) {
            return;
        }
        Catalog catalog = callback.getCatalog(mark);
        if (catalog != null) {
            holder.infoView.setText(catalog.title + "  " + DateFormat.format("yyyy-MM-dd HH:mm", mark.getCreateTime()));
            return;
        }
        Bookmark place = new Bookmark();
        place.fileId = mark.getFileId();
        place.contentId = mark.getContentId();
        place.offset = mark.getOffset();
        if (callback.getReaderSettings().findBookmark(place) == null && callback.hasBookmark(mark) > 0) {
            callback.addBookmark(mark);
        }
    }

    static class MarkHolder extends RecyclerView.ViewHolder {
        final TextView contentView;
        final TextView infoView;

        MarkHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout column = (LinearLayout) itemView;
            column.setOrientation(LinearLayout.VERTICAL);
            column.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            column.setPadding(padding, padding / 2, padding, padding / 2);
            contentView = new TextView(context);
            contentView.setMaxLines(2);
            column.addView(contentView);
            infoView = new TextView(context);
            infoView.setTextColor(Color.GRAY);
            column.addView(infoView);
        }
    }
}

/*
 * Binds a list of PageResult-wrapped EPUB pages to RecyclerView rows, each drawing a PageView with
 * mark lists, chapter name, page number and a bookmark icon. A row in loading or error state shows
 * an overlay; a loaded row shows its bitmap or asks PageCallback to render the page. PageCallback
 * also supplies pagination progress, chapter names and recycle notices. Setters store the given
 * list references, and setPage replaces entries without notifying the RecyclerView, so callers
 * refresh rows themselves.
 */
package reader.pages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.widget.PageView;

import reader.pages.marks.BookMarkManager;
import reader.common.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setPages is called; getItemCount and getPage treat null as empty.
     */
    private List<PageResult<EpubPage>> pages;

    /**
     * Mark lists start empty so PageView receives a list before any setter runs.
     */
    private List<PageMark> markList = new ArrayList<>();
    private List<PageMark> fileMarkList = new ArrayList<>();
    private List<BookMarks> bookMarks = new ArrayList<>();

    private ReaderSettings settings;

    /**
     * Transparent placeholder used whenever a row has no bitmap to show.
     */
    private final ColorDrawable blankDrawable = new ColorDrawable(Color.TRANSPARENT);

    private PageCallback pageCallback;
    private boolean showBookMarkIcon = true;

    public void setSettings(ReaderSettings settings) {
        this.settings = settings;
    }

    public void setFileMarkList(List<PageMark> fileMarkList) {
        this.fileMarkList = fileMarkList;
    }

    public void setPages(List<PageResult<EpubPage>> pages) {
        this.pages = pages;
    }

    public void setMarkList(List<PageMark> markList) {
        this.markList = markList;
    }

    public PageResult<EpubPage> getPage(int position) {
        if (ListUtil.isEmpty(pages)) {
            return null;
        }
        if (position < 0 || position > pages.size() - 1) {
            return null;
        }
        return pages.get(position);
    }

    public List<PageMark> getFileMarkList() {
        return fileMarkList;
    }

    public List<PageResult<EpubPage>> getPages() {
        return pages;
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    public List<PageMark> getMarkList() {
        return markList;
    }


    public static class PageViewHolder extends RecyclerView.ViewHolder {

        PageView pageView;
        TextView chapterView;
        View loadingStatus;
        View progressBar;
        TextView messageView;
        TextView pageNumberView;
        ImageView bookMarkIcon;

        View itemView;

        /**
         * The result last bound to this holder, kept so onViewRecycled can report its page.
         */
        PageResult<EpubPage> page;

        public PageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            pageView = itemView.findViewById(R.id.page_view);
            chapterView = itemView.findViewById(R.id.tv_chapter);
            loadingStatus = itemView.findViewById(R.id.loading_status);
            progressBar = itemView.findViewById(R.id.pb_loading);
            messageView = itemView.findViewById(R.id.tv_message);
            pageNumberView = itemView.findViewById(R.id.tv_page_number);
            bookMarkIcon = itemView.findViewById(R.id.bookMarkIconIv);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_reader_item_page, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        PageViewHolder vh = (PageViewHolder) holder;
        if (pageCallback != null) {
            // Tells the callback which page left the screen, using the result stored at bind time.
            pageCallback.onPageRecycled(vh.page.getData());
        }
        super.onViewRecycled(holder);
    }

    private void applyTextColors(PageViewHolder holder, Context context) {
        // style 3 is the night style
        if (settings.getConfig().getStyle() == 3) {
            holder.chapterView.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter_night));
            holder.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_paging_night));
            holder.messageView.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text_night));
        } else {
            holder.chapterView.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter));
            holder.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_paging));
            holder.messageView.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        PageViewHolder vh = (PageViewHolder) holder;

        // Colours are applied on every bind because the style can change between binds of a
        // recycled holder.
        applyTextColors(vh, vh.itemView.getContext());

        PageResult<EpubPage> pageResult = pages.get(position);
        vh.page = pageResult;

        EpubPage page = pageResult.getData();

        vh.pageView.setPageListener(pageCallback);
        vh.pageView.setDrawingCacheEnabled(false);

        vh.pageView.setEpubPage(page);
        vh.pageView.setMarkList(markList);
        vh.pageView.setFileIdMarkList(fileMarkList);
        vh.pageView.setStyle(settings.getConfig().getStyle());

        // The chapter text is cleared first and set again only when a bitmap or a blank chapter
        // page is shown.
        vh.chapterView.setText(null);

        updatePageNumber(vh, position);

        if (pageResult.isLoading()) {
            // Only FILE pages show the progress spinner while loading; other pages show the
            // overlay without it.
            if (page != null && page.getType() == EpubPage.PageType.FILE) {
                vh.progressBar.setVisibility(View.VISIBLE);
            } else {
                vh.progressBar.setVisibility(View.GONE);
            }
            vh.messageView.setVisibility(View.GONE);
            vh.loadingStatus.setVisibility(View.VISIBLE);
            vh.pageView.setImageDrawable(blankDrawable);
        } else if (pageResult.isError()) {
            vh.progressBar.setVisibility(View.GONE);
            vh.messageView.setText(pageResult.getMessage());
            vh.messageView.setVisibility(View.VISIBLE);
            vh.loadingStatus.setVisibility(View.VISIBLE);
            vh.pageView.setImageDrawable(blankDrawable);
        } else {
            //不显示加载框
            vh.loadingStatus.setVisibility(View.GONE);
            vh.progressBar.setVisibility(View.GONE);
            vh.messageView.setVisibility(View.GONE);
            // The bookmark icon is updated only when the page has page info, and it also needs
            // showBookMarkIcon set.
            if (page!=null&&page.getPageInfo() != null) {
                //设置书签图标
                BookMarks mark = BookMarkManager.getInstance().findMark(page, bookMarks);
                vh.bookMarkIcon.setVisibility(mark != null && showBookMarkIcon ? View.VISIBLE : View.INVISIBLE);
            }
            // A loaded FILE page is not drawn directly: its render is requested and its slot is
            // marked loading, so the next bind shows the spinner until the result is stored.
            if (page != null && page.getType() == EpubPage.PageType.FILE) {
                if (pageCallback != null) {
                    vh.pageView.setImageDrawable(blankDrawable);
                    pageCallback.requestPage(page);
                    setPage(position, PageResult.loading(page));
                    vh.progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                // A missing page, missing page info or recycled bitmap all lead to the branches
                // below.
                Bitmap bitmap = page==null||page.getPageInfo() == null ? null : page.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) { //显示页面; bitmap不为空
                    vh.pageView.setImageBitmap(bitmap);
                    if (pageCallback != null) {
                        vh.chapterView.setText(pageCallback.getChapterName(page));
                    }
                } else { // bitmap为空
                    // A page index of -1 is drawn blank with its chapter name and is never
                    // requested.
                    if (page!=null&&page.getPageIndex() == -1) {
                        vh.pageView.setImageDrawable(blankDrawable);
                        if (pageCallback != null) {
                            vh.chapterView.setText(pageCallback.getChapterName(page));
                        }
                    } else {
                        // Any other page without a usable bitmap is requested from the callback
                        // and stays blank until it is rebound.
                        vh.pageView.setImageDrawable(blankDrawable);
                        pageCallback.requestPage(page);
                    }
                }
            }
        }
    }


    /**
     * Paginated text shows the one-based position, e.g. position 4 of 120 gives "5/120". Otherwise
     * the progress is rounded, so 37.6 gives "分页中38%", and 100 or above gives "100%". Without a
     * callback the text is cleared.
     */
    private void updatePageNumber(PageViewHolder holder, int pos) {
        String pageNumberText = null;
        if (pageCallback != null) {
            if (pageCallback.isPaginated()) {
                pageNumberText = String.format("%d/%d", pos + 1, getItemCount());
            } else {
                if (pageCallback.getPaginationProgress() < 100) {
                    pageNumberText = String.format("分页中%.0f%s", pageCallback.getPaginationProgress(), "%");
                } else {
                    pageNumberText = "100%";
                }
            }
        }
        holder.pageNumberView.setText(pageNumberText);
    }


    /**
     * 设置显示页面的标记
     */
    public void setPageFlag(int position, boolean flag) {
        // Out-of-range positions and results without page data are ignored; the flag is set on the
        // shared EpubPage itself, and set stores the same object again.
        if (pages != null && pages.size() > 0) {
            if (position >= 0 && position <= pages.size() - 1) {
                PageResult<EpubPage> res = pages.get(position);
                if (res != null && res.getData() != null) {
                    res.getData().setFlag(flag);
                    pages.set(position, res);
                }
            }
        }
    }


    public void setShowBookMarkIcon(boolean showBookMarkIcon) {
        this.showBookMarkIcon = showBookMarkIcon;
    }

    public void setBookMarks(List<BookMarks> bookMarks) {
        this.bookMarks = bookMarks;
    }

    public List<BookMarks> getBookMarks() {
        return bookMarks;
    }

    /**
     * Positions outside the current count are ignored, and no row is refreshed.
     */
    public void setPage(int position, PageResult<EpubPage> newPage) {
        if (position >= 0 && position < getItemCount()) {
            pages.set(position, newPage);
        }
    }

    /**
     * Each bitmap reference is cleared before recycling, so pages never point at a recycled bitmap
     * and a later bind requests a new render.
     */
    public void recycleBitmaps() {
        for (int i = 0; i < getItemCount(); i++) {
            EpubPage page = getPage(i).getData();
            if (page != null) {
                Bitmap bitmap = page.getBitmap();
                page.setBitmap(null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }
}

/*
 * Shows the reader's bookmarks in a swipe-to-delete list, with a message view in place of the list
 * when there are none. The view owns the marks list that the BookmarkAdapter is built on;
 * setMarkList and deletions change that same list, notify the adapter and toggle the empty state.
 * The host supplies a BookmarkViewCallback for the settings store and for adding, checking,
 * removing and deleting bookmarks, and the adapter reaches it through adapterCallback. The
 * settings listener and page-number callback exposed by getters only refresh the adapter, posting
 * the refresh when the RecyclerView is in the middle of a layout pass.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.common.reader.pages.BookmarkAdapter;
import app.common.reader.pages.ChangeInfo;
import app.common.reader.pages.PageNumberCallback;
import reader.pages.ReaderSettings;
import app.common.reader.pages.SettingsChangedListener;
import reader.common.ListUtil;
import app.common.reader.util.ScreenUtils;
import reader.common.ToastUtil;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

public class BookmarkView extends FrameLayout {

    public BookmarkViewCallback callback;
    public BookmarkAdapter adapter;

    public SwipeRecyclerView recyclerView;
    public TextView emptyView;
    /**
     * Final, and the adapter is built over this instance, so content changes must go through the
     * list itself; getMarkList hands out this same live list.
     */
    public final List<BookMarks> marks;

    public BookmarkView(@NonNull Context context) {
        this(context, null);
    }

    public BookmarkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookmarkView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The list must exist before initView because the adapter is constructed over it.
        marks = new ArrayList<>();
        initView();
    }

    private void updateEmptyState() {
        if (!ListUtil.isEmpty(marks)) {
            recyclerView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        } else {
            recyclerView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        }
    }

    public void setBookmarkViewCallback(BookmarkViewCallback callback) {
        // adapterCallback uses this without a null check, so it must be set before the adapter
        // asks for settings or bookmarks.
        this.callback = callback;
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_bookmark_view, this);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_bookmark);
        emptyView = (TextView) findViewById(R.id.tv_message);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setHasFixedSize(true);

        adapter = new BookmarkAdapter(marks);
        recyclerView.setAdapter(adapter);
        adapter.setCallback(adapterCallback);

        // marks is still empty at construction, so the message view shows first.
        updateEmptyState();
    }

    public void setMarkList(List<BookMarks> markList) {
        // Clears and copies, so a null or empty argument empties the view and the caller's list is
        // not kept.
        this.marks.clear();
        if (!ListUtil.isEmpty(markList)) {
            this.marks.addAll(markList);
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public PageNumberCallback getCalcPageNumberCallback() {
        return calcPageNumberCallback;
    }

    public List<BookMarks> getMarkList() {
        return marks;
    }

    public SettingsChangedListener getOnSettingsChangedListener() {
        return settingsChangedListener;
    }

    //region 列表菜单

    public void createDeleteMenu(SwipeMenu rightMenu) {
        SwipeMenuItem delete = new SwipeMenuItem(getContext());
        delete.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_delete_color));
        // 70 dp converted to pixels for the delete button width.
        delete.setWidth(ScreenUtils.dp2px(getContext(), 70));
        delete.setHeight(Color.WHITE);
        delete.setTextSize(18);
        // This later call overrides the earlier setHeight; -1 is the match-parent value, so the
        // button fills the row height.
        delete.setHeight(-1);
        delete.setTextColor(Color.WHITE);
        delete.setText(getContext().getString(R.string.lib_reader_delete));
        rightMenu.addMenuItem(delete);
    }

    public final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Every view type gets the same single delete item on the right side.
            createDeleteMenu(rightMenu);
        }
    };

    public final OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Taps are ignored, and the menu stays open, while no callback is set.
            if (callback == null) return;
            menuBridge.closeMenu();
            // The host decides the delete; only a positive result removes the row locally and
            // shows the success toast, so any other result leaves the list as it was.
            int result = callback.deleteMark(adapter.getItem(position));
            if (result > 0) {
                marks.remove(position);
                adapter.notifyDataSetChanged();
                updateEmptyState();
                ToastUtil.show(getContext(), getContext().getString(R.string.lib_reader_delete_success));
            }
        }
    };

    //endregion

    /**
     * 配置改变监听
     */
    public final SettingsChangedListener settingsChangedListener = new SettingsChangedListener() {
        @Override
        public void onSettingsChanged(ChangeInfo change) {
            // Calling notifyDataSetChanged while the RecyclerView is computing layout throws
            // IllegalStateException, so the refresh is posted to run after the current pass.
            if (recyclerView.isComputingLayout()) {
                BookmarkView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public final BookmarkAdapter.AdapterCallback adapterCallback = new BookmarkAdapter.AdapterCallback() {
        @Override
        public ReaderSettings getReaderSettings() {
            return callback.getBookmarkStore();
        }

        @Override
        public Catalog getCatalog(BookMarks markInfo) {
            // The lookup key is the mark's file id, content id and offset; hasBookmark and
            // addBookmark build the same key.
            Bookmark bookmark = new Bookmark();
            bookmark.fileId = markInfo.getFileId();
            bookmark.contentId = markInfo.getContentId();
            bookmark.offset = markInfo.getOffset();

            Catalog catalog = null;
            int hasBookmark = callback.hasBookmark(bookmark);
            // A catalog is returned only when the host reports the bookmark (positive result) and
            // the store also finds it; otherwise null.
            if (hasBookmark > 0) {
                ReaderSettings store = callback.getBookmarkStore();
                Bookmark tmp = store.findBookmark(bookmark);
                if (tmp != null) {
                    catalog = store.getCatalog(tmp);
                }
            }
            return catalog;
        }

        @Override
        public int hasBookmark(BookMarks markInfo) {
            Bookmark bookmark = new Bookmark();
            bookmark.fileId = markInfo.getFileId();
            bookmark.contentId = markInfo.getContentId();
            bookmark.offset = markInfo.getOffset();

            int result = callback.hasBookmark(bookmark);
            // Checking has a side effect: a non-positive result also removes the bookmark through
            // the host.
            if (result <= 0) {
                callback.removeBookmark(bookmark);
            }
            return result;
        }

        @Override
        public void addBookmark(BookMarks markInfo) {
            Bookmark bookmark = new Bookmark();
            bookmark.fileId = markInfo.getFileId();
            bookmark.contentId = markInfo.getContentId();
            bookmark.offset = markInfo.getOffset();
            callback.addBookmark(bookmark);
        }
    };

    public final PageNumberCallback calcPageNumberCallback = new PageNumberCallback() {
        @Override
        public void onPageNumberCalculated(Bookmark bookmark) {
            if (recyclerView.isComputingLayout()) {
                BookmarkView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        // A failed calculation leaves the list as it is.
        @Override
        public void onPageNumberCalcFailed(Bookmark bookmark) {
            // do nothing
        }
    };

    /**
     * 书签列表的回调
     */
    public interface BookmarkViewCallback {
        /**
         * The store is used by the adapter and for catalog lookups; hasBookmark and deleteMark
         * signal success with a positive value.
         */
        ReaderSettings getBookmarkStore();

        void addBookmark(Bookmark bookmark);

        void removeBookmark(Bookmark bookmark);

        int hasBookmark(Bookmark bookmark);

        int deleteMark(BookMarks mark);
    }
}

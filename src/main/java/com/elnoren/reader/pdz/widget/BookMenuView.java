package com.elnoren.reader.pdz.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.reader.pdz.bean.BookNote;

import java.util.ArrayList;
import java.util.List;

import app.common.reader.core.model.BookContext;
import app.common.reader.core.model.BookMark;
import app.common.reader.core.model.CatalogInfo;
import app.common.reader.core.model.CatalogItem;
import app.module.reader.core.util.PageTypeFormatter;

/**
 * The pdz reader's side menu: three tabs with the catalog, the notes and the bookmarks of the
 * book. A tap on an entry goes to its page; a long press on a note or bookmark offers to delete
 * it. The catalog entry holding the page shown is highlighted.
 */
public class BookMenuView extends FrameLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public interface OnMenuItemClickListener {
        void onNoteClick(BookNote bookNote);

        void onBookMarkClick(BookMark bookMark);

        void onBookMarkDelete(BookMark bookMark);

        void onNoteDelete(BookNote bookNote);

        void onCatalogClick(CatalogItem chapter);
    }

    public static final int TAB_CATALOG = 0;
    public static final int TAB_NOTES = 1;
    public static final int TAB_BOOKMARKS = 2;

    private static final int SELECTED_COLOR = Color.parseColor("#3D82F0");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private final TextView[] tabViews = new TextView[3];
    private final ListView listView;
    private final MenuAdapter adapter = new MenuAdapter();
    private final List<CatalogItem> catalog = new ArrayList<>();
    private final List<BookNote> notes = new ArrayList<>();
    private final List<BookMark> bookMarks = new ArrayList<>();
    private OnMenuItemClickListener listener;
    private int tab = TAB_CATALOG;
    private int currentCatalog = -1;

    public BookMenuView(Context context) {
        this(context, null);
    }

    public BookMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        String[] titles = {"目录", "笔记", "书签"};
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            TextView tabView = new TextView(context);
            tabView.setText(titles[i]);
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(0, padding, 0, padding);
            tabView.setTag(i);
            tabView.setOnClickListener(this);
            tabs.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabViews[i] = tabView;
        }
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        content.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        selectTab(TAB_CATALOG);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The menu takes most of the width in portrait (1) and half of it in landscape (0).
     */
    public void setOrientation(int orientation) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            int width = getResources().getDisplayMetrics().widthPixels;
            params.width = orientation == 1 ? width * 4 / 5 : width / 2;
            setLayoutParams(params);
        }
    }

    public void selectTab(int tab) {
        this.tab = tab;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == tab ? SELECTED_COLOR : NORMAL_COLOR);
        }
        adapter.notifyDataSetChanged();
    }

    public void setCatalog(CatalogInfo catalogInfo) {
        catalog.clear();
        if (catalogInfo != null) {
            catalog.addAll(catalogInfo.getItems());
        }
        adapter.notifyDataSetChanged();
    }

    public void setNotes(List<BookNote> bookNotes) {
        notes.clear();
        if (bookNotes != null) {
            notes.addAll(bookNotes);
        }
        adapter.notifyDataSetChanged();
    }

    public void removeNote(int position) {
        if (position >= 0 && position < notes.size()) {
            notes.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    public void setBookMarks(List<BookMark> marks) {
        bookMarks.clear();
        if (marks != null) {
            bookMarks.addAll(marks);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Highlights the last catalog entry that starts at or before the page.
     */
    public void setCurrentPage(int pageType, int pageNo) {
        currentCatalog = -1;
        for (int i = 0; i < catalog.size(); i++) {
            CatalogItem item = catalog.get(i);
            if (item.getPageType() < pageType
                    || (item.getPageType() == pageType && item.getPageNo() <= pageNo)) {
                currentCatalog = i;
            }
        }
        adapter.notifyDataSetChanged();
        if (tab == TAB_CATALOG && currentCatalog >= 0) {
            listView.setSelection(currentCatalog);
        }
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener == null) {
            return;
        }
        if (tab == TAB_CATALOG) {
            listener.onCatalogClick(catalog.get(position));
        } else if (tab == TAB_NOTES) {
            listener.onNoteClick(notes.get(position));
        } else {
            listener.onBookMarkClick(bookMarks.get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (tab == TAB_CATALOG || listener == null) {
            return false;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(tab == TAB_NOTES ? "删除这条笔记？" : "删除这个书签？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (tab == TAB_NOTES && position < notes.size()) {
                            listener.onNoteDelete(notes.get(position));
                        } else if (tab == TAB_BOOKMARKS && position < bookMarks.size()) {
                            listener.onBookMarkDelete(bookMarks.get(position));
                        }
                    }
                })
                .show();
        return true;
    }

    private static String pageName(int pageType, int pageNo) {
        if (pageType == BookContext.PAGE_TYPE_BODY) {
            return "第" + pageNo + "页";
        }
        return PageTypeFormatter.getName(pageType) + " " + pageNo;
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (tab == TAB_CATALOG) {
                return catalog.size();
            }
            return tab == TAB_NOTES ? notes.size() : bookMarks.size();
        }

        @Override
        public Object getItem(int position) {
            if (tab == TAB_CATALOG) {
                return catalog.get(position);
            }
            return tab == TAB_NOTES ? notes.get(position) : bookMarks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            textView.setTextColor(NORMAL_COLOR);
            if (tab == TAB_CATALOG) {
                CatalogItem item = catalog.get(position);
                textView.setPadding(padding * (1 + item.getLevel()), padding, padding, padding);
                textView.setText(item.getTitle());
                if (position == currentCatalog) {
                    textView.setTextColor(SELECTED_COLOR);
                }
            } else if (tab == TAB_NOTES) {
                BookNote note = notes.get(position);
                textView.setPadding(padding, padding, padding, padding);
                textView.setText(pageName(note.getPageType(), note.getPageNo()) + "  "
                        + DateFormat.format("yyyy-MM-dd", note.getCreateTime()));
            } else {
                BookMark mark = bookMarks.get(position);
                textView.setPadding(padding, padding, padding, padding);
                textView.setText(pageName(mark.getPageType(), mark.getPageNo())
                        + (mark.date == null ? "" : "  " + mark.date));
            }
            return textView;
        }
    }
}

/*
 * Header shown above the page while the reader pulls down to add or remove a bookmark. The
 * constructor inflates the layout into the view itself and keeps the tip text, icon and container
 * views in final fields. applyTheme picks day or night colours from the theme number. The
 * remaining methods switch the icon image, icon visibility and tip text according to whether a
 * bookmark already exists, with separate texts for the pulling phase and the release phase.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.R;

/**
 * 下拉添加/删除书签时显示的header
 */
public class BookMarkHeaderView extends FrameLayout {

    public final TextView tipsView;
    public final ImageView bookmarkIconIv;
    public final LinearLayout headerContainer;

    public BookMarkHeaderView(Context context) {
        super(context);
        // Passing this as the root attaches the layout to this FrameLayout and returns this, so
        // the lookups below search the freshly inflated children.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lib_reader_bookmark_header, this);
        tipsView = (TextView) contentView.findViewById(R.id.tipsTv);
        bookmarkIconIv = (ImageView) contentView.findViewById(R.id.bookmarkIconIv);
        headerContainer = (LinearLayout) contentView.findViewById(R.id.head_content_container);
    }

    /**
     * Only the value 3 selects night colours; any other value, such as 0 or 5, falls back to day
     * colours.
     */
    public void applyTheme(int theme) {
        // 3 为夜间主题，其余均使用日间主题
        if (theme == 3) {
            applyNightTheme();
        } else {
            applyDayTheme();
        }
    }

    @Override
    public void setBackgroundColor(int color) {

    }

    private void applyDayTheme() {
        setBackgroundColor(
                getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color)
        );

        tipsView.setTextColor(
                getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color)
        );
    }

    private void applyNightTheme() {
        setBackgroundColor(
                getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color_night)
        );

        tipsView.setTextColor(
                getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color_night)
        );
    }

    /**
     * INVISIBLE keeps the icon and text in the layout, so the header keeps its height; the
     * container's own visibility is left unchanged.
     */
    public void hide() {
        bookmarkIconIv.setVisibility(View.INVISIBLE);
        tipsView.setVisibility(View.INVISIBLE);
    }

    public void show() {
        bookmarkIconIv.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the icon: when a bookmark exists the icon is made invisible while still getting
     * the add image; the tip text stays as it was.
     */
    public void setBookmarkState(boolean exits) {
        bookmarkIconIv.setVisibility(exits ? View.INVISIBLE : View.VISIBLE);
        bookmarkIconIv.setImageResource(exits ?
                R.mipmap.lib_reader_header_bookmark_add_icon :
                R.mipmap.lib_reader_header_bookmark_unadd_icon);
    }

    /**
     * Same icon change as setBookmarkState, plus the pull-down tip: the delete prompt when a
     * bookmark exists, the add prompt otherwise.
     */
    public void updateBookmarkState(boolean exits) {
        bookmarkIconIv.setVisibility(exits ? View.INVISIBLE : View.VISIBLE);
        bookmarkIconIv.setImageResource(exits ?
                R.mipmap.lib_reader_header_bookmark_add_icon :
                R.mipmap.lib_reader_header_bookmark_unadd_icon);
        tipsView.setText(
                exits ?
                getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark) :
                getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark));
    }

    /**
     * Expects a View visibility constant such as View.GONE, applied to the inner container rather
     * than to this view.
     */
    public void setHeaderVisible(int visibility) {
        headerContainer.setVisibility(visibility);
    }

    public void setTextColor(int color){
        tipsView.setTextColor(color);
    }

    /**
     * Text for the pulling phase; setReleaseText uses a different string pair for the moment the
     * finger can be lifted.
     */
    public void setPullDownText(boolean exits) {
        tipsView.setText(
                exits ?
                        getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark) :
                        getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark));
    }

    public void setReleaseText(boolean exits) {
        tipsView.setText(
                exits ?
                        getContext().getResources().getString(R.string.lib_reader_release_delete_bookmark) :
                        getContext().getResources().getString(R.string.lib_reader_release_add_bookmark));
    }

    /**
     * Returns to the no-bookmark state: the icon is visible with the unadd image and the tip shows
     * the add prompt.
     */
    public void resetBookmarkState(){
        updateBookmarkState(false);
    }
}

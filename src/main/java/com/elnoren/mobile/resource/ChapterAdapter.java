/*
 * Adapts a list of Chapter objects to a swipeable list and picks one of two row layouts from each
 * chapter's layer. getView inflates or reuses a row and caches its child views in a holder stored
 * as the row's tag. It then hands off to bindChapter or bindSubChapter, which set the label and
 * title, toggle the sort handle, wire the option buttons to the ChapterActionListener, and finally
 * push the option strip off the row's right edge. The mode and swipeEnabled fields are read at
 * bind time and by isItemSwipeable, so changing them affects only rows bound afterwards.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.widget.swipe.adapter.SwipeListAdapter;

import java.util.List;

public class ChapterAdapter extends SwipeListAdapter {

    /**
     * Used to inflate rows and to read the string resources for option labels.
     */
    public Context context;
    /**
     * Held by reference, so getCount and getItem see the caller's list directly.
     */
    public List<Chapter> chapters;

    /**
     * If the listener is null at bind time, top-level rows hide their add icon.
     */
    public ChapterActionListener listener;
    /**
     * Defaults to false, so no row swipes until setSwipeEnabled or setEditMode(true) is called.
     */
    public boolean swipeEnabled;

    /**
     * The two values mode takes through setSortMode; setMode accepts any int.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_SORTING = 1;

    /**
     * Starts at MODE_NORMAL (0). In MODE_SORTING, top-level rows show a sort handle and may swipe.
     */
    public int mode;

    /**
     * The ordinals 0 and 1 serve as view-type ids, so getViewTypeCount returns 2 and every id
     * stays in the range a ListView requires.
     */
    public enum ViewType {
        chapter, subChapter
    }

    public ChapterAdapter(Context context, List<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Chapter getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        Chapter chapter = getItem(position);
        // Only layer 1 counts as top-level; any other layer, such as 0 or 3, gets the sub-chapter
        // layout.
        if (chapter.getLayer() == 1) {
            return ViewType.chapter.ordinal();
        } else {
            return ViewType.subChapter.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list recycles rows per view type, so a convertView reaching a branch was built by
        // that same branch, and its tag casts to the matching holder.
        if (getItemViewType(position) == ViewType.chapter.ordinal()) {
            ChapterHolder holder;
            if (convertView == null) {
                // Child lookups run only for newly inflated rows; recycled rows reuse the holder
                // from their tag.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_chapter, null);
                holder = new ChapterHolder();
                holder.container = (LinearLayout) convertView
                        .findViewById(R.id.itemContainer);
                holder.labelView = (TextView) convertView
                        .findViewById(R.id.tv_label);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.addView = (ImageView) convertView
                        .findViewById(R.id.iv_add);
                holder.optionsView = (LinearLayout) convertView
                        .findViewById(R.id.options);
                holder.insertView = (TextView) convertView
                        .findViewById(R.id.tv_option);
                holder.sortView = (ImageView) convertView
                        .findViewById(R.id.iv_sort);
                holder.settingView = (TextView) convertView
                        .findViewById(R.id.tv_option2);
                holder.modifyView = (TextView) convertView
                        .findViewById(R.id.tv_option3);
                holder.deleteView = (TextView) convertView
                        .findViewById(R.id.tv_option4);
                convertView.setTag(holder);
            } else {
                holder = (ChapterHolder) convertView.getTag();
            }
            // Top-level binding ignores the position, while sub-chapter binding needs it to ask
            // isItemSwipeable.
            bindChapter(holder, getItem(position));
        } else {
            SubChapterHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_sub_chapter, null);
                holder = new SubChapterHolder();
                holder.container = (LinearLayout) convertView
                        .findViewById(R.id.itemContainer);
                holder.labelView = (TextView) convertView
                        .findViewById(R.id.tv_label);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.sortView = (ImageView) convertView
                        .findViewById(R.id.iv_sort);
                holder.optionsView = (LinearLayout) convertView
                        .findViewById(R.id.options);
                holder.insertView = (TextView) convertView
                        .findViewById(R.id.tv_option);
                holder.settingView = (TextView) convertView
                        .findViewById(R.id.tv_option2);
                holder.modifyView = (TextView) convertView
                        .findViewById(R.id.tv_option3);
                holder.deleteView = (TextView) convertView
                        .findViewById(R.id.tv_option4);
                convertView.setTag(holder);
            } else {
                holder = (SubChapterHolder) convertView.getTag();
            }
            bindSubChapter(holder, position, getItem(position));
        }
        return convertView;
    }

    // Top-level chapters can only be swiped outside the normal mode.
    @Override
    public boolean isItemSwipeable(int position) {
        // This check comes first, so when swiping is off no row swipes, whatever the mode.
        if (!swipeEnabled) {
            return false;
        }
        // Example: in normal mode a layer-1 row returns false here, while a layer-2 row falls
        // through to true.
        if (mode == MODE_NORMAL
                && getItemViewType(position) == ViewType.chapter.ordinal()) {
            return false;
        }
        return true;
    }

    private void bindChapter(ChapterHolder holder, final Chapter chapter) {
        holder.labelView.setText(chapter.getLabel());
        holder.titleView.setText(chapter.getName());
        // The add icon's visibility depends on the listener present at bind time, so a listener
        // set later shows the icon only after a rebind.
        if (listener != null) {
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    listener.onInsert(chapter);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.addView.setVisibility(View.VISIBLE);
        } else {
            holder.addView.setVisibility(View.GONE);
        }

        // Top-level rows show the handle only in sorting mode, whether or not swiping is enabled.
        if (mode == MODE_SORTING) {
            holder.sortView.setVisibility(View.VISIBLE);
        } else {
            holder.sortView.setVisibility(View.GONE);
        }

        bindChapterOptions(holder, chapter);
    }

    private void bindSubChapter(SubChapterHolder holder, int position,
                                final Chapter chapter) {
        holder.labelView.setText(chapter.getLabel());
        holder.titleView.setText(chapter.getName());
        // Sub-chapter rows tie the handle to swipeability instead, so with swiping on the handle
        // shows even in normal mode, and with swiping off it is hidden.
        boolean sortable = isItemSwipeable(position);
        if (sortable) {
            holder.sortView.setVisibility(View.VISIBLE);
        } else {
            holder.sortView.setVisibility(View.GONE);
        }
        bindSubChapterOptions(holder, chapter);
    }

    /**
     * Top-level rows show only modify and delete. Insert and setting are labelled and wired but
     * left GONE. Each click reads the listener field when it happens, not when the row is bound.
     */
    private void bindChapterOptions(ChapterHolder holder,
                                    final Chapter chapter) {
        holder.insertView.setText("新增");
        holder.insertView.setBackgroundResource(R.color.common_stick);
        holder.insertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onAdd(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.insertView.setVisibility(View.GONE);
        holder.settingView.setText("设置");
        holder.settingView.setBackgroundResource(R.color.common_setting);
        holder.settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onSetting(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.settingView.setVisibility(View.GONE);

        // Top-level rows use the common_modify label, while sub-chapter rows use common_edit for
        // the same onModify action.
        holder.modifyView.setText(context.getString(R.string.common_modify));
        holder.modifyView.setBackgroundResource(R.color.public_swipe_menu_orange);
        holder.modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onModify(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.modifyView.setVisibility(View.VISIBLE);
        holder.deleteView.setText(context.getString(R.string.common_delete));
        holder.deleteView.setBackgroundResource(R.color.common_delete);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onDelete(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.deleteView.setVisibility(View.VISIBLE);

        // This runs after every visibility is set, so the measured width covers only the VISIBLE
        // buttons, because GONE children take no space in a LinearLayout.
        layoutChapterOptions(holder);
    }

    /**
     * Sub-chapter rows show insert and delete, and setting and modify stay GONE. Insert here calls
     * onAdd, whereas onInsert comes only from the top-level add icon.
     */
    private void bindSubChapterOptions(SubChapterHolder holder,
                                       final Chapter chapter) {
        holder.insertView.setText("插入");
        holder.insertView.setBackgroundResource(R.color.public_swipe_menu_blue);
        holder.insertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onAdd(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.insertView.setVisibility(View.VISIBLE);
        holder.settingView.setText("设置");
        holder.settingView.setBackgroundResource(R.color.common_setting);
        holder.settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onSetting(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.settingView.setVisibility(View.GONE);
        holder.modifyView.setText(context.getString(R.string.common_edit));
        holder.modifyView.setBackgroundResource(R.color.public_swipe_menu_orange);
        holder.modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onModify(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.modifyView.setVisibility(View.GONE);
        holder.deleteView.setText(context.getString(R.string.common_delete));
        holder.deleteView.setBackgroundResource(R.color.common_delete);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onDelete(chapter);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.deleteView.setVisibility(View.VISIBLE);

        // Must follow the visibility changes above so the negative margin matches the buttons
        // actually shown.
        layoutSubChapterOptions(holder);
    }

    /**
     * Any value other than the two mode constants, such as 5, lets top-level rows swipe when
     * enabled but hides their sort handle.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    // Pushes the option buttons past the right edge by a negative margin of their width.
    private void layoutChapterOptions(ChapterHolder holder) {
        // UNSPECIFIED specs let the strip report its natural width whatever the row's size. For
        // example, two visible 80-pixel buttons give a right margin of -160.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsView.measure(w, h);
        int width = holder.optionsView.getMeasuredWidth();
        // The container's layout params must be MarginLayoutParams for this cast to succeed.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container
                .getLayoutParams();
        params.rightMargin = 0 - width;
        holder.container.setLayoutParams(params);
    }

    // Pushes the option buttons past the right edge by a negative margin of their width.
    private void layoutSubChapterOptions(SubChapterHolder holder) {
        // Same measurement as the top-level version, applied to the sub-chapter holder's views.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsView.measure(w, h);
        int width = holder.optionsView.getMeasuredWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container
                .getLayoutParams();
        params.rightMargin = 0 - width;
        holder.container.setLayoutParams(params);
    }

    public void setListener(ChapterActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rows already bound keep their handle state until they are rebound.
     */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /**
     * Edit mode lets rows swipe to show their options.
     */
    public void setEditMode(boolean editMode) {
        setSwipeEnabled(editMode);
    }

    /**
     * Sort mode 1 lists top-layer chapters for sorting and shows their sort handle.
     */
    public void setSortMode(int sortMode) {
        // Any value other than 1, such as 0 or 2, selects MODE_NORMAL.
        setMode(sortMode == 1 ? MODE_SORTING : MODE_NORMAL);
    }

    /**
     * Row callbacks: the top-level add icon calls onInsert, the insert options call onAdd, and the
     * modify, setting and delete options call their matching methods.
     */
    public interface ChapterActionListener {

        boolean isLastTopChapter(Chapter chapter);

        void onAdd(Chapter chapter);

        void onInsert(Chapter chapter);

        void onModify(Chapter chapter);

        void onSetting(Chapter chapter);

        void onDelete(Chapter chapter);
    }

    /**
     * Caches the view lookups for one top-level row; it is stored as the row's tag and reused when
     * the row is recycled.
     */
    public static class ChapterHolder {
        public LinearLayout container;
        public TextView labelView;
        public TextView titleView;
        public ImageView addView;
        public LinearLayout optionsView;
        public TextView insertView;
        public ImageView sortView;
        public TextView settingView;
        public TextView modifyView;
        public TextView deleteView;
    }

    /**
     * Holds the same views as ChapterHolder except the add icon, for sub-chapter rows.
     */
    public static class SubChapterHolder {
        public LinearLayout container;
        public TextView labelView;
        public TextView titleView;
        public ImageView sortView;
        public LinearLayout optionsView;
        public TextView insertView;
        public TextView settingView;
        public TextView modifyView;
        public TextView deleteView;
    }
}

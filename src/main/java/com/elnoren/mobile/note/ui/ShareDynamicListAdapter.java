/*
 * Feeds a list with a mixed feed of parcelable items. It picks one of six row view types from each
 * item's class and, for dynamic data items, from its numeric type code. getView reuses the
 * recycled row when it is the right view class and otherwise builds a new one. It then pushes the
 * item and the adapter's shared settings onto the row: tag, title type, origin flags, listeners
 * and the has-more flag. Of the setters, only setHasMoreData refreshes the list itself; after the
 * other changes the caller has to call notifyDataSetChanged.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.widget.ShareDynamicChapterView;
import com.elnoren.mobile.note.widget.ShareDynamicItemTopView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendListView;
import com.elnoren.mobile.note.widget.ShareDynamicSubjectView;
import com.elnoren.study.account.AccountManager;

import app.attachment.menu.BaseDynamicHandler;

import java.util.List;

public class ShareDynamicListAdapter extends BaseAdapter {

    /**
     * The adapter keeps the caller's list as given, and a null list is shown as empty. Changes to
     * the list appear after notifyDataSetChanged.
     */
    public List<Parcelable> items;
    public boolean fromNoteBook = false;
    public boolean fromHomeDynamic = true;
    public String uid;
    public String tag = "";
    public String titleType = "";
    /**
     * Type of the last recommend list that was bound. It starts at a fixed value, so the first
     * bound list whose type differs from it resets its row.
     */
    public int recommendType = 200000001;
    public BaseDynamicHandler contentItemListener;
    public ShareDynamicRecommendItemView.OnJoinGroupListener joinGroupListener;
    public ShareDynamicRecommendListView.OnLoadMoreDataListener loadMoreListener;

    /**
     * Passed to recommend-list rows on every bind. Changing it through setHasMoreData also redraws
     * the list.
     */
    public boolean hasMoreData;

    /**
     * The ordinals of these constants are the view type ids returned by getItemViewType.
     * getViewTypeCount counts the constants, so every id stays below the count as the list
     * framework requires, and reordering the constants changes the ids.
     */
    public enum ViewType {
        DYNAMIC_RECOMMEND_TOP, DYNAMIC_RECOMMEND_LIST, DYNAMIC_NOTE, DYNAMIC_TOPIC, DYNAMIC_SUBJECT, DYNAMIC_CHAPTER
    }

    public ShareDynamicListAdapter(Context context) {
        super();
        // The uid is read once, from the account that is current when the adapter is built.
        uid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setTitleType(String title_type) {
        this.titleType = title_type;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the list asks for no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Parcelable getItem(int position) {
        // The position is not checked here; a position outside the list throws from List.get.
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    /**
     * The item's class is checked first: a DynamicRecommend maps to the top row and a
     * DynamicRecommendList to the list row. A DynamicDataInfo maps by type code: 1 topic, 2 note,
     * 3 subject, 4 chapter. For example, code 7 falls to the last else and becomes DYNAMIC_NOTE,
     * which is shown as a ShareDynamicItemView.
     */
    @Override
    public int getItemViewType(int position) {
        Parcelable item = getItem(position);
        if (item instanceof DynamicRecommend) {
            return ViewType.DYNAMIC_RECOMMEND_TOP.ordinal();
        } else if (item instanceof DynamicRecommendList) {
            return ViewType.DYNAMIC_RECOMMEND_LIST.ordinal();
        } else if (item instanceof DynamicDataInfo) {
            int type = ((DynamicDataInfo) item).getType();
            if (type == 1) {
                return ViewType.DYNAMIC_TOPIC.ordinal();
            } else if (type == 2) {
                return ViewType.DYNAMIC_NOTE.ordinal();
            } else if (type == 3) {
                return ViewType.DYNAMIC_SUBJECT.ordinal();
            } else if (type == 4) {
                return ViewType.DYNAMIC_CHAPTER.ordinal();
            } else {
                return ViewType.DYNAMIC_NOTE.ordinal();
            }
        }
        // Items of any class not tested above are also given the note view type.
        return ViewType.DYNAMIC_NOTE.ordinal();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the position and not the item when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View contentView = convertView;
        if (viewType == ViewType.DYNAMIC_SUBJECT.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(position);
            ShareDynamicSubjectView item = null;
            // The recycled row is reused only when it is already the right view class. Otherwise a
            // new one is built with the parent's context.
            if (contentView == null || !(contentView instanceof ShareDynamicSubjectView)) {
                item = new ShareDynamicSubjectView(parent.getContext());
            } else {
                item = (ShareDynamicSubjectView) contentView;
            }
            item.setTag(tag);
            item.setTitle_type(titleType);
            item.setDynamicRecommendInfo(dynamicDataInfo);
            return item;
        } else if (viewType == ViewType.DYNAMIC_CHAPTER.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(position);
            ShareDynamicChapterView item = null;
            if (contentView == null || !(contentView instanceof ShareDynamicChapterView)) {
                item = new ShareDynamicChapterView(parent.getContext());
            } else {
                item = (ShareDynamicChapterView) contentView;
            }
            item.setTag(tag);
            item.setTitle_type(titleType);
            item.setDynamicRecommendInfo(dynamicDataInfo);
            return item;
        } else if (viewType == ViewType.DYNAMIC_NOTE.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(position);
            ShareDynamicItemView item = null;
            if (contentView == null || !(contentView instanceof ShareDynamicItemView)) {
                item = new ShareDynamicItemView(parent.getContext());
            } else {
                item = (ShareDynamicItemView) contentView;
            }
            // Note rows and topic rows use the same row class and the same binding. The origin
            // flags, tag, title type, data and listener are set again on every bind, so a recycled
            // row carries nothing over from its last item.
            item.setFromNoteBook(fromNoteBook);
            item.setFromHomeDynamic(fromHomeDynamic);
            item.setTag(tag);
            item.setTitle_type(titleType);
            item.setDynamicDataInfo(dynamicDataInfo);
            item.setContentItemListener(contentItemListener);
            // applyTheme runs after all the data setters on each bind.
            item.applyTheme();
            return item;
        } else if (viewType == ViewType.DYNAMIC_TOPIC.ordinal()) {
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) getItem(position);
            ShareDynamicItemView item = null;
            if (contentView == null || !(contentView instanceof ShareDynamicItemView)) {
                item = new ShareDynamicItemView(parent.getContext());
            } else {
                item = (ShareDynamicItemView) contentView;
            }
            item.setFromNoteBook(fromNoteBook);
            item.setFromHomeDynamic(fromHomeDynamic);
            item.setTag(tag);
            item.setTitle_type(titleType);
            item.setDynamicDataInfo(dynamicDataInfo);
            item.setContentItemListener(contentItemListener);
            item.applyTheme();
            return item;
        } else if (viewType == ViewType.DYNAMIC_RECOMMEND_TOP.ordinal()) {
            ShareDynamicItemTopView item = null;
            if (contentView == null || !(contentView instanceof ShareDynamicItemTopView)) {
                item = new ShareDynamicItemTopView(parent.getContext());
            } else {
                item = (ShareDynamicItemTopView) contentView;
            }

            DynamicRecommend dynamicRecommend = (DynamicRecommend) getItem(position);
            item.setDynamicRecommendInfo(dynamicRecommend);

            return item;
        } else if (viewType == ViewType.DYNAMIC_RECOMMEND_LIST.ordinal()) {
            ShareDynamicRecommendListView item = null;
            if (contentView == null || !(contentView instanceof ShareDynamicRecommendListView)) {
                item = new ShareDynamicRecommendListView(parent.getContext());
                // This branch does not return its row directly; it falls through to the final
                // return. Without this assignment, a null convertView would make getView return
                // null.
                contentView = item;
            } else {
                item = (ShareDynamicRecommendListView) contentView;
            }

            DynamicRecommendList dynamicRecommend = (DynamicRecommendList) getItem(position);
            item.setDynamicRecommendInfo(dynamicRecommend);

            // the recommend type switched, so the list view starts over
            if (recommendType != dynamicRecommend.getType()) {
                // The new type is stored before the reset, so later binds of a list with the same
                // type do not reset again. For example, starting at 200000001, a list of type 5
                // resets and stores 5, and the next bind of type 5 leaves the row as it is.
                recommendType = dynamicRecommend.getType();
                item.reset();
            }

            // The listeners and the has-more flag are set on every bind, after the optional reset.
            item.setJoinGroupListener(joinGroupListener);
            item.setOnLoadMoreDataListener(loadMoreListener);
            item.setHasMoreData(hasMoreData);
        }
        // Only the recommend-list branch reaches this return, because every other view type
        // returns inside its own branch. contentView holds the reused or new row at this point.
        return contentView;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setContentItemListener(BaseDynamicHandler handler) {
        this.contentItemListener = handler;
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.OnJoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    public void setOnLoadMoreDataListener(ShareDynamicRecommendListView.OnLoadMoreDataListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}

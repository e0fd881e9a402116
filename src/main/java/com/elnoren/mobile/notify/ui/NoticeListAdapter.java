/*
 * Feeds a ListView with a mixed list of folders and notices. It picks a folder row or a notice row
 * for each entry by the entry's runtime class and recycles each kind separately. Selection lives
 * outside the rows: the folders and notices lists hold what is chosen, and in choice mode each
 * bound row's checkbox is set by matching ids against them. Display options and listeners are
 * plain fields pushed into every row at bind time, so a change shows only once the list is
 * redrawn.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.widget.ViewNoticeFolderItem;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;

import app.cache.store.Logger2;
import app.datalist.ListRequestCodes;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

    public boolean choiceModel = false;

    public enum ItemType {
        TYPE_FOLDER,
        TYPE_NOTICE,
    };

    public Context context;

    public List<Parcelable> items = new ArrayList<>();

    public List<Folders> folders = new ArrayList<>();

    public List<NoticeInfo> notices = new ArrayList<>();

    /**
     * Replaces the backing list by reference without refreshing; call notifyDataSetChanged
     * afterwards for the list to show it.
     */
    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setFolders(List<Folders> folders) {
        this.folders = folders;
    }

    public void setNotices(List<NoticeInfo> notices) {
        this.notices = notices;
    }

    public NoticeListAdapter(Context context, List<Parcelable> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // By ordinal, notices give 1 and folders give 0, both below the count of 2 from
        // getViewTypeCount(). Any other Parcelable yields -1, which AdapterView treats as
        // ITEM_VIEW_TYPE_IGNORE, so its views are never recycled.
        if (item instanceof NoticeInfo) return ItemType.TYPE_NOTICE.ordinal();
        if (item instanceof Folders) return ItemType.TYPE_FOLDER.ordinal();
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        int type = getItemViewType(position);
        if (type == ItemType.TYPE_FOLDER.ordinal()) {
            ViewNoticeFolderItem folderItem;
            // A non-null convertView can be cast because ListView hands back only views recycled
            // under the same view type.
            if (convertView == null) {
                folderItem = new ViewNoticeFolderItem(context);
            } else {
                folderItem = (ViewNoticeFolderItem)convertView;
            }
            bindFolderItem(folderItem, (Folders) item);
            convertView = folderItem;
        } else if (type == ItemType.TYPE_NOTICE.ordinal()) {
            ViewNoticeItem viewNoticeItem;
            if (convertView == null) {
                viewNoticeItem = new ViewNoticeItem(context);
            } else {
                viewNoticeItem = (ViewNoticeItem)convertView;
            }
            bindNoticeItem(viewNoticeItem, (NoticeInfo) item);
            convertView = viewNoticeItem;
        }
        // For an entry of neither type no branch runs, and the incoming convertView, possibly
        // null, is returned as it came.
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }


    @Override
    public void notifyDataSetChanged() {
        Logger2.getLogger().d("notifyDataSetChanged", "-------------notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    public int from;

    public void setFrom(int from) {
        this.from = from;
    }

    public int noticeFoldMode;

    public void setNoticeFoldMode(int noticeFoldMode) {
        this.noticeFoldMode = noticeFoldMode;
    }

    public String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    private void bindFolderItem(ViewNoticeFolderItem folderItem, Folders folders) {
        // The checkbox shows only in choice mode and when from is not FROM_NO_FOLDER_CHOICE; for
        // example, choiceModel true with from equal to FROM_NO_FOLDER_CHOICE hides it.
        if (choiceModel && from != ListRequestCodes.FROM_NO_FOLDER_CHOICE) {
            folderItem.checkBox.setVisibility(View.VISIBLE);
            folderItem.checkBox.setChecked(isFolderChecked(folders));
        } else {
            folderItem.checkBox.setVisibility(View.GONE);
        }
        folderItem.setData(folders, choiceModel);
        folderItem.setNoticeFolderItemListener(noticeFolderItemListener);
    }

    private void bindNoticeItem(ViewNoticeItem viewNoticeItem, NoticeInfo info) {
        viewNoticeItem.setChoiceModel(choiceModel);
        viewNoticeItem.setFrom(from);
        viewNoticeItem.setNotice_fold_mode_show(noticeFoldMode);
        viewNoticeItem.setKeyword(keyword);
        viewNoticeItem.setNoticeInfo(info);
        viewNoticeItem.setDeleteItemListener(deleteItemListener);
        // Outside choice mode the checked state is left as the recycled view had it; only in
        // choice mode is it reset for this notice.
        if (choiceModel) {
            if (isNoticeChecked(info)) {
                viewNoticeItem.checkBox.setChecked(true);
            } else {
                viewNoticeItem.checkBox.setChecked(false);
            }
        }
    }

    public ViewNoticeFolderItem.NoticeFolderItemListener noticeFolderItemListener;

    public ViewNoticeItem.NoticeActionListener deleteItemListener;

    public void setDeleteItemListener(ViewNoticeItem.NoticeActionListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }


    public void setNoticeFolderItemListener(ViewNoticeFolderItem.NoticeFolderItemListener listener) {
        this.noticeFolderItemListener = listener;
    }

    private boolean isNoticeChecked(NoticeInfo item) {
        if (notices == null) return false;
        // Matches by id rather than by instance, so a selection built from separate objects still
        // marks the row. The scan is linear for each bound row: 50 selected notices mean up to 50
        // comparisons per row. A null list means nothing is checked.
        for (NoticeInfo in : notices) {
            if (in.getId() == item.getId()) return true;
        }
        return false;
    }

    private boolean isFolderChecked(Folders item) {
        if (folders == null) return false;
        for (Folders in : folders) {
            if (in.getId() == item.getId()) return true;
        }
        return false;
    }
}

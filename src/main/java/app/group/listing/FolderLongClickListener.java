/*
 * Forwards a long press on a folder row to the adapter's action listener, along with that folder,
 * and returns the listener's answer as whether the press was consumed.
 */
package app.group.listing;

import android.view.View;

import com.elnoren.mobile.group.TopicFolder;

/**
 * 分组长按监听器
 */

public class FolderLongClickListener implements View.OnLongClickListener {

    public final TopicFolder folder;
    public final TopicListAdapter adapter;

    public FolderLongClickListener(TopicListAdapter adapter, TopicFolder folder) {
        super();
        this.adapter = adapter;
        this.folder = folder;
    }

    @Override
    public boolean onLongClick(View v) {
        return adapter.actionListener.onFolderLongClick(v, folder);
    }
}

/*
 * Batch-edit screen for the conversations inside one folder, built on
 * ConversationListEditFragment. The folder comes from the "folder" argument in onAttach, and
 * loadConversations posts a ConversationUpdateEvent. The rows arrive in updateMessageInFolder from
 * the sticky FolderCacheRegistry. openMoveFolder hands the selected conversations and the current
 * folder id to the move screen.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.MoveConversationFolderActivity;

import app.chat.model.ConversationUpdateEvent;
import app.chat.model.FolderCacheRegistry;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoveFolderFragment extends ConversationListEditFragment {
    public ConversationFolderManager.FolderCache folderCache;
    public ConversationFolder folder;

    @Override
    public void loadConversations() {
        EventBus.getDefault().post(new ConversationUpdateEvent());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        folder = args.getParcelable("folder");
    }

    @Override
    public void openMoveFolder() {
        Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
        intent.putParcelableArrayListExtra("listConversation", selectedConversations);
        intent.putExtra("curFolderId", folder.getId());
        // The move screen's result comes back with request code 9.
        startActivityForResult(intent, 9);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateMessageInFolder(FolderCacheRegistry registry) {
        // Reads folder's id directly, so onAttach must have run with a "folder" argument.
        folderCache = registry.findFolderCacheById(folder.getId());
        if (folderCache != null) {
            List<ConversationInfo> list = new ArrayList<>();
            list.addAll(folderCache.conversionInfoList);
            helper.sortConversations(list);
            conversations.clear();
            conversations.addAll(list);
            adapter.notifyDataSetChanged();
            topCount = 0;
            // For example, top values of 2, 0 and 1 give topCount 2. If every value is zero, OK is
            // hidden and the header shows its no-pinned state.
            for (int i = 0; i < list.size(); i++) {
                // A conversation counts as pinned when getTop() is greater than zero, so zero counts
                // as unpinned.
                if (list.get(i).getTop() > 0) {
                    topCount++;
                }
            }
            if (topCount == 0) {
                setOkHidden(true);
                batchHeader.showNoTopState();
            } else {
                batchHeader.showTopState();
            }
        } else {
            // The folder is no longer in the registry, so the list on screen is emptied.
            conversations.clear();
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows the conversations inside one conversation folder, reusing the list screen of
 * ConversationListFragment. The folder comes from the "folder" fragment argument in onAttach, and
 * loadConversations posts a ConversationUpdateEvent. The list is filled when a FolderCacheRegistry
 * arrives at updateMessageInFolder, which looks up this folder's cache, sorts its conversations
 * and redraws. updateUnreadState derives hasUnread from that cache, and markReadAll and the menu's
 * clear action clear red points, sending the system message folder and user folders to different
 * routines. Swipe actions either edit a nested folder or move a conversation to another folder.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.CreateConversationFolderActivity;
import com.elnoren.mobile.chat.ui.MoveConversationFolderActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;

import account.ConfirmCallback;
import app.main.mobile.theme.ActivityResumeRegistry;
import app.base.lifecycle.ActivityLauncher;
import app.cache.store.Logger2;
import app.chat.model.ConversationUpdateEvent;
import app.chat.model.FolderCacheRegistry;
import app.chat.model.IntStringPair;
import app.chat.popup.MorePopupMenu;
import app.datalist.ListRequestCodes;
import app.swipeback.PopupManager;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationFolderFragment extends ConversationListFragment {

    /**
     * Cache entry for this folder, taken from the latest registry. It is null until the first
     * registry arrives, or when the folder is missing from it.
     */
    public ConversationFolderManager.FolderCache folderCache;
    public ConversationFolder folder;
    /**
     * Set by updateUnreadState. markReadAll reads it to skip the confirm dialog when nothing is
     * unread.
     */
    public boolean hasUnread;

    @Override
    public void loadConversations(String folderId) {
        if (conversationFolderManager == null) {
            conversationFolderManager = ConversationFolderManager.getInstance(activity);
        }
        setSpeciesLoading(false);
        updateUnreadState();
        // The list itself is filled later, when updateMessageInFolder receives the registry.
        postFolderRefresh();
    }

    public void postFolderUpdate() {

    }

    @Override
    public boolean openBatchEdit() {
        // Batch editing happens in MoveFolderFragment, which reads the same "folder" argument in
        // its own onAttach.
        Bundle args = new Bundle();
        args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode17);
        args.putParcelable("folder", folder);
        ActivityLauncher.startFragment(getContext(), MoveFolderFragment.class, args);
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // The arguments must hold a "folder" entry, because onActivityCreated, onMove and the
        // menus read folder directly.
        folder = args.getParcelable("folder");
    }

    public void onConversationDeleted(ConversationInfo conversationInfo) {
        // nothing to do
    }

    public void postFolderRefresh() {
        EventBus.getDefault().post(new ConversationUpdateEvent());
    }

    public void onHeaderClick(View view) {

    }

    @Override
    public void onMove(ConversationInfo info) {
        Intent intent = null;
        // type 21 is a folder entry
        if (info.getType() == 21) {
            // For folder rows the tag object holds the folder's cache, and its folder is sent to
            // the create screen for editing. With no tag, nothing is opened.
            ConversationFolderManager.FolderCache folderCache2 = (ConversationFolderManager.FolderCache) info.getTagObj();
            if (folderCache2 != null) {
                intent = new Intent(activity, CreateConversationFolderActivity.class);
                intent.putExtra("conversationFolder", folderCache2.folder);
                startActivity(intent);
            }
            listView.closeOpenedItems();
        } else {
            // Any other row is a conversation to be moved out of this folder, so the current
            // folder id is passed along.
            intent = new Intent(activity, MoveConversationFolderActivity.class);
            intent.putExtra("conversationInfo", info);
            intent.putExtra("curFolderId", folder.getId());
            startActivity(intent);
        }
        listView.closeOpenedItems();

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Left empty, so the base class handling of unread counts does not run for this fragment.
     */
    @Override
    public void updateUnReadMsgCount(IntStringPair chatUID) {

    }

    /**
     * Also empty, so a call reaching this override changes nothing. The list is refreshed through
     * updateMessageInFolder instead.
     */
    @Override
    public void updateConversation(ConversationUpdateEvent notifyUIChanged) {

    }

    /**
     * Unread is true only when the cache has at least one conversation and either a positive
     * unread count or a non-zero red point status. A missing or empty cache counts as read even if
     * those counters are set.
     */
    public void updateUnreadState() {
        if (folderCache == null || folderCache.conversionInfoList == null || folderCache.conversionInfoList.isEmpty()) {
            hasUnread = false;
        } else {
            if (folderCache.unReadCount > 0 || folderCache.redPointStatus != 0) {
                hasUnread = true;
            } else {
                hasUnread = false;
            }
        }
    }

    /**
     * As a sticky subscriber on the main thread, it also receives the last registry posted before
     * subscribing, so an opened folder can show data without waiting for a new post.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateMessageInFolder(FolderCacheRegistry folderCacheRegistry) {
        Logger2.getInstance().log("updateMessageInFolder...");
        // Without a folder there is no id to look up.
        if (folder == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        folderCache = folderCacheRegistry.findFolderCacheById(folder.getId());
        if (folderCache != null) {
            // A fresh copy is sorted and then swapped into conversationList, the list the adapter
            // draws.
            sessionList = new ArrayList<>();
            sessionList.addAll(folderCache.conversionInfoList);
            conversationDataManager.sortConversations(sessionList);
            conversationList.clear();
            conversationList.addAll(sessionList);
        } else {
            // If the folder is no longer in the registry, its list is emptied.
            conversationList.clear();
        }
        adapter.notifyDataSetChanged();
        if (conversationList.isEmpty()) {
            noListTipView.setVisibility(View.VISIBLE);
            listView.hideLoadMore();
        }
        else {
            noListTipView.setVisibility(View.GONE);
            listView.setHasMoreData(false);
            // When rows are present, more-loading is turned off, and the load-complete call is
            // posted to the handler to run 10 ms later.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onLoadComplete(true, null);
                }
            }, 10);
        }

        // Recomputed on every registry update so markReadAll sees the current state.
        updateUnreadState();

        // Ends the pull-to-refresh state only when groupSessionDelegate is null.
        if (groupSessionDelegate == null) {
            listView.onRefreshComplete();
        }
    }

    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets up the inherited screen for a folder: the title from the folder name, a back action
        // and a clear-unread button. The search bar, empty-state arrow and loading progress are
        // hidden.
        toolbar.setVisibility(View.VISIBLE);
        titleView.setText(folder.getName());
        leftAction.setVisibility(View.VISIBLE);
        clearUnreadAction.setVisibility(View.VISIBLE);
        clearUnreadAction.setBackgroundColor(Color.TRANSPARENT);
        clearUnreadAction.setCompoundDrawablesWithIntrinsicBounds(ActivityResumeRegistry.getResId(activity, R.drawable.icon_clear_unread), 0, 0, 0);
        emptyArrowView.setVisibility(View.GONE);
        emptyTipView.setText(R.string.no_cotent);
        updateUnreadState();
        loadingProgress.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
    }

    @Override
    public void markReadAll() {
        if (!hasUnread) {
            ToastUtils2.showToast(activity, getString(R.string.message_tip_no_unread));
            return;
        }

        showClearDialog(
                "确认清除此文件夹下的所有未读红点？",
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                            // The system message folder is cleared through a different routine
                            // than user folders. The same split is used in onClearRedPointClick.
                            if ("SYSTEM_MSG_FOLDER".equals(folder.getId())) {
                                markSystemFolderRead(folderCache);
                            } else {
                                markFolderRead(folderCache);
                            }
                        }
                    });
    }

    @Override
    public void showAddMenu(View anchor) {
        MorePopupMenu menu = new MorePopupMenu();
        menu.setListener(new MorePopupMenu.MenuListener() {
            @Override
            public void onConversationClick() {
                createGroupChat();
            }

            @Override
            public void onBatchEditClick() {

            }

            @Override
            public void onNewFolderClick() {
                // Creates a subfolder of this one, with this folder's id sent as "pid".
                Intent intent = new Intent(activity, CreateConversationFolderActivity.class);
                intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode17);
                intent.putExtra("pid", folder.getId());
                startActivity(intent);
            }

            @Override
            public void onSecondaryActionClick() {

            }

            @Override
            public void onAdditionalActionClick() {
                Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
                intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode17);
                startActivity(intent);
            }

            @Override
            public void onClearRedPointClick() {
                // Clears at once, without the dialog and without checking hasUnread, unlike
                // markReadAll.
                if ("SYSTEM_MSG_FOLDER".equals(folder.getId())) {
                    markSystemFolderRead(folderCache);
                } else {
                    markFolderRead(folderCache);
                }
            }
        });
        // New subfolders are offered only outside the system message folder and below level 5. A
        // folder at level 4 shows the option; one at level 5 does not.
        boolean showCreateFolder = !"SYSTEM_MSG_FOLDER".equals(folder.getId()) && folder.getLevel() < 5;
        PopupWindow popupWindow = menu.createSelectMenu(activity, showCreateFolder);
        // The popup sits at the top right of the anchor's window, 8 dp from the right and 64 dp
        // down. Both offsets are converted to pixels for the screen density.
        int dx = DensityUtils.dp2px(activity, 8.0F);
        int dy = DensityUtils.dp2px(activity, 64.0F);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, dx, dy);
        PopupManager.getInstance().add(popupWindow);
    }

    @Override
    public void initFolderManager() {
        conversationFolderManager = ConversationFolderManager.getInstance(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is handled here; any other code goes to the base class.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ConversationInfo info = data.getParcelableExtra("conversationInfo");
                if (info != null) {
                    // A returned conversation is stored in the folder manager, then a
                    // ConversationUpdateEvent is posted, as loadConversations does.
                    conversationFolderManager.updateConversation(info);
                    EventBus.getDefault().post(new ConversationUpdateEvent());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

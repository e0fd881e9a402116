/*
 * Loads the chat list in two passes onto one LiveData: first a list that can be shown at once,
 * then a second list after some conversations are refreshed.
 */
package app.attachment.videoupload;

import android.arch.lifecycle.MutableLiveData;

import app.async.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

class ChatListLoadTask extends AsyncCallback {

    final ConversationManager manager;
    final MutableLiveData liveData;
    final List sourceList;
    final List targetList;

    ChatListLoadTask(ConversationManager manager, MutableLiveData liveData, List sourceList, List targetList) {
        this.manager = manager;
        this.liveData = liveData;
        this.sourceList = sourceList;
        this.targetList = targetList;
    }

    /**
     * Does nothing without a LiveData. The empty unRefreshedList goes to loadConversationsFor and
     * is then handed to refreshConversations. When that refresh completes, ChatListReloadTask
     * posts a second list, so observers get two values.
     */
    @Override
    public void onPostExecute(Object o) {
        if (liveData != null) {
            //优先展示这批未刷新的
            List unRefreshedList  = new ArrayList<>();

            List list  = ConversationManager.loadConversationsFor(manager, sourceList, null, unRefreshedList);
            liveData.postValue(list);

            //刷新部分会话信息
            ConversationManager.refreshConversations(manager, unRefreshedList, true, new ChatListReloadTask(this));
        }
    }
}

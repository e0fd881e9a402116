/*
 * Second pass of ChatListLoadTask: after the refresh it reloads the same source list, now passing
 * targetList, and posts the result to the same LiveData.
 */
package app.attachment.videoupload;

import app.async.AsyncCallback;

import java.util.List;

public class ChatListReloadTask extends AsyncCallback {

        private final ChatListLoadTask loadTask;

        public ChatListReloadTask(ChatListLoadTask loadTask) {
            this.loadTask = loadTask;
        }

        @Override
        public void onPostExecute(Object o) {
            // Reads the load task's package-private fields, so both posts reach the same
            // observers.
            if ( loadTask.liveData != null) {
                List list = ConversationManager.loadConversationsFor(loadTask.manager, loadTask.sourceList, null, loadTask.targetList);
                loadTask.liveData.postValue(list);
            }
        }
    }

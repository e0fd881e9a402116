/*
 * Rebuilds a fragment's member list on the background executor after new profiles arrive, calling
 * syncGroupMembers again with the loader's fragment, context and group.
 */
package chat.conversation.ui;

import app.base2.task.BackgroundTask;

    public class GroupMembersTask implements BackgroundTask<Void> {
        public final GroupMembersObserver observer;

        public GroupMembersTask(GroupMembersObserver observer) {
            this.observer = observer;
        }

        @Override
        public Void doInBackground() {
            ChatFooterFragment.fetchGroupMembers(
                    observer.loader.fragment,
                    observer.loader.context,
                    observer.loader.group
            );

            return null;
        }

    }

/*
 * Fills a ChatFooterFragment's mention data for one group in the background. It stores the group's
 * member ids as mentionUids, rebuilds groupMembers from local contact data, then asks
 * UserInfoLoadManager for the uids that had no local profile. Each change of that request's
 * LiveData goes to a GroupMembersObserver, which queues GroupMembersTask to rebuild the list
 * again.
 */
package chat.conversation.ui;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;

import app.contacts.load.UserInfoLoadManager;
import app.base2.task.BackgroundTask;
import app.attachment.videoupload.ConversationManager;

import java.util.List;

    public class GroupMembersLoader implements BackgroundTask<Void> {
        public final ChatFooterFragment fragment;
        public final Context context;
        public final EMGroup group;

        public GroupMembersLoader(ChatFooterFragment fragment, Context context, EMGroup group) {
            this.fragment = fragment;
            this.context = context;
            this.group = group;
        }

        @Override
        public Void doInBackground() {
            // 设置@成员列表
            ChatFooterFragment.setMentionList(fragment, ConversationManager.getInstance(context).getGroupMemberIds(group, null));

            List<String> list = ChatFooterFragment.fetchGroupMembers(fragment, context, group);
            UserInfoLoadManager manager = UserInfoLoadManager.getInstance(context);
            LiveData<List<ContactPersonInfo>> maybeUpdatesPerson = manager.getUsersByUidForKey(ChatFooterFragment.TAG, list);
            // observeForever needs no lifecycle owner, so the observer stays registered after this
            // task returns.
            maybeUpdatesPerson.observeForever(new GroupMembersObserver(this));
            return null;
        }

    }

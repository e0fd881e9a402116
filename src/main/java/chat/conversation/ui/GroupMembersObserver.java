/*
 * Watches the profiles requested for a group's members, and on each change, unless the fragment's
 * activity is destroyed, queues a GroupMembersTask on TaskExecutor's serial instance to rebuild
 * the fragment's member list.
 */
package chat.conversation.ui;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.study.contacts.ContactPersonInfo;

import app.util2.CommonUtils2;
import app.base2.task.TaskExecutor;

import java.util.List;

public class GroupMembersObserver implements Observer<List<ContactPersonInfo>> {

    public final GroupMembersLoader loader;

    public GroupMembersObserver(GroupMembersLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onChanged(@Nullable List<ContactPersonInfo> memberInfos) {

        // The loader's LiveData has no lifecycle owner, so this check stops rebuilds once the
        // activity is destroyed.
        if (CommonUtils2.isActivityDestroyed(loader.fragment.getContext())) {
            return;
        }

        TaskExecutor.getSerialInstance().newTask(
                new GroupMembersTask(this)
        ).execute();
    }
}

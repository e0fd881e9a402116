/*
 * Lets other modules open chat, contact and course-picking screens and read or write contact data
 * through the ContactsHelper bridge, without depending on the chat UI classes. Navigation methods
 * either build an Intent or go through ActivityLauncher, and they start from a Fragment when one
 * is given so that the result returns to it. Data methods delegate to singletons: UserAuthManager
 * for the role check, ConversationManager for contact search, ContactPersonInfoDao for saving and
 * the EMClient chat manager for sending and unread counts. The class declares no fields, so its
 * methods can be called in any order; reset only re-runs the IM login through ChatManager.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.notify.ui.SelMyCoursesActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.GroupChatCreator;
import app.base.lifecycle.ActivityLauncher;
import app.contacts.dao.ContactPersonInfoDao;
import app.main.home.UserAuthManager;
import app.window.controller.listener.ContactsHelper;
import chat.conversation.ui.MyChatGroupsFragment;
import app.async.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens chat and contact pages and exposes contact data to other modules.
 */
public class ChatNavigatorImpl implements ContactsHelper {
    @Override
    public void openContacts(Activity activity, Fragment parent, Bundle args, int requestType) {
        // hostActivity only decides whether to launch at all. A fragment that is no longer
        // attached returns null from getActivity, and that case is skipped, as is a null activity
        // with no fragment.
        Activity hostActivity = activity;
        if (parent != null) {
            hostActivity = parent.getActivity();
        }
        if (hostActivity == null) {
            return;
        }
        // Launching from the fragment makes requestType arrive in the fragment's onActivityResult;
        // otherwise the activity receives it.
        if (parent != null) {
            ActivityLauncher.launch(parent, MyChatGroupsFragment.class, args, requestType);
        } else {
            ActivityLauncher.launch(activity, MyChatGroupsFragment.class, args, requestType);
        }
    }

    @Override
    public void openPicker(Context context, Bundle args) {
        Intent intent = new Intent(context, CreateChatOrAddMemberActivity.class);
        intent.putExtras(args);
        // Starting an activity from a non-Activity context, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void selectPerson(Context context, SelPersonInfo selPersonInfo, String jsonData, boolean isGroup2, AsyncCallback callback) {
        // A null or empty jsonData starts a fresh group creation from the selected people. Any
        // other value is handed to joinOrCreateGroup together with isGroup2; the callback goes to
        // the GroupChatCreator constructor in both cases.
        GroupChatCreator creator = new GroupChatCreator(context, selPersonInfo, callback);
        if (TextUtils.isEmpty(jsonData)) {
            creator.startCreate();
        } else {
            creator.joinOrCreateGroup(jsonData, isGroup2);
        }
    }

    @Override
    public boolean isMultiSelect() {
        // Multi-selection is allowed only when a user auth exists and its role is 1, 2 or 5; no
        // auth or any other role gives false.
        CurrentUserAuth currentUserAuth = UserAuthManager.getInstance().getUserAuth();
        boolean z = false;
        if (currentUserAuth == null) {
            return false;
        }
        int role = currentUserAuth.getRole();
        if (role == 1 || role == 2 || role == 5) {
            z = true;
        }
        return z;
    }

    @Override
    public ArrayList<ContactPersonInfo> getSelectedPersons(Bundle args) {
        // The selection is passed under "selectedItems"; no args or no list gives an empty list.
        ArrayList<ContactPersonInfo> list = args != null ? args.<ContactPersonInfo>getParcelableArrayList("selectedItems") : null;
        return list != null ? list : new ArrayList<ContactPersonInfo>();
    }

    @Override
    public void openSelector(Context context, Bundle args) {
        // Opens ChattingActivity with args as extras and uses the same new-task rule as
        // openPicker.
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtras(args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void reset(Context context) {
        // Re-runs the IM login through the ChatManager singleton obtained for this context.
        ChatManager.getInstance(context).loginIm();
    }

    @Override
    public boolean isEnabled() {
        return VoiceCallManager.isActive();
    }

    @Override
    public List<ContactPersonInfo> getPersons(Context context, String school) {
        // The school string is passed to searchContacts unchanged, and the result list is returned
        // as is.
        return ConversationManager.getInstance(context).searchContacts(school);
    }

    @Override
    public void saveContacts(Context context, List<ContactPersonInfo> list) {
        ContactPersonInfoDao dao = ContactPersonInfoDao.getInstance(context);
        // People are saved one at a time with saveOne, in list order. An empty list writes
        // nothing, and a null list throws at the for-each.
        for (ContactPersonInfo person : list) {
            dao.saveOne(person);
        }
    }

    /**
     * Sends msg as a text message to each selected person; the callback gets the number of
     * messages sent.
     */
    @Override
    public void sendMessage(Context context, SelPersonInfo sel, String msg, boolean needUpload, AsyncCallback callback) {
        // onPreExecute fires before any message is built, and onPostExecute fires afterwards with
        // the count even when nothing was sent, for example with a null sel or an empty msg.
        if (callback != null) {
            callback.onPreExecute();
        }
        int count = 0;
        if (sel != null && sel.list_person != null && !TextUtils.isEmpty(msg)) {
            for (ContactPersonInfo person : sel.list_person) {
                // Entries with an empty uid are skipped and not counted. For example, three
                // selected people with one empty uid give two messages and a count of 2.
                // needUpload is not read.
                if (TextUtils.isEmpty(person.getUid())) {
                    continue;
                }
                EMMessage message = EMMessage.createTxtSendMessage(msg, person.getUid());
                message.setChatType(EMMessage.ChatType.Chat);
                // Each message is a one-to-one Chat message addressed to the person's uid. count
                // therefore counts messages handed to the chat manager, not confirmed deliveries.
                EMClient.getInstance().chatManager().sendMessage(message);
                count++;
            }
        }
        if (callback != null) {
            callback.onPostExecute(count);
        }
    }

    @Override
    public int getCount(String id) {
        // The id is looked up as a group-chat conversation; when there is no such conversation the
        // count is 0.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(id, EMConversation.EMConversationType.GroupChat);
        if (conversation != null) {
            return conversation.getUnreadMsgCount();
        }
        return 0;
    }

    @Override
    public void openContacts(Activity activity, Bundle bundle, int requestType) {
        // This overload opens SelMyCoursesActivity for a result, with bundle as extras.
        Intent intent = new Intent(activity, SelMyCoursesActivity.class);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestType);
    }
}

/*
 * Keeps the list of group conversations for a screen and handles leaving or dissolving a group.
 * reloadConversations picks between loading every group and a filtered load, and both hand a
 * LiveData from ConversationManager to the conversations holder. Leaving or dissolving runs either
 * as a blocking SDK call on a shared executor or as the SDK's async call with a callback. On
 * success the group is dropped from the current list by removeConversation; on failure a Result
 * with status 0 is posted to operationResult.
 */
package com.elnoren.mobile.chat.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.gartetor.loader.Result;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import app.cache.store.Logger2;
import app.attachment.videoupload.ConversationManager;
import app.datalist.ThreadPools;
import app.core.mobile.base.DataListLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class MyChatGroupsViewModel extends AndroidViewModel {
    public static final String TAG = "MyChatGroupsViewModel";
    public DataListLiveData<List<ConversationInfo>> conversations;
    /**
     * Receives failure results from both exit paths; success posts nothing here, only the updated
     * list.
     */
    public MutableLiveData<Result<String>> operationResult;
    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    public static boolean autoRefresh = true;

    public MyChatGroupsViewModel(@NonNull Application application) {
        super(application);
        conversations = new DataListLiveData<>();
        operationResult = new MutableLiveData<>();
    }

    public MutableLiveData<Result<String>> getOperationResult() {
        return operationResult;
    }

    /**
     * An empty or null index loads all groups; any other value is passed to ConversationManager as
     * a filter.
     */
    public void reloadConversations(String index, boolean refresh) {
        if (TextUtils.isEmpty(index)) {
            loadAllGroups(refresh);
        } else {
            loadGroupsFiltered(index, refresh);
        }
    }

    public DataListLiveData<List<ConversationInfo>> getConversations() {
        return conversations;
    }

    /**
     * The SDK calls here block, so they run on backgroundExecutor; removeConversation is reached
     * only if the call returns without throwing.
     */
    public void exitOrDestroyGroup(final String groupId, final boolean destroy) {
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (destroy)
                        EMClient.getInstance().groupManager().destroyGroup(groupId);
                    else
                        EMClient.getInstance().groupManager().leaveGroup(groupId);
                    removeConversation(groupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    Result<String> result = new Result<>();
                    result.setStatus(0);
                    result.setMessage("操作失败！");
                    operationResult.postValue(result);
                }
            }
        });
    }

    /**
     * Changes a copy of the current list and then posts it, so observers get a new list object,
     * not the one they are showing.
     */
    public void removeConversation(String id) {
        // Nothing to remove from before a list has been loaded.
        if (conversations.getValue() == null)
            return;

        if (!TextUtils.isEmpty(id)) {
            List<ConversationInfo> infos = new ArrayList<>(conversations.getValue());
            for (int i = 0; i < infos.size(); i++) {
                if (TextUtils.equals(id, infos.get(i).getId())) {
                    // Only the first entry with the id is removed, and an id not in the list posts
                    // nothing; postValue lets this run from the executor or an SDK callback
                    // thread.
                    infos.remove(i);
                    conversations.postValue(infos);
                    return;
                }
            }
        }
    }

    /**
     * Same outcome as exitOrDestroyGroup, but through the SDK's async calls, so the removal or the
     * failure result happens inside the callback.
     */
    public void exitGroup(final String groupId, final boolean destroy) {
        Logger2.getLogger().getLog().info(TAG, "asyncExitGroup = " + groupId + " ; " + destroy);
        exitEMGroup(groupId, destroy, new EMCallBack() {
            @Override
            public void onSuccess() {
                Logger2.getLogger().getLog().info(TAG, "asyncExitGroup onSuccess");
                removeConversation(groupId);
            }

            @Override
            public void onError(int i, String s) {
                Logger2.getLogger().getLog().info(TAG, "asyncExitGroup onError = " + s);
                Result<String> result = new Result<>();
                result.setStatus(0);
                result.setMessage("操作失败！");
                operationResult.postValue(result);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    private void loadAllGroups(boolean refresh) {
        List<EMGroup> emGroups = EMClient.getInstance().groupManager().getAllGroups();
        // Tells ConversationManager, along with the refresh flag, whether the SDK's local group
        // list is null or empty.
        boolean listEmpty = emGroups == null || emGroups.size() == 0;
        conversations.update(ConversationManager.getInstance(getApplication()).loadConversationsWithUpdate(listEmpty, refresh));
    }

    private void loadGroupsFiltered(String filter, boolean refresh) {
        LiveData<List<ConversationInfo>> conversationInfos = ConversationManager
                .getInstance(getApplication())
                .loadConversationsLive(filter, refresh);
        conversations.update(conversationInfos);
    }

    private void exitEMGroup(String groupId, boolean destroy, EMCallBack callBack) {
        Logger2.getLogger().getLog().info(TAG, "asyncExitEMGroup = " + destroy);
        // destroy chooses between dissolving the group and only leaving it; either way the
        // callback receives the outcome.
        if (destroy)
            EMClient.getInstance().groupManager().asyncDestroyGroup(groupId, callBack);
        else
            EMClient.getInstance().groupManager().asyncLeaveGroup(groupId, callBack);
    }
}

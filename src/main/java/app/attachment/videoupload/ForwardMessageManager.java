/*
 * Forwards attachments and prebuilt chat message bodies to one or more conversations. Callers
 * first fill the shared targets list through the set and add methods, then call
 * forwardAttachments, forwardMessages or forwardAll. forwardAll snapshots the targets, asks
 * MessageLimitManager how many items the first target may receive, trims the batch to that quota
 * and hands it to forwardToConversations, which sends on a background executor. Group targets
 * (types 2 and 11) are checked against the cached group and its mute state before anything is sent
 * to them, and the outcome reaches the AsyncCallback as one of the RESULT_ codes.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.ToastUtils2;
import app.cache.store.Logger2;
import app.datalist.BaseManager;
import app.datalist.ThreadPools;
import chat.model.GroupWrapper;
import app.async.AsyncCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 直接转发聊天消息到新的目标
 *
 */
public class ForwardMessageManager extends BaseManager {
    public static final String TAG = "ForwardToMessageManger";

    /**
     * Result codes handed to AsyncCallback.onPostExecute by forwardAll and forwardToConversations.
     */
    public static final int RESULT_SUCCESS = 1; // 转发成功
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_NO_PERMISSION = 6;
    public static final int RESULT_RESERVED = 7;
    public static final int RESULT_ERROR = 8;
    public static final int RESULT_DONE = 9;

    /**
     * Executor for the background send task; it is static, so every instance shares it.
     */
    public static Executor executor = ThreadPools.defaultExecutor;
    public AttachmentSender messageSender;
    public ConversationManager groupInfoHelper;
    /**
     * Destinations for the next forward; forwardAll copies this list, so changes made after the
     * call do not affect a send already started.
     */
    public List<ConversationInfo> targets;

    /**
     * Builds its own AttachmentSender but takes the shared ConversationManager instance.
     */
    public ForwardMessageManager(Context context) {
        super(context);
        this.messageSender = new AttachmentSender(context);
        this.groupInfoHelper = ConversationManager.getInstance(context);
        this.targets = new ArrayList<>();
    }

    /**
     * Sends bodies only; a null or empty list returns false without touching the callback, unlike
     * forwardAll, which reports RESULT_FAILED.
     */
    public boolean forwardMessages(List<ChatMessageBody> bodies, AsyncCallback callback) {
        if (bodies != null && !bodies.isEmpty()) {
            return forwardAll(null, bodies, callback);
        } else {
            return false;
        }
    }

    public void setTarget(ConversationInfo target) {
        targets.clear();
        targets.add(target);
    }

    /**
     * Builds a type 2 (group) target from the group's avatar ids, title and id, and replaces any
     * existing targets with it.
     */
    public void setTargetGroup(EMGroup group) {
        ConversationInfo target = new ConversationInfo();
        target.setListPic(groupInfoHelper.getAtIds(group, new ArrayList<>()));
        target.setTitle(groupInfoHelper.getGroupTitleOf(group));
        target.setId(group.getGroupId());
        target.setType(2);
        targets.clear();
        targets.add(target);
    }

    /**
     * Appends rather than replaces, so repeated calls build a multi-target list; the target
     * carries only the id and group type 2.
     */
    public void setTargetId(String id) {
        ConversationInfo target = new ConversationInfo();
        target.setId(id);
        target.setType(2);
        targets.add(target);
    }

    /**
     * Replaces the targets by targetList; the attachments go to each of them.
     */
    public void setTargets(List<ConversationInfo> targetList) {
        targets.clear();
        targets.addAll(targetList);
    }

    /**
     * Keeps existing targets and appends the new ones without filtering duplicates, so a
     * conversation listed twice receives the batch twice.
     */
    public void addTargets(List<ConversationInfo> targetList) {
        targets.addAll(targetList);
    }

    /**
     * Converts the contact through ConversationManager and makes it the only target.
     */
    public void setTargetContact(ContactPersonInfo contactPersonInfo) {
        ConversationInfo target = groupInfoHelper.toConversationInfo(contactPersonInfo);
        targets.clear();
        targets.add(target);
    }

    /**
     * Returns the first target, or null when none is set.
     */
    public ConversationInfo getTarget() {
        return targets.isEmpty() ? null : targets.get(0);
    }

    /**
     * Types 2 and 11 are both sent as group messages; any other type goes as a one-to-one message
     * to target.getId().
     */
    public boolean forwardAttachment(Attachment attachment, ConversationInfo target) {
        boolean isGroupMsg = target.getType() == 2 || target.getType() == 11;
        return messageSender.sendAttachment(target.getId(), isGroupMsg, attachment);
    }

    public boolean forwardAttachmentWithCallback(Attachment attachment, ConversationInfo target, EMCallBack callback) {
        boolean isGroupMsg = target.getType() == 2 || target.getType() == 11;
        return messageSender.sendAttachmentWithCallback(target.getId(), isGroupMsg, attachment, callback);
    }

    public boolean forwardMessage(EMMessage message, ConversationInfo target) {
        return forwardMessageWithCallback(message, target, null);
    }

    /**
     * A text message whose content is null, empty or only whitespace is not sent and counts as
     * success; the given callback is then never invoked.
     */
    public boolean forwardMessageWithCallback(EMMessage message, ConversationInfo target, EMCallBack callback) {
        if (message.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody body = (EMTextMessageBody) message.getBody();
            String txt = body.getMessage();
            if (TextUtils.isEmpty(txt) || txt.trim().isEmpty()) {
                return true;
            }
        }
        boolean isGroupMsg = target.getType() == 2 || target.getType() == 11;
        return messageSender.sendMessageWithCallback(target.getId(), isGroupMsg, message, callback);
    }

    public boolean forwardAttachments(List<Attachment> attachments, AsyncCallback callback) {
        if (attachments != null && !attachments.isEmpty()) {
            return forwardAll(attachments, null, callback);
        } else {
            return false;
        }
    }

    /**
     * Forwards attachments, then bodies, to every current target. It returns false after reporting
     * RESULT_FAILED when both lists are empty or no target is set. Otherwise it returns true at
     * once and reports through the callback after the asynchronous limit check; the lists passed
     * in may be trimmed in place.
     */
    public boolean forwardAll(List<Attachment> attachments, List<ChatMessageBody> bodies, AsyncCallback callback) {
        if (attachments == null || attachments.isEmpty()) {
            if (bodies == null || bodies.isEmpty()) {
                if (callback != null) {
                    callback.onPostExecute(RESULT_FAILED);
                }
                return false;
            }
        }

        // Snapshot, so the background loop iterates a stable list even if setTarget or addTargets
        // run later.
        final List<ConversationInfo> targets = new ArrayList<>(this.targets);
        if (targets.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(RESULT_FAILED);
            }
            return false;
        }

        // Total items in the batch, compared against the quota returned by the limit check.
        final int count = (attachments != null ? attachments.size() : 0)
                + (bodies != null ? bodies.size() : 0);
        // Only the first target's id is checked against the message limit, even when several
        // targets are set.
        ConversationInfo target = targets.get(0);
        MessageLimitManager.getInstance(mContext).checkPersonMessage(target.getId(), new MessageLimitManager.LimitCheckCallback() {
            @Override
            public void onResult(boolean hasPermission, String reason) {
            }

            // With permission, this branch shows an optional toast and reports RESULT_DONE;
            // nothing is forwarded from here.
            @Override
            public void onPersonResult(boolean hasPermission, String reason) {
                if (hasPermission) {
                    if (!TextUtils.isEmpty(reason)) {
                        ToastUtils2.show(mContext, reason, 0, false, Gravity.CENTER, 0);
                    }
                    if (callback != null) {
                        callback.onPostExecute(RESULT_DONE);
                    }
                }
            }

            // code is used as the number of items still allowed. hasPermission true, or a zero or
            // negative code, ends with RESULT_DONE and no sending. Otherwise a quota smaller than
            // count trims the batch and reports RESULT_DONE before sending, and the later
            // completion also reports RESULT_DONE because exec is false.
            @Override
            public void onNumResult(boolean hasPermission, int code, String reason) {
                if (hasPermission || code <= 0) {
                    if (!TextUtils.isEmpty(reason)) {
                        ToastUtils2.show(mContext, reason, 0, false, Gravity.CENTER, 0);
                    }
                    if (callback != null) {
                        callback.onPostExecute(RESULT_DONE);
                    }
                } else {
                    boolean exec = true;
                    // Attachments are trimmed first, then bodies. Example: 3 attachments, 2
                    // bodies, code 4: attachments stay at 3, code becomes 1 and bodies shrink to
                    // 1, so 4 items go out. With code 2, attachments shrink to 2, code becomes 0
                    // and every body is removed.
                    if (code < count) {
                        exec = false;
                        if (attachments != null) {
                            if (code < attachments.size()) {
                                // Removes from the end, so the indices below code stay valid while
                                // the list shrinks.
                                for (int i = attachments.size() - 1; i >= code; i--) {
                                    attachments.remove(i);
                                }
                            }
                            code = Math.max(0, code - attachments.size());
                        }
                        if (bodies != null && code < bodies.size()) {
                            for (int i = bodies.size() - 1; i >= code; i--) {
                                bodies.remove(i);
                            }
                        }

                        if (!TextUtils.isEmpty(reason)) {
                            ToastUtils2.show(mContext, reason, 0, false, Gravity.CENTER, 0);
                        }
                        if (callback != null) {
                            callback.onPostExecute(RESULT_DONE);
                        }
                    }
                    // Runs both when the whole batch fits (exec true) and when it was trimmed
                    // (exec false); exec only decides which code the completion reports.
                    forwardToConversations(attachments, bodies, callback, targets, exec);
                }
            }
        });

        // true means the limit check started, not that anything was sent.
        return true;
    }

    /**
     * Sends the batch to each target on the executor. result is the exec flag from forwardAll:
     * when it is true the caller receives the task's own code, and when it is false the caller
     * receives RESULT_DONE either way.
     */
    private void forwardToConversations(final List<Attachment> attachments, final List<ChatMessageBody> bodies,
                                        final AsyncCallback callback, final List<ConversationInfo> targets, final boolean result) {
        Logger2.getLogger().getLog().i(TAG, "forwardConversationMsg...");
        TaskExecutor.getInstance().execute(new BackgroundTask<Integer>() {
            @Override
            public Integer doInBackground() {
                // With several targets, a group that cannot be found or is muted is skipped; with
                // a single target, it ends the task with RESULT_ERROR or RESULT_NO_PERMISSION
                // before anything is sent.
                boolean multi = targets.size() > 1;
                String accountUid = AccountManager.getInstance().getCurrentAccount().getUid();

                boolean success = true;
                for (ConversationInfo target : targets) {
                    if (target.getType() == 2
                            || target.getType() == 11) {
                        EMGroup emGroup = null;
                        // The group cache is tried first; a lookup exception is only logged, and
                        // the chat manager's cache is tried next.
                        try {
                            GroupWrapper groupWrapper
                                    = GroupCache.getInstance().findGroup(target.getId());
                            if (groupWrapper != null) {
                                emGroup = groupWrapper.getGroup();
                            }
                        } catch (Exception e) {
                            Logger2.getLogger().getLog().i(TAG, "forwardConversationMsg...e = " + e);
                        }
                        if (emGroup == null) {
                            emGroup = ChatManager.getGroupCached(target.getId());
                        }
                        if (emGroup == null) {
                            if (multi) {
                                continue;
                            }
                            return RESULT_ERROR;
                        }
                        // 非群主不能向禁言群转发
                        if (!emGroup.getOwner().equals(accountUid)) {
                            if (ChatManager.isSilentGroup(emGroup)) {
                                if (multi) {
                                    continue;
                                }
                                return RESULT_NO_PERMISSION;
                            }
                        }
                    }

                    // Attachments go one at a time with a 300 ms pause after each, so 4
                    // attachments to 2 targets spend at least 2.4 s sleeping.
                    if (attachments != null && !attachments.isEmpty()) {
                        for (Attachment attachment : attachments) {
                            if (!forwardAttachment(attachment, target)) {
                                // One failed send makes the whole task report RESULT_FAILED, but
                                // the loop keeps sending the rest; skipped targets do not count as
                                // failures.
                                success = false;
                            }
                            SystemClock.sleep(300);
                        }
                    }

                    if (bodies != null && !bodies.isEmpty()) {
                        for (ChatMessageBody body : bodies) {
                            // A fresh send message is built for each body and each target, so no
                            // message object is shared between sends.
                            EMMessage message = EMMessage.createSendMessage(body.getType());
                            message.addBody(body.getMessageBody());
                            // Success and error both wake the thread waiting below by notifying on
                            // the bodies list, which serves as the monitor.
                            EMCallBack callback = new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    synchronized (bodies) {
                                        bodies.notifyAll();
                                    }
                                }

                                @Override
                                public void onError(int i, String s) {
                                    synchronized (bodies) {
                                        bodies.notifyAll();
                                    }
                                }

                                @Override
                                public void onProgress(int i, String s) {
                                }
                            };
                            if (!forwardMessageWithCallback(message, target, callback)) {
                                success = false;
                            }
                            // Waits at most 5 seconds for that callback, so bodies go out one
                            // after another. If no notify arrives, for example after a blank text
                            // body that was skipped, the loop moves on once the timeout passes.
                            try {
                                synchronized (bodies) {
                                    bodies.wait(5 * 1000);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                return success ? RESULT_SUCCESS : RESULT_FAILED;
            }
        }, executor).setCallback(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer result1) {
                if (callback != null) {
                    if (result) {
                        callback.onPostExecute(result1);
                    } else {
                        callback.onPostExecute(RESULT_DONE);
                    }
                }
            }

            // An exception in the task becomes RESULT_FAILED, or RESULT_DONE when the batch was
            // trimmed.
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    if (result) {
                        callback.onPostExecute(RESULT_FAILED);
                    } else {
                        callback.onPostExecute(RESULT_DONE);
                    }
                }
            }
        });
    }
}

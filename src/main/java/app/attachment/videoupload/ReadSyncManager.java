/*
 * Marks a chat's unread messages as read, up to a given time, in the chat SDK's local store. The
 * work runs in the background and ends by posting a MessageReadEvent on EventBus. markAllMsgRead
 * walks the conversation from newest to oldest, loads older pages from the database as needed, and
 * stops once every unread message is accounted for.
 */
package app.attachment.videoupload;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import app.cache.store.Logger2;
import app.chat.model.MessageReadEvent;
import app.base2.task.TaskExecutor;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @ClassName ReadSyncManager
 * @Description 消息已读同步
 */
public class ReadSyncManager {

    private static final String TAG = "MsgReadSyncManager";

    private static ReadSyncManager instance;

    public static ReadSyncManager getInstance() {
        if (null == instance) {
            instance = new ReadSyncManager();
        }
        return instance;
    }

    public void markAllMsgRead(String cid, EMConversation.EMConversationType type, long chatTime) {
        Logger2.getLogger().getDelegate().i("MsgReadSyncManager", "makeAllMsgIsRead..." + cid);
        EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(cid, type);
        // With no conversation, or no unread messages, returns without starting a task or posting
        // the event.
        if (emConversation == null) {
            Logger2.getLogger().getDelegate().i("MsgReadSyncManager", "makeAllMsgIsRead emConversation == null");
            return;
        }
        final int unreadMsgCount = emConversation.getUnreadMsgCount();
        if (unreadMsgCount == 0) {
            return;
        }

        TaskExecutor.getDefault()
                .newTask(() -> {

                    List<EMMessage> messages = emConversation.getAllMessages();
                    int startIndex = messages.size() - 1;
                    // Walks from the newest loaded message. Messages newer than chatTime are only
                    // counted. From the first message at or before chatTime onward, each unread
                    // message is marked read and saved one by one. unreadCount covers both kinds,
                    // so the loop ends once it equals the total.
                    boolean isDelegated = false;//已越过 chatTime，之后遇到的未读消息逐条标记为已读
                    int unreadCount = 0;
                    while (startIndex >= 0) {
                        EMMessage emMessage = messages.get(startIndex);
                        if (!isDelegated) {
                            long msgTime = emMessage.getMsgTime();
                            if (msgTime <= chatTime) {
                                // If nothing newer than chatTime was unread, every unread message
                                // is at or before chatTime, so one markAllMessagesAsRead call
                                // replaces the per-message walk.
                                if (unreadCount == 0) {
                                    Logger2.getLogger().getDelegate().i("MsgReadSyncManager", "mark markAllMessagesAsRead...");
                                    //倒序遍历，chatTime 之后没有未读消息时，直接执行 EMConversation.markAllMessagesAsRead()
                                    emConversation.markAllMessagesAsRead();
                                    break;
                                }
                                isDelegated = true;
                            }
                        }
                        // Example: 3 unread in total, two newer than chatTime and one older. The
                        // two newer ones are counted without change, the boundary switches on
                        // marking, the older one is marked read as the third, and the loop stops.
                        // If all three were newer, the loop would stop at 3 without marking any.
                        if (emMessage.isUnread()) {
                            //统计未读消息条数
                            unreadCount++;
                            if (isDelegated) {
                                //将该消息设置成已读状态
                                Logger2.getLogger().getDelegate().i("MsgReadSyncManager", "mark updateMessage..." + emMessage.getMsgId());
                                emMessage.setUnread(false);
                                EMClient.getInstance().chatManager().updateMessage(emMessage);
                            }
                            //已统计到全部未读消息，直接退出
                            if (unreadCount == unreadMsgCount) break;
                        }
                        // At the oldest loaded message, loads up to 50 older messages before it.
                        // startIndex is set to the page size, so the decrement below lands on the
                        // newest message of that page. An empty page ends the walk.
                        if (startIndex == 0) {
                            //从数据库加载更多消息，使用 EMConversation#loadMoreMsgFromDB(current msgId,size)
                            messages = emConversation.loadMoreMsgFromDB(emMessage.getMsgId(), 50);
                            //无更多消息了
                            if (null == messages || messages.isEmpty()) break;
                            startIndex = messages.size();
                        }
                        startIndex--;
                    }

                    // Posted once the walk ends, whether or not any message changed.
                    EventBus.getDefault().post(new MessageReadEvent());

                    return null;
                })
                .execute();
    }
}

/*
 * Tracks @mentions in a group chat screen: it turns mention text into target users and refreshes
 * contact data for the people mentioned. queueMention records a person, and a handler message
 * flushes the queue 5 seconds later through the chat activity's contact query. The query callback
 * moves each entry to success, or to failure with a retry count. setChatRoom must run before
 * findContact or parseAtTargets can match anyone, because matching is limited to the room's
 * members and owner. Flushing needs the context to be a ChattingActivity.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMChatRoom;

import app.contacts.ContactSelectCallback;
import app.contacts.dao.ContactPersonInfoDao;
import app.datalist.BaseManager;
import app.util2.RegexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupMentionManager extends BaseManager {

    /**
     * A person whose query has failed this many times is no longer queued or flushed until
     * clearMentions.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final long NOTIFY_DELAY_MS = 5 * 1000L;// 5秒后刷新@信息
    private static final int WHAT_NOTIFY = 1;

    private ChattingActivity activity;
    private ContactPersonInfoDao contactManager;

    private EMChatRoom chatRoom;
    private List<String> memberIds;

    private Handler handler;
    /**
     * Maps person id to mention state. Entries stay until clearMentions, so a person who is in
     * flight or has succeeded is not queued twice.
     */
    private Map<String, PendingMention> pendingMentions = new HashMap<>();

    public GroupMentionManager(Context context) {
        super(context);

        if (context instanceof ChattingActivity) {
            activity = (ChattingActivity) context;
        }
        contactManager = ContactPersonInfoDao.getInstance(context);
        // Handler bound to the looper of the thread that creates it. Each WHAT_NOTIFY message runs
        // one flush.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_NOTIFY) {
                    flushMentions();
                }
            }
        };
    }

    public void queueMention(String personId) {

        // New ids start as WAIT_FLUSH. An existing id is re-armed only when its last query failed
        // and it has fewer than MAX_RETRY_COUNT failures. A waiting, flushing or succeeded id
        // returns without scheduling anything.
        PendingMention pm = pendingMentions.get(personId);
        if (pm == null) {
            pm = new PendingMention();
            pm.setId(personId);
            //默认待刷新
            pm.setStatus(Status.WAIT_FLUSH);
            pendingMentions.put(personId, pm);
        } else {
            if (pm.getStatus() != Status.FAILURE) return;
            if (pm.getCount() >= MAX_RETRY_COUNT) return;
            pm.setStatus(Status.WAIT_FLUSH);
        }
        // Each accepted call posts its own delayed message, so several calls within 5 seconds can
        // lead to several flushes. Later flushes pick up only entries still in WAIT_FLUSH.
        handler.sendEmptyMessageDelayed(WHAT_NOTIFY, NOTIFY_DELAY_MS);
    }

    public void setChatRoom(EMChatRoom chatRoom) {
        this.chatRoom = chatRoom;
        // Copies the member list and appends the owner, so findContact also matches the owner, who
        // is checked last.
        this.memberIds = new ArrayList<>(chatRoom.getMemberList());
        this.memberIds.add(chatRoom.getOwner());
    }

    public void flushMentions() {
        if (activity == null) return;

        // Collects every waiting entry under the retry limit and marks it FLUSHING, so a second
        // flush before the callback arrives does not query it again.
        Set<String> ids = new HashSet<>();
        //待刷新
        for (PendingMention mention : pendingMentions.values()) {
            if (mention.getStatus() == Status.WAIT_FLUSH
                    && mention.getCount() < MAX_RETRY_COUNT) {
                ids.add(mention.getId());

                mention.setStatus(Status.FLUSHING);//刷新中
            }
        }
        if (!ids.isEmpty()) {

            // One query covers all collected ids, and its result is applied to the whole batch.
            // onPersonChecked marks each id SUCCESS and redraws the message list. onConfirm marks
            // each id FAILURE and adds one to its count. Example: an id that fails three times
            // reaches count 3 and is then skipped by both queueMention and flushMentions.
            activity.queryContactsByIds(ids, new ContactSelectCallback() {
                @Override
                public void onPersonChecked(ContactPersonInfo person) {
                    //刷新成功！
                    activity.adapter.notifyDataSetChanged();

                    for (String id : ids) {
                        PendingMention mention = pendingMentions.get(id);
                        if (null != mention) {
                            mention.setStatus(Status.SUCCESS);
                        }
                    }
                }

                @Override
                public void onConfirm() {
                    for (String id : ids) {
                        PendingMention mention = pendingMentions.get(id);
                        if (null != mention) {
                            mention.setStatus(Status.FAILURE);
                            mention.setCount(mention.getCount() + 1);
                        }
                    }
                }
            });
        }
    }

    public List<AtToInfo> parseAtTargets(String text) {
        // Keys of ranges are mention start offsets (at the @) and values are end offsets. Returns
        // null when there is no mention; otherwise returns a list that may be empty when no name
        // matches.
        SparseIntArray ranges = RegexUtils.findMentionRanges(text);
        if (ranges == null || ranges.size() == 0) return null;

        List<AtToInfo> targets = new ArrayList<>();
        int keyLen = ranges.size();
        for (int i = 0; i < keyLen; i++) {
            int start = ranges.keyAt(i);
            int end = ranges.get(start);
            // Skips the leading character, then strips whitespace, plus signs, and both ASCII and
            // full-width commas. For example, a range 0..7 over "@Alice, hi" gives "Alice".
            String name = text.substring(start + 1, end);
            name = name.replaceAll("[\\s+,，]", "");
            if (activity != null) {
                // When isSelfConversation holds, an everyone name adds one "all" target and ends
                // the loop. Mentions after it are not parsed, while earlier matches stay in the
                // list.
                if (activity.isSelfConversation()
                        && ("所有人".equals(name)
                        || "全体成员".equals(name)
                        || "all".equals(name))) {
                    //所有人
                    AtToInfo atto = new AtToInfo("all", "所有人", "all");
                    targets.add(atto);
                    break;
                }
            }

            ContactPersonInfo person = findContact(name);
            if (person != null) {
                AtToInfo atto = new AtToInfo(person.getUid(), person.getName(), person.getPuid());
                targets.add(atto);
            }
        }
        return targets;
    }

    /**
     * 筛选同名联系人
     */
    public ContactPersonInfo findContact(String name) {
        if (TextUtils.isEmpty(name)) return null;

        // Looks up the contacts with this name, then walks the members in list order and returns
        // the first contact whose uid belongs to the room. Returns null when setChatRoom has not
        // run or when no contact with this name is a member.
        List<ContactPersonInfo> list = contactManager.listByName(name);
        if (list == null || list.isEmpty()) return null;
        if (memberIds == null) return null;

        for (String id : memberIds) {
            for (ContactPersonInfo c : list) {
                if (id.equals(c.getUid())) return c;
            }
        }
        return null;
    }

    /**
     * Drops all mention state and any pending flush message, so nothing flushes again until
     * queueMention is called.
     */
    public void clearMentions() {
        pendingMentions.clear();
        handler.removeMessages(WHAT_NOTIFY);
    }

    public class PendingMention {

        private String id;
        private int status;
        private int count;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Status values. WAIT_FLUSH is 0, which is also the default value of a new PendingMention's
     * int field.
     */
    private class Status {
        /**
         * 待刷新 + 刷新失败
         */
        public static final int WAIT_FLUSH = 0;

        /**
         * 刷新中
         */
        public static final int FLUSHING = 1;

        /**
         * 刷新成功
         */
        public static final int SUCCESS = 2;

        /**
         * 刷新失败
         */
        public static final int FAILURE = 3;
    }

}

/*
 * Searches the message history of one chat conversation, a page at a time, and lists each hit as a
 * row with display text, time and sender name. Each page runs on a small background pool, starting
 * from the searchTime cursor and moving to older messages; the callback appends the rows and moves
 * the cursor back. Results are dropped whenever their keyword no longer equals the inherited
 * fromTag, so a new query makes older ones stale. Senders missing from the local contact store are
 * fetched from the web, and refreshTitles then renames their rows. onActivityCreated must set
 * conversation, chatType and adapter before any search runs.
 */
package chat.conversation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingForSearchActivity;
import com.elnoren.mobile.chat.ui.CourseChatForSearchActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskExecutor;
import app.datalist.DefaultListFragment;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.UserLoadManager;
import app.async.TaskCallback;
import app.util2.CommonUtils2;
import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

@NBSInstrumented
public class ChatRecordSearchFragment extends DefaultListFragment implements AdapterView.OnItemClickListener {
    public ConversationSearchAdapter adapter;
    public EMConversation conversation;
    public ContactPersonInfo contactInfo;
    /**
     * Rows shown by the adapter; pages are appended in order and the list is cleared only when a
     * new keyword arrives.
     */
    public List<ConversationInfo> conversations = new ArrayList<>();
    public int chatType;
    /**
     * Page cursor. It starts ten seconds ahead of the clock so that messages stamped slightly in
     * the future still fall in the first page.
     */
    public long searchTime = System.currentTimeMillis() + 10000;
    /**
     * Static, so one pool serves every instance of this fragment.
     */
    public static Executor searchExecutor = ThreadPools.create(2, 2, 10);

    /**
     * Rows still awaiting a sender name carry that sender's uid in title2. Each is looked up again
     * and, once found, gets the contact's name and picture and has title2 cleared, so later calls
     * skip it.
     */
    public void refreshTitles() {
        for (ConversationInfo ci : conversations) {
            if (!TextUtils.isEmpty(ci.getTitle2())) {
                ContactPersonInfo contact = null;
                try {
                    // A failed lookup is only logged; the row keeps showing the raw uid.
                    contact = ContactPersonInfoDao.getInstance(getContext()).findByUidOrCache(ci.getTitle2());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (contact != null) {
                    ci.setTitle2(null);
                    ci.setTitle(contact.getShowName());
                    ci.setPic(contact.getPic());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String conversationId = bundle.getString("conversationId");
        if (!TextUtils.isEmpty(conversationId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        }
        // Nothing can be searched without a conversation, so the screen closes instead.
        if (conversation == null) {
            getActivity().finish();
            return;
        }
        noDataTip.setTipText(getString(R.string.common_no_search_result));
        // chatType picks the mode: requestCode64 lists one contact's messages, requestCode12 opens
        // hits in the course chat screen, and other values search by keyword.
        chatType = bundle.getInt(ListRequestCodes.extraFrom);
        adapter = new ConversationSearchAdapter(conversations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Loading more reuses the current fromTag, so extra pages continue the same query from the
        // stored cursor.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                searchMessages(fromTag);
            }
        });
        // Contact mode needs the person in the arguments and searches at once with a null keyword;
        // that search only proceeds if fromTag is also null, since searchMessages compares the
        // two.
        if (chatType == ListRequestCodes.requestCode64) {
            contactInfo = bundle.getParcelable("personInfo");
            if (contactInfo == null) {
                getActivity().finish();
                return;
            }
            titleBar.titleView.setText(contactInfo.getShowName());
            searchMessages(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view,position,this);
        // The item comes from the adapter, so it may be null for positions outside the data rows.
        ConversationInfo ci = (ConversationInfo) parent.getItemAtPosition(position);
        if (ci != null) {
            openConversation(ci);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    private void openConversation(ConversationInfo ci) {
        Intent intent;
        // All original arguments are copied so the chat screen gets the same conversation data;
        // extraFrom is then replaced with requestCode35.
        if (chatType == ListRequestCodes.requestCode12) {
            intent = new Intent(getContext(), CourseChatForSearchActivity.class);
        } else {
            intent = new Intent(getContext(), ChattingForSearchActivity.class);
        }
        intent.putExtras(getArguments());
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode35);
        // The conversation id goes under a different extra for group and one-to-one chats.
        if (conversation.isGroup()) {
            intent.putExtra("imGroupName", conversation.conversationId());
        } else {
            intent.putExtra("imUsername", conversation.conversationId());
        }
        // The hit's own message time goes under firstMsgTime.
        intent.putExtra("firstMsgTime", ci.getLastMsgTime());
        startActivity(intent);
    }

    @Override
    public void filterSuggestions(String newText) {
        super.filterSuggestions(newText);
        // A new keyword resets the cursor and the rows and re-enables paging before the first page
        // is requested.
        searchTime = System.currentTimeMillis() + 10000;
        conversations.clear();
        listView.setHasMoreData(true);
        searchMessages(newText);
    }

    private void searchMessages(final String keyword) {
        final List<String> unknownUids = new ArrayList<>();
        // One-element array so the background task can hand the next cursor to the callback; the
        // cursor moves only if the callback accepts the results.
        final long[] nextSearchTime = new long[1];
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ConversationInfo>>() {

            @Override
            public List<ConversationInfo> doInBackground() {
                // Keyword changed since this task was queued: the work is skipped.
                if (!TextUtils.equals(keyword, fromTag)) {
                    return null;
                }
                if (CommonUtils2.isDestroyed(getContext())) {
                    return null;
                }
                // The cursor is read once, so the page works on a fixed snapshot even if
                // searchTime changes meanwhile.
                long pageTime = searchTime;
                List<EMMessage> messages;
                // Contact mode passes an empty keyword and filters by the contact's uid; keyword
                // mode passes the keyword with no sender filter. Both fetch up to 200 messages.
                if (chatType == ListRequestCodes.requestCode64) {
                    messages = conversation.searchMsgFromDB("",
                            pageTime, 200, contactInfo.getUid(), EMConversation.EMSearchDirection.UP);
                } else {
                    messages = conversation.searchMsgFromDB(keyword,
                            pageTime, 200, null, EMConversation.EMSearchDirection.UP);
                }
                // An empty page ends paging and returns null, which the callback reads as no more
                // results.
                if (messages == null || messages.isEmpty()) {
                    listView.setHasMoreData(false);
                    return null;
                }
                listView.setHasMoreData(true);
                List<ConversationInfo> result = new ArrayList<>();
                Context context = getContext();
                if (messages != null) {
                    for (EMMessage m : messages) {
                        // Tracks the oldest timestamp in the page; messages filtered out below
                        // still move it.
                        if (pageTime > m.getMsgTime()) {
                            pageTime = m.getMsgTime();
                        }
                        ConversationInfo ci = buildConversation(context, m, keyword, unknownUids);
                        if (ci != null) {
                            result.add(ci);
                        }
                    }
                    // Next page starts one millisecond before the oldest message seen, e.g. an
                    // oldest time of 5000 gives a cursor of 4999. If all 200 messages are filtered
                    // out, the result is an empty list rather than null, so the cursor still moves
                    // back.
                    nextSearchTime[0] = pageTime - 1;
                }
                // Only this page is sorted. Later pages start below this page's oldest time, so
                // appending keeps the whole list newest first.
                sortByTime(result);
                return result;
            }
        }, searchExecutor).observe(this, new app.base2.task.TaskCallback<List<ConversationInfo>>() {
            @Override
            public void onComplete(List<ConversationInfo> results) {
                // The same staleness and lifecycle checks as the background step, repeated because
                // the keyword or the screen may change while the task runs.
                if (!TextUtils.equals(keyword, fromTag)) {
                    return;
                }
                if (CommonUtils2.isDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (results != null) {
                    searchTime = nextSearchTime[0];
                    conversations.addAll(results);
                    adapter.notifyDataSetChanged();
                } else {
                    // A null page with rows already shown falls through, so the load indicator is
                    // finished as usual.
                    if (conversations.isEmpty()) {
                        adapter.notifyDataSetChanged();
                        noDataTip.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Finishing the load is posted with a short delay rather than run at once.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.finishLoad(true, null);
                    }
                }, 10);
                noDataTip.setVisibility(View.GONE);
                // Unknown senders from this page are gathered per message, so the list can hold
                // the same uid more than once.
                if (!unknownUids.isEmpty()) {
                    resolveUnknownContacts(unknownUids);
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Turns one message into a row, or returns null to drop it. Later steps override earlier ones:
     * the attachment label, then the call label, then the expression label, then a label for the
     * message type, then the body text for plain text messages.
     */
    private ConversationInfo buildConversation(Context context, EMMessage m, String keyword, List<String> unknownUids) {
        if (context == null) {
            return null;
        }
        // Messages flagged init_message or carrying chatMessageTip are never listed.
        Boolean isSystemMsg = m.getBooleanAttribute("init_message", false);
        if (isSystemMsg) {
            return null;
        }
        String chatMessageTip = m.getStringAttribute("chatMessageTip", null);
        if (!TextUtils.isEmpty(chatMessageTip)) {
            return null;
        }
        String content = null;
        if (!TextUtils.isEmpty(m.getStringAttribute("attachment", null))) {
            content = "[\u9644\u4ef6]";
        }
        boolean isAttChatCall = m.getBooleanAttribute("attChatCall", false);
        if (isAttChatCall) {
            content = "[\u8bed\u97f3\u901a\u8bdd]";
        }
        // 表情消息
        String expressionId = m.getStringAttribute("expression_id", null);
        // Each id from elnoren_1 to elnoren_26, except elnoren_10, has its own label.
        if (!TextUtils.isEmpty(expressionId)) {
            if (expressionId.equals("elnoren_1")) {
                content = "[\u7b11]";
            } else if (expressionId.equals("elnoren_2")) {
                content = "[\u6012]";
            } else if (expressionId.equals("elnoren_3")) {
                content = "[\u5e05]";
            } else if (expressionId.equals("elnoren_4")) {
                content = "[\u5403\u60ca]";
            } else if (expressionId.equals("elnoren_5")) {
                content = "[\u54ed\u6ce3]";
            } else if (expressionId.equals("elnoren_6")) {
                content = "[\u559c\u6b22]";
            } else if (expressionId.equals("elnoren_7")) {
                content = "[\u7cdf\u7cd5]";
            } else if (expressionId.equals("elnoren_8")) {
                content = "[\u56f0\u5026]";
            } else if (expressionId.equals("elnoren_9")) {
                content = "[\u5929\u554a]";
            } else if (expressionId.equals("elnoren_11")) {
                content = "[\u602a\u7b11]";
            } else if (expressionId.equals("elnoren_12")) {
                content = "[\u6655\u53a5]";
            } else if (expressionId.equals("elnoren_13")) {
                content = "[\u6c42\u5173\u6ce8]";
            } else if (expressionId.equals("elnoren_14")) {
                content = "[\u96be\u582a]";
            } else if (expressionId.equals("elnoren_15")) {
                content = "[\u5b66\u4e60]";
            } else if (expressionId.equals("elnoren_16")) {
                content = "[\u52a0\u6cb9]";
            } else if (expressionId.equals("elnoren_17")) {
                content = "[\u62b1\u6b49]";
            } else if (expressionId.equals("elnoren_18")) {
                content = "[\u611f\u8c22\u793a\u4f8b\u5e73\u53f0]";
            } else if (expressionId.equals("elnoren_19")) {
                content = "[\u611f\u8c22]";
            } else if (expressionId.equals("elnoren_20")) {
                content = "[\u998b]";
            } else if (expressionId.equals("elnoren_21")) {
                content = "[\u751f\u65e5\u5feb\u4e50]";
            } else if (expressionId.equals("elnoren_22")) {
                content = "[\u4eb2]";
            } else if (expressionId.equals("elnoren_23")) {
                content = "[\u6485\u5634]";
            } else if (expressionId.equals("elnoren_24")) {
                content = "[\u5403\u74dc]";
            } else if (expressionId.equals("elnoren_25")) {
                content = "[\u62cd\u624b]";
            } else if (expressionId.equals("elnoren_26")) {
                content = "[\u6bd4\u5fc3]";
            } else {
                // Any other expression id, elnoren_10 included, gets this fallback label.
                content = "[\u7b11\u8138]";
            }
        }

        // The type labels replace any attachment, call or expression label; CMD messages keep
        // whatever was set before.
        if (m.getType() == EMMessage.Type.IMAGE) { // 图片消息
            content = "[\u56fe\u7247]";
        } else if (m.getType() == EMMessage.Type.LOCATION) { // 位置消息
            content = "[\u4f4d\u7f6e]";
        } else if (m.getType() == EMMessage.Type.FILE) { // 文件消息
            content = "[\u6587\u4ef6]";
        } else if (m.getType() == EMMessage.Type.CMD) { // 透传消息
            // 内容保持不变
        } else if (m.getType() == EMMessage.Type.CUSTOM) {//自定义消息类型
            content = "[\u81ea\u5b9a\u4e49\u6d88\u606f]";
        } else if (m.getType() == EMMessage.Type.VOICE) {//语音消息类型
            content = "[\u8bed\u97f3]";
        } else if (m.getType() == EMMessage.Type.VIDEO) {//视频消息类型
            content = "[\u89c6\u9891]";
        }
        // Text messages without an expression show their body text, but only when it is non-empty.
        if (m.getType() == EMMessage.Type.TXT && StringUtils2.isEmpty(expressionId)) {
            EMTextMessageBody msgBody = (EMTextMessageBody) m.getBody();
            if (!StringUtils2.isEmpty(msgBody.getMessage())) {
                content = msgBody.getMessage();
            }
        }
        // A message with no label and no text gives no row.
        if (StringUtils2.isEmpty(content)) {
            return null;
        }
        // In keyword mode the keyword must occur in the final content, so a keyword can also match
        // a placeholder label.
        if (chatType != ListRequestCodes.requestCode64 && !content.contains(keyword)) {
            return null;
        }
        ConversationInfo ci = new ConversationInfo();
        ci.setId(m.getMsgId());
        ci.setContent(new SpannableString(content));
        ci.setLastMsgTime(m.getMsgTime());
        String uid = m.getFrom();
        ContactPersonInfo contact = null;
        try {
            contact = ContactPersonInfoDao.getInstance(getContext()).findByUidOrCache(uid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Unknown senders show their uid, and title2 marks the row for refreshTitles to rename
        // later.
        if (contact == null) {
            unknownUids.add(uid);
            ci.setTitle(uid);
            ci.setTitle2(uid);
        } else {
            ci.setTitle(contact.getShowName());
            ci.setPic(contact.getPic());
        }
        return ci;
    }

    private void sortByTime(List<ConversationInfo> conversations) {
        // Newest first. Comparing instead of subtracting avoids overflow on long times: 2000
        // against 1000 returns -1, so 2000 comes first.
        Collections.sort(conversations, new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo con1, ConversationInfo con2) {
                if (con1.getLastMsgTime() == con2.getLastMsgTime()) {
                    return 0;
                } else if (con1.getLastMsgTime() > con2.getLastMsgTime()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    private void resolveUnknownContacts(List<String> uids) {
        // Uids are fetched from the web in one call. A null result or a destroyed screen stops the
        // update, and otherwise refreshTitles reads the names back through the DAO.
        if (uids == null || uids.isEmpty()) {
            return;
        }
        UserLoadManager.getInstance(getContext()).loadUsersFromWeb("ChatRecordSearchResultFragment", uids, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result == null) {
                    return;
                }
                if (CommonUtils2.isDestroyed(getContext())) {
                    return;
                }
                refreshTitles();
            }
        });
    }

}

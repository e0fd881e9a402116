/*
 * Searches locally stored chat messages for a keyword on a shared background executor and groups
 * the text hits by conversation into results ready for display. searchMessages pages backwards
 * through the local message store, and buildConversationResults both groups one page and moves the
 * searchCursorTime field to just before the oldest message it saw, which is where the next page
 * starts. resultCount, also a field, counts matches across pages so the loop can stop early. Each
 * new conversation found gets a ConversationInfo saved to ConversationOrderStore, and course and
 * class groups get course details through findCourseInfo.
 */
package com.elnoren.mobile.chat.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.EmMessage;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import app.contacts.dao.ContactPersonInfoDao;
import chat.model.GroupWrapper;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.ConversationOrderStore;
import app.attachment.videoupload.ClazzRepository;
import app.attachment.videoupload.ChatManager;
import app.datalist.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class MessageSearchViewModel extends AndroidViewModel {

    public Application application;
    /**
     * Timestamp the next page search starts from; written by searchMessages and
     * buildConversationResults on the executor thread.
     */
    public long searchCursorTime;
    public int resultCount;
    public static Executor searchExecutor = ThreadPools.getExecutor();

    public MessageSearchViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
    }

    /**
     * Returns at once with a LiveData that has no value yet; the list arrives later through
     * postValue and is empty if nothing matched. Each call resets the shared cursor and counter.
     */
    public LiveData<List<MessageSearchResult>> searchMessages(final String keyword) {
        final MutableLiveData<List<MessageSearchResult>> result = new MutableLiveData<>();
        searchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<MessageSearchResult> messageResults = new ArrayList<>();
                // Starts 10000 ms after the current time, so messages with timestamps up to that
                // far ahead are still in range of the first page.
                searchCursorTime = System.currentTimeMillis() + 10000;
                resultCount = 0;
                // At most 5 pages of 2000 messages, so one search examines no more than 10000
                // messages.
                for (int i = 0; i < 5; i++) {
                    List<EMMessage> messages = EMClient.getInstance().chatManager().searchMsgFromDB(keyword, searchCursorTime, 2000, null, EMConversation.EMSearchDirection.UP);

                    if (messages == null || messages.isEmpty())
                        break;

                    // Grouping and sorting happen within each page; later pages are appended after
                    // earlier ones.
                    List<MessageSearchResult> results = buildConversationResults(messages, keyword);
                    messageResults.addAll(results);

                    // A page shorter than 2000 means the store ran out before the limit; 1000
                    // counted matches also ends the search, but it is checked only after a whole
                    // page, so the total can pass 1000.
                    if (messages.size() < 2000 || resultCount >= 1000)
                        break;
                }
                result.postValue(messageResults);
            }
        });
        return result;
    }

    /**
     * Tries the class repository first, using a class only if it has a course, then the JSON in
     * the conversation's extension field; returns null if neither yields course details.
     */
    private ChatCourseInfo findCourseInfo(String conversationId) {
        Clazz clazz = ClazzRepository.getInstance(application).getClazz(conversationId);
        if (clazz != null && clazz.course != null)
            return ConversationManager.buildCourseInfo(clazz);

        EMConversation emConversation = EMClient.getInstance().chatManager().
                getConversation(conversationId);
        if (emConversation != null) {
            // 获取扩展字段
            String ext = emConversation.getExtField();
            ConversationInfo ci = ConversationInfo.fromJsonStr(ext);
            if (ci != null)
                return ci.getChatCourseInfo();
        }

        return null;
    }

    private List<MessageSearchResult> buildConversationResults(List<EMMessage> messages, String keyword) {
        Map<String, MessageSearchResult> messageResults = new HashMap<>();
        for (EMMessage emMessage : messages) {
            // Runs before the filters below so skipped messages still move the cursor; e.g. if the
            // oldest message in a page has time 5000, the cursor ends at 4999 and the next page
            // starts below it.
            if (searchCursorTime > emMessage.getMsgTime()) {
                searchCursorTime = emMessage.getMsgTime() - 1;
            }

            // Messages carrying any of these string attributes, or attChatCall set to true, are
            // left out of the results.
            if (!TextUtils.isEmpty(emMessage.getStringAttribute("chatMessageTip", null))
                    || !TextUtils.isEmpty(emMessage.getStringAttribute("attachment", null))
                    || emMessage.getBooleanAttribute("attChatCall", false)
                    || !TextUtils.isEmpty(emMessage.getStringAttribute("expression_id", null))
                    || !TextUtils.isEmpty(emMessage.getStringAttribute("temp_video_path", null)))
                continue;

            if (emMessage.getType() == EMMessage.Type.TXT) {
                String content = ((EMTextMessageBody) emMessage.getBody()).getMessage();
                if (content != null) {
                    // Case-sensitive substring match, applied only to text message bodies.
                    if (content.contains(keyword)) {
                        String conversationId = emMessage.conversationId();
                        if (!TextUtils.isEmpty(conversationId)) {
                            // Counted per matching message, not per conversation.
                            resultCount++;
                            MessageSearchResult result = messageResults.get(conversationId);
                            // Stays 2 for group conversations unless course details are found
                            // (11); single chats set 1. It becomes the type stored in the
                            // ConversationInfo below.
                            int type = 2;
                            if (result == null) {
                                result = new MessageSearchResult();
                                result.setId(conversationId);
                                if (emMessage.getChatType() == EMMessage.ChatType.Chat) {
                                    type = 1;
                                    ContactPersonInfo person = ContactPersonInfoDao.getInstance(application)
                                            .findByUidOrCache(conversationId);
                                    // An unknown contact falls back to the raw conversation id as
                                    // title and a drawable instead of a picture.
                                    if (person == null) {
                                        result.setTitle(conversationId);
                                        result.setImageResource(R.drawable.ic_group_head_item);
                                        result.setIconType(2);
                                    } else {
                                        result.setTitle(person.getShowName());
                                        result.setPic(person.getPic());
                                        result.setIconType(0);
                                    }
                                    result.setConversationType(0);
                                } else {
                                    GroupWrapper groupWrapper = ChatManager.getGroupInfo(conversationId);
                                    if (groupWrapper != null) {
                                        boolean isClassGroup = ConversationManager.isClassGroup(groupWrapper);
                                        ChatCourseInfo chatCourseInfo = null;
                                        // Course and class groups take the course name as title
                                        // only when findCourseInfo finds details; otherwise they
                                        // fall through to the plain group branch below.
                                        if (ConversationManager.isCourseGroup(groupWrapper) || isClassGroup) { // 是课程或班级
                                            chatCourseInfo = findCourseInfo(conversationId);
                                            if (chatCourseInfo != null) {
                                                type = 11;

                                                result.setTitle(chatCourseInfo.getCoursename());
                                                result.setChatCourseInfo(chatCourseInfo);
                                                result.setImageResource(isClassGroup ? R.drawable.icon_class_chat : R.drawable.resource_course_logo);
                                                result.setIconType(2);

                                                result.setConversationType(2);
                                            }
                                        }

                                        if (chatCourseInfo == null) { // 不是课程或课程对应的conversation信息
                                            result.setTitle(ConversationManager
                                                    .getInstance(application)
                                                    .getGroupTitle(groupWrapper));
                                            result.setListPic(ConversationManager
                                                    .getInstance(application)
                                                    .getGroupListPic(groupWrapper, null));
                                            result.setIconType(1);
                                            result.setConversationType(1);

                                            // Plain groups may still carry course details;
                                            // findCourseInfo can return null here, and null is
                                            // then stored.
                                            if (ConversationManager.hasCourseInfo(groupWrapper))
                                                result.setChatCourseInfo(findCourseInfo(conversationId));
                                        }

                                    } else {
                                        // Without group info from ChatManager a generic group
                                        // title and default avatar are used, and type stays 2.
                                        result.setTitle(application.getString(R.string.student_group_chat));
                                        result.setImageResource(R.drawable.ic_default_group_avatar);
                                        result.setIconType(2);
                                        result.setConversationType(1);
                                    }
                                }

                                // Built and saved once per conversation per page, since this block
                                // runs only when the page map lacks the id.
                                ConversationInfo conversationInfo = new ConversationInfo();
                                conversationInfo.setId(conversationId);
                                conversationInfo.setType(type);
                                ConversationOrderStore.getInstance(application).save(conversationInfo);
                                result.setConversationInfo(conversationInfo);

                                messageResults.put(conversationId, result);
                            }

                            messageResults.get(conversationId).getListMsg().add(new EmMessage(emMessage));
                            // Keeps the newest timestamp among this conversation's matches; result
                            // is the same object as the map entry whether just created or found.
                            if (emMessage.getMsgTime() > result.getLastMsgTime())
                                result.setLastMsgTime(emMessage.getMsgTime());
                        }
                    }
                }
            }
        }
        List<MessageSearchResult> results = new ArrayList<MessageSearchResult>(messageResults.values());
        // Order comes from MessageSearchResult's own compareTo.
        Collections.sort(results);
        return results;
    }
}

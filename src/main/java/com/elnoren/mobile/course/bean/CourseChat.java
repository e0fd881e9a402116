package com.elnoren.mobile.course.bean;

/**
 * The class group chat answered by teachingClassPhoneManage/phone/create-clazz-chat.
 */
public class CourseChat {

    private String chatId;
    private String groupChatName;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getGroupChatName() {
        return groupChatName;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }
}

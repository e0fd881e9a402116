/*
 * String constants used as tags for chat screens, managers, adapters and helper calls; each value
 * is a readable name, so any lookup by tag compares this exact text.
 */
package app.contacts;

public interface ChatTagNames {
    /**
     * Interface fields are implicitly public static final, so these compile-time constants are
     * inlined into callers, and a changed value takes effect only where callers are rebuilt. The
     * last group adds a suffix after an underscore, which keeps those tags distinct from the plain
     * names above.
     */
    String
            defaultTag = "cxdefault",

    chatRoomFragmentTag = "ChatRoomFragment",
            chattingActivityTag = "ChattingActivity",
            chatRecordSearchByAttachmentTag = "ChatRecordSearchByAttachmentFragment",
            chatRecordSearchResultTag = "ChatRecordSearchResultFragment",
            chatRoomDetailTag = "ChatRoomDetailActivity",
            conversationManagerTag = "ConversationManager",
            courseDetailFragmentTag = "CourseDetailFragment",
            faceToFaceCreateGroupTag = "FaceToFaceCreateGroupNewActivity",
            groupMsgReadersTag = "GroupMsgReadersFragment",
            groupMsgUnReadersRemindTag = "GroupMsgUnReadersRemindFragment",
            liveDanmakuServiceTag = "LiveDanmakuService",
            msgRecordSearchResultTag = "MsgRecordSearchResultActivity",
            myGroupChatDetailTag = "MyGroupChatDetailFragment",
            voiceCallManagerTag = "VoiceCallManager",

    addNewDanmakuTag = "ChatRoomHelper_addNewDanmaku",
            loadMessageDetailTag = "ChatRoomHelper_loadMessageDetail",
            getPersonPuidTag = "ChatRoomHelper_getPersonPuid",
            groupChatRoomAdapterTag = "GroupChatRoomAdapter",
            liveChatItemViewTag = "LiveChatItemView",
            liveCxImFragmentTag = "LiveCXIMFragment",
            onlineCourseMemberAdapterTag = "OnlineCourseMemberAdapter",
            meetGridItemViewTag = "MeetGridItemView",
            chatFooterFragmentTag = "ChatFooterFragment",
            chatRoomUpdateMemberTag = "ChatRoomUpdateMember",
            userInfoLoadGroupDetailTag = "UserInfoLoadManager_groupdetail"
            ;
}

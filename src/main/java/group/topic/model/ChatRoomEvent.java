package group.topic.model;

/**
 * Posted on the EventBus when a group's chat room setting changed: the new showChatRoom value, or
 * 5 when only the chat room web tab must reload.
 */
public class ChatRoomEvent {
    public int showChatRoom;

    public ChatRoomEvent(int showChatRoom) {
        this.showChatRoom = showChatRoom;
    }
}

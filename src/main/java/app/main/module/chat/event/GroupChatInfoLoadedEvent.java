package app.main.module.chat.event;

/**
 * EventBus notice that group chat infos were loaded from the server; subscribers read them again
 * from GroupChatInfoManager.
 */
public class GroupChatInfoLoadedEvent {
}

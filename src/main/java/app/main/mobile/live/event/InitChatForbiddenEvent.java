package app.main.mobile.live.event;

/**
 * The room starts with its chat forbidden.
 */
public class InitChatForbiddenEvent {
}

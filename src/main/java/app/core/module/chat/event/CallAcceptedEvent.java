package app.core.module.chat.event;

/**
 * Posted when the other side accepted the voice call.
 */
public class CallAcceptedEvent {
}

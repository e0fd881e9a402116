package app.chat.model;

/**
 * Event posted once the messages of a conversation read on another device are marked read here.
 */
public class MessageReadEvent {
}

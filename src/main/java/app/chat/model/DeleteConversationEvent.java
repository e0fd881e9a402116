package app.chat.model;

/**
 * Posted after a conversation was deleted, so search screens run their record search again.
 */
public class DeleteConversationEvent {
}

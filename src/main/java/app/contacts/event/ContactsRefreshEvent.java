package app.contacts.event;

/**
 * Posted on the EventBus when contacts changed elsewhere and contact lists should reload.
 */
public class ContactsRefreshEvent {
}

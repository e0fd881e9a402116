package app.main.mobile.event;

/**
 * EventBus event posted when the server reports that this device's session belongs to another
 * login, so the screens showing account data can react.
 */
public class AccountChangeEvent {
}

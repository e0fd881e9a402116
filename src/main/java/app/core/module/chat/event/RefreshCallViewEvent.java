package app.core.module.chat.event;

/**
 * Posted when the other side's contact info was loaded, so the call screen shows its name and avatar.
 */
public class RefreshCallViewEvent {
}

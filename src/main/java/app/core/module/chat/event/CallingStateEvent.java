package app.core.module.chat.event;

/**
 * Posted whenever the calling state of VoiceCallManager changed; call screens read the state from the manager.
 */
public class CallingStateEvent {
}

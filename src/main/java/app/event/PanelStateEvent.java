package app.event;

/**
 * Posted when an input panel (smileys, attachments, voice input) opens or closes, so a floating
 * voice recorder can hide while a panel is open and come back when it closes.
 */
public class PanelStateEvent {
    public boolean open;

    public PanelStateEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}

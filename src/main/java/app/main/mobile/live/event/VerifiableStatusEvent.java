package app.main.mobile.live.event;

/**
 * Whether chat messages of the room are checked before they show.
 */
public class VerifiableStatusEvent {
    public boolean verifiable;

    public VerifiableStatusEvent(boolean verifiable) {
        this.verifiable = verifiable;
    }

    public boolean isVerifiable() {
        return verifiable;
    }
}

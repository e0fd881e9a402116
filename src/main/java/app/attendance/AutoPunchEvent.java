package app.attendance;

/**
 * Posted on the EventBus when automatic punching starts (punching true) and when it ends; at the
 * end punchNeeded tells whether a punch was made, so the records must be reloaded.
 */
public class AutoPunchEvent {
    private final boolean punching;
    private final boolean punchNeeded;

    public AutoPunchEvent(boolean punching, boolean punchNeeded) {
        this.punching = punching;
        this.punchNeeded = punchNeeded;
    }

    public boolean isPunching() {
        return punching;
    }

    public boolean isPunchNeeded() {
        return punchNeeded;
    }
}

/*
 * Immutable value object holding one enabled flag, fixed when it is constructed.
 */
package app.attendance;

public class BooleanState {

    private final boolean enabled;

    public BooleanState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}

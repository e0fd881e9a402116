/*
 * Mutable holder of one enabled flag, which can be read directly or through its getter.
 */
package d.g.w.rights.model;

public class RightsState {
    public boolean enabled;

    public RightsState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}

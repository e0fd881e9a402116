/*
 * Carries one boolean, enabled, readable through the public field or the getter.
 */
package d.g.w.e1.model;

public class ToggleState {
    public boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}

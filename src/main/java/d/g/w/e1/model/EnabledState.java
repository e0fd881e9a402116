/*
 * Carries one boolean, visible, readable through the public field or the getter.
 */
package d.g.w.e1.model;

public class EnabledState {
    public boolean visible;

    public EnabledState(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}

/*
 * Carries one boolean, selected, readable through the public field or the getter.
 */
package d.g.w.e1.model;

public class FlagState {
    public boolean selected;

    public FlagState(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }
}

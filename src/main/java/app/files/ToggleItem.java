/*
 * Holds a mutable enabled flag with a title; both fields are public and can be changed directly.
 */
package app.files;

/** A toggle item. */
public class ToggleItem {
    public boolean enabled;
    public String title;

    public ToggleItem(boolean enabled, String title) {
        this.enabled = enabled;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}

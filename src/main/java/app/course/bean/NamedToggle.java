/*
 * Pairs a name with an on/off flag. The one-argument constructor starts the flag off, and the
 * two-argument one sets it explicitly.
 */
package app.course.bean;

public class NamedToggle {
    public String name;
    public boolean enabled;

    public NamedToggle(String name) {
        this.name = name;
        enabled = false;
    }

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public NamedToggle(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}

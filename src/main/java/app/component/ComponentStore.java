/*
 * Maps class names to component instances in a HashMap; put replaces a previous entry and get
 * returns null when none is stored.
 */
package app.component;

import java.util.HashMap;

public class ComponentStore {
    public final HashMap<String, ComponentContext> components = new HashMap();

    public ComponentStore() {
    }

    public final void put(String key, ComponentContext viewModel) {
        components.put(key, viewModel);
    }

    public final ComponentContext get(String key) {
        return components.get(key);
    }
}

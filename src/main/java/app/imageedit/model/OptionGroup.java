/*
 * Groups a title with its list of option strings.
 */
package app.imageedit.model;

import java.util.ArrayList;
import java.util.List;

public class OptionGroup {
    public String title;
    /**
     * Starts empty; setItems swaps in the caller's list itself rather than copying it.
     */
    public List<String> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public List<String> getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}

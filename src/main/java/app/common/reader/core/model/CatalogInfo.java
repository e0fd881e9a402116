package app.common.reader.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog of a pdz book in reading order.
 */
public class CatalogInfo {

    private final List<CatalogItem> items = new ArrayList<>();

    public List<CatalogItem> getItems() {
        return items;
    }

    public void add(CatalogItem item) {
        items.add(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}

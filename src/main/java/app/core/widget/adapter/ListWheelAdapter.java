package app.core.widget.adapter;

import java.util.List;

/**
 * The first length items of a list.
 */
public class ListWheelAdapter<T> implements WheelAdapter<T> {

    public List<T> items;
    public int length;

    public ListWheelAdapter(List<T> items, int length) {
        this.items = items;
        this.length = length;
    }

    public ListWheelAdapter(List<T> items) {
        this(items, items.size());
    }

    @Override
    public int getItemsCount() {
        return Math.min(length, items.size());
    }

    @Override
    public T getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int indexOf(T item) {
        return items.indexOf(item);
    }
}

package app.core.widget.adapter;

/**
 * Items of a WheelView, counted from 0.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T item);
}

package app.core.widget.adapter;

/**
 * The whole numbers from minValue to maxValue, both included, e.g. 0 to 23 for the hours.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

    public int minValue;
    public int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index;
        }
        return 0;
    }

    @Override
    public int indexOf(Integer item) {
        return item - minValue;
    }
}

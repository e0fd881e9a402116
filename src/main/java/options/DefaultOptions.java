/*
 * Mutable options that default to single selection with a maximum count of 1; setters return this
 * so calls can be chained, and store values as given without range checks.
 */
package options;

public class DefaultOptions implements Options {
    public boolean single;
    public int maxCount;

    public DefaultOptions() {
        single = true;
        maxCount = 1;
    }

    @Override
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public boolean isSingle() {
        return single;
    }

    @Override
    public DefaultOptions setMaxCount(int count) {
        this.maxCount = count;
        return this;
    }

    @Override
    public DefaultOptions setSingle(boolean single) {
        this.single = single;
        return this;
    }
}

/*
 * Setters return the concrete DefaultOptions type, which allows chaining on it.
 */
package options;

public interface Options {
    int getMaxCount();

    boolean isSingle();

    DefaultOptions setMaxCount(int count);

    DefaultOptions setSingle(boolean single);
}

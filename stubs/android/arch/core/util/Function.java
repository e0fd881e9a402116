// Stand-in for android.arch.core.util.Function of android.arch.core:common 1.1 (not served by the registry).
package android.arch.core.util;

/**
 * A function that turns an input value into an output value.
 */
public interface Function<I, O> {

    O apply(I input);
}

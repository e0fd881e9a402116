/*
 * Formats one Number for CollectionFormatter as decimal text. It checks Integer, Long, Float,
 * Double, Byte and Short in that order; Long 7 gives "7". Any other Number subclass, or null,
 * fails every instanceof and gives null.
 */
package app.cache.store;

public class NumberToStringFormatter extends CollectionFormatter<Number> {
    @Override
    public String formatElement(Number data) {
        if (data instanceof Integer) {
            return "" + data.intValue();
        }

        if (data instanceof Long) {
            return "" + data.longValue();
        }

        if (data instanceof Float) {
            return "" + data.floatValue();
        }

        if (data instanceof Double) {
            return "" + data.doubleValue();
        }

        if (data instanceof Byte) {
            return "" + data.byteValue();
        }

        if (data instanceof Short) {
            return "" + data.shortValue();
        }

        return null;
    }
}

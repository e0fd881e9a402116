/*
 * Serializes a map by passing each entry to the subclass's formatEntry and adding a newline after
 * every entry. A null map gives an empty string.
 */
package app.cache.store;

import java.util.Map;

public abstract class MapFormatter<K, V> implements Serializer<Map<K, V>> {
    @Override
    public String serialize(Map<K, V> data) {
        if (data != null) {
            StringBuilder builder = new StringBuilder();

            for(Map.Entry<K, V> entry : data.entrySet()) {
                builder
                        .append(formatEntry(entry))
                        .append("\n");
            }

            // Example: with formatEntry returning key=value, the map {a=1, b=2} gives
            // "a=1\nb=2\n", in the map's own iteration order.
            return builder.toString();
        }

        return "";
    }

    public abstract String formatEntry(Map.Entry<K, V> entry);
}

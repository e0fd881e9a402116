/*
 * Formats each map entry as key=value; null keys or values print as null.
 */
package app.cache.store;

import java.util.Map;

public class StringEntryFormatter extends MapFormatter<String, String> {
  @Override
  public String formatEntry(Map.Entry<String, String> entry) {
    return entry.getKey() + "=" + entry.getValue();
  }
}

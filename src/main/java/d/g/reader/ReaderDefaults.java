/*
 * Shared cached width and height; -1 means no value is stored yet.
 */
package d.g.reader;

public class ReaderDefaults {

    public static int cachedWidth = -1;
    public static int cachedHeight = -1;
}

package app.shared.reader.util;

import java.util.UUID;

/**
 * Ids of the reader's marks.
 */
public class UuidUtils {

    /**
     * A new random id: 32 hex digits.
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

package app.imageedit.id;

import java.util.UUID;

/**
 * Ids for files made by the image editor; each call gives a new random one.
 */
public class UniqueId {

    public static String generate() {
        return UUID.randomUUID().toString() + System.nanoTime();
    }
}

package com.elnoren.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the reader's native library "EpubReader9", which the build can't have: Robolectric runs
 * EpubParser through this shadow, so the classes that make one (the book import) run on the host. Its
 * native calls answer with default values.
 */
@Implements(EpubParser.class)
public class ShadowEpubParser {

    @Implementation
    protected static void __staticInitializer__() {
    }
}

// Stand-in for com.elnoren.util.pdzParser, the Java side of the native pdz book parser, whose
// library is not available here. No pdz file can be read, so there is no metadata and callers
// take their "can't read this book" path.
package com.elnoren.util;

public class pdzParser {

    /**
     * The metadata XML of the opened pdz book, or null when there is none.
     */
    public String getMetaData() {
        return null;
    }
}

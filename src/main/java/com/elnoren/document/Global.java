package com.elnoren.document;

/**
 * Values the whole app shares at run time.
 */
public class Global {

    /**
     * The latest version name the server reported; empty until a version check answered.
     */
    public static String verName = "";
}

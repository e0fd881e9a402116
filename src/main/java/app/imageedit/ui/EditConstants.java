/*
 * Holds two integer defaults: a padding of 12 and a margin of 30.
 */
package app.imageedit.ui;

public class EditConstants {
    public static final int DEFAULT_PADDING = 12;
    public static final int DEFAULT_MARGIN = 30;
}

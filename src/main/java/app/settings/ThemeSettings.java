package app.settings;

/**
 * The look chosen in the settings, shared by the screens: the home theme and the index of the
 * reading style. Both are loaded from the shelf preferences when the home screen is created.
 */
public class ThemeSettings {

    /**
     * Number of reading styles the settings screen offers, one button each.
     */
    public static final int STYLE_COUNT = 6;

    public static int theme = 0;

    public static int styleIndex = 0;

    public static int getStyleCount() {
        return STYLE_COUNT;
    }
}

package base.lib.keyboard;

/**
 * Hears a custom (calculator) keyboard: the value typed into the box, and the height the keyboard
 * covers so the page can scroll the box above it.
 */
public interface KeyboardListener {

    void sendValue(String value);

    /**
     * @param tag  the box the keyboard serves
     * @param flag height in px covered by the keyboard
     */
    void adjustForKeyboard(String tag, int flag);
}

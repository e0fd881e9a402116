package app.imaging;

/**
 * Intent and argument keys of the album picker.
 */
public class AlbumIntentKeys {

    /** Selection mode of the album: 0 many pictures, 1 pictures with a limit, and so on. */
    public static final String SELECT_MODE = "selectMode";
    /** 1 when the picker may offer sending the original picture. */
    public static final String CAN_CHOOSE_ORIGINAL = "canChooseOriginal";

    // The same keys under the names some callers use.
    public static final String KEY_SELECT_MODE = SELECT_MODE;
    public static final String MODE_KEY = SELECT_MODE;
    public static final String EXTRA_MODE = SELECT_MODE;
    public static final String EXTRA_CAN_CHOOSE_ORIGINAL = CAN_CHOOSE_ORIGINAL;
    public static final String KEY_CAN_CHOOSE_ORIGINAL = CAN_CHOOSE_ORIGINAL;
}

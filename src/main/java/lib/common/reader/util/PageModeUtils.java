package lib.common.reader.util;

/**
 * Page modes of the reader and their rows in the page mode list: row 0 turns pages left and
 * right, row 1 scrolls them up and down.
 */
public class PageModeUtils {

    public static final int PAGE_MODE_HORIZONTAL = 1;
    public static final int PAGE_MODE_VERTICAL = 2;

    public static final int[] PAGE_MODES = {PAGE_MODE_HORIZONTAL, PAGE_MODE_VERTICAL};

    /**
     * The list row of a stored page mode; row 0 for an unknown value.
     */
    public static int fromValue(int pageMode) {
        for (int i = 0; i < PAGE_MODES.length; i++) {
            if (PAGE_MODES[i] == pageMode) {
                return i;
            }
        }
        return 0;
    }
}

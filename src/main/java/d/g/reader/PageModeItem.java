package d.g.reader;

/**
 * One row of the page mode list: its title and the page mode it stands for.
 */
public class PageModeItem {

    private final String title;
    private final int mode;

    public PageModeItem(String title, int mode) {
        this.title = title;
        this.mode = mode;
    }

    public String getTitle() {
        return title;
    }

    public int getMode() {
        return mode;
    }
}

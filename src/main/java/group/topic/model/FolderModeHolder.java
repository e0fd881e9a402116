/*
 * Holds one mutable mode int. The constants name 0 as normal and 1 as folder, but any int is
 * accepted.
 */
package group.topic.model;

public class FolderModeHolder {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_FOLDER = 1;

    public int mode;

    public FolderModeHolder(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}

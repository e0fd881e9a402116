/*
 * Holds a mutable int mode; the setter accepts any int, not only MODE_OFF or MODE_ON.
 */
package d.g.w.e1.model;

public class ModeState {
    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;

    public int mode;

    public ModeState(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}

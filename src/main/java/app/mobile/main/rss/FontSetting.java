package app.mobile.main.rss;

/**
 * The text size level a user reads articles with.
 */
public class FontSetting {

    private String uid;
    private int fontLevel;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getFontLevel() {
        return fontLevel;
    }

    public void setFontLevel(int fontLevel) {
        this.fontLevel = fontLevel;
    }
}

/*
 * Holds one text layer's string, its font size and a gravity value. The constructor sets only text
 * and size, so gravity stays 0 until setGravity is called.
 */
package app.imageedit.model;

public class EditLayerData {
    public String text;
    /**
     * Boxed, so it can be null when no size was given.
     */
    public Float fontSize;
    public int gravity;

    public EditLayerData(String text, Float fontSize) {
        this.text = text;
        this.fontSize = fontSize;
    }
    public void setText(String text) {
        this.text = text;
    }
    public Float getFontSize() {
        return fontSize;
    }

    public String getText() {
        return text;
    }

    public void setFontSize(Float fontSize) {
        this.fontSize = fontSize;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}

/*
 * Wraps one CharSequence, so any text type, a String among them, fits.
 */
package d.g.w.e1.model;

public class TextHolder {
    public CharSequence text;

    public TextHolder(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}

package app.base.clip;

import java.util.ArrayList;
import java.util.List;

/**
 * What the in-app clipboard holds: one or more items, a type ("attachment", "html", "image") that
 * tells paste targets how to read them, and whether it was cut rather than copied.
 */
public class ClipboardContent {

    private final List<ClipItem> items = new ArrayList<>();
    private String type;
    private boolean cut;

    /**
     * A piece of clipboard content; its text is what was copied.
     */
    public abstract static class ClipItem {

        private final String content;

        public ClipItem(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    public static ClipboardContent newContent(String text) {
        ClipboardContent content = new ClipboardContent();
        content.addItem(new ClipTextItem(text));
        return content;
    }

    public static ClipboardContent newCutContent(String text) {
        ClipboardContent content = newContent(text);
        content.cut = true;
        return content;
    }

    public void addItem(ClipItem item) {
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

    public ClipItem getItem(int index) {
        return items.get(index);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCut() {
        return cut;
    }
}

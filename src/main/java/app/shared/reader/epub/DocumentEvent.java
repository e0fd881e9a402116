package app.shared.reader.epub;

/**
 * An event of the epub engine about the open document: TYPE_RESET (the layout was thrown away),
 * TYPE_FINISHED (the whole book is there), TYPE_STATE (some other state) or TYPE_PROGRESS (how
 * much of the book is there, data in percent). progress is in percent.
 */
public class DocumentEvent {

    public static final int TYPE_IDLE = -1;
    public static final int TYPE_RESET = 0;
    public static final int TYPE_FINISHED = 3;
    public static final int TYPE_STATE = 4;
    public static final int TYPE_PROGRESS = 5;

    private final int type;
    private final String data;
    private float progress;

    public DocumentEvent(int type, String data) {
        this.type = type;
        this.data = data;
    }

    /**
     * No event yet.
     */
    public static DocumentEvent idle() {
        return new DocumentEvent(TYPE_IDLE, null);
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * True while part of the book is still coming.
     */
    public boolean isDownloading() {
        return progress > 0 && progress < 100;
    }

    @Override
    public String toString() {
        return "DocumentEvent{type=" + type + ", data='" + data + "', progress=" + progress + '}';
    }
}

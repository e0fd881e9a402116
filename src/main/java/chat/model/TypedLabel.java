package chat.model;

/**
 * A typed id posted on the EventBus; type 1 means the group chat with the id in label was left or
 * dismissed, so lists drop its conversation.
 */
public class TypedLabel {
    public int type;
    public String label;

    public TypedLabel(int type, String label) {
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}

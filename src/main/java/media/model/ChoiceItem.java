/*
 * Holds one selectable option with an id and a label, whose value is either an int index or a text
 * string, and valueType records which of the two counts. Each constructor and value setter also
 * switches valueType, so the value set last wins.
 */
package media.model;

/**
 * 可选项，值为下标或文本
 */
public class ChoiceItem {

    public static final int TYPE_INT = 0;
    public static final int TYPE_STRING = 1;

    public int id;
    public String label;
    public int index;
    public String textValue;
    public int valueType = TYPE_INT;

    public ChoiceItem(int id, String label, int index) {
        this.id = id;
        this.label = label;
        this.index = index;
        this.valueType = TYPE_INT;
    }

    public int getId() {
        return id;
    }

    public void setIndex(int index) {
        this.index = index;
        this.valueType = TYPE_INT;
    }

    /**
     * Changes only the type tag and leaves index and textValue as they are, so the tag can point
     * at a value that was never set.
     */
    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public String getTextValue() {
        return textValue;
    }

    public int getValueType() {
        return valueType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
        this.valueType = TYPE_STRING;
    }

    public ChoiceItem(int id, String label, String textValue) {
        this.id = id;
        this.label = label;
        this.textValue = textValue;
        this.valueType = TYPE_STRING;
    }
}

/*
 * Holds one String, set by its constructor and read or changed through the public field.
 */
package d.g.w.s0.model;

public class StringHolder {
    public String value;
    public StringHolder(String value){
        this.value = value;
    }
}

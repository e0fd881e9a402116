/*
 * Pairs a text label with an integer count; create is a static shorthand for the constructor.
 */
package curriculum.model;

public class LabeledCount {

    public String label ;

    public int count ;

    public LabeledCount(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public static LabeledCount create(String label, int count) {
        return new LabeledCount(label, count) ;
    }

}

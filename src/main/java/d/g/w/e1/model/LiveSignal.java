/*
 * Declares an empty class with no fields or methods, only its type.
 */
package d.g.w.e1.model;

public class LiveSignal {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package app.image3;

public class Placeholder {
}

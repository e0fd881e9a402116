/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package app.popup.model;

public class Placeholder {
}

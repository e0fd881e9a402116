/*
 * Empty class that declares no fields, methods or constructors.
 */
package app.contacts;

public class EmptyMarker {
}

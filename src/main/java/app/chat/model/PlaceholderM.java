/*
 * Empty class: it declares no fields, constructors or methods of its own.
 */
package app.chat.model;

public class PlaceholderM {

}

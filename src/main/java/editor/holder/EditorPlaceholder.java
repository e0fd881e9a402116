/*
 * Declares an empty class with no fields or methods.
 */
package editor.holder;

public class EditorPlaceholder {
}

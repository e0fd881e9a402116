/*
 * Base bridge holding a page URL; clear is an empty hook subclasses override.
 */
package note.editor;

public class BaseJsInterface {
    public String url;

    public BaseJsInterface(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void clear() {
    }
}

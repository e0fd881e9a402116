package app.web;

import note.editor.BaseJsInterface;
import note.editor.EditorJsInterface;

/**
 * Makes the script interface that a WebViewContainer adds to its web view, and keeps the name the
 * page's script calls it by.
 */
public class JsInterfaceFactory {
    public String name;

    public JsInterfaceFactory(String name) {
        this.name = name;
    }

    public static JsInterfaceFactory create(String name) {
        return new JsInterfaceFactory(name);
    }

    public String getName() {
        return name;
    }

    /**
     * A new interface for the page at url; its listener is set by the screen that shows the page.
     */
    public BaseJsInterface createInterface(String url) {
        return new EditorJsInterface(url);
    }
}

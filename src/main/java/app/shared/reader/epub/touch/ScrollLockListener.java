package app.shared.reader.epub.touch;

/**
 * Asked to stop the page list from scrolling while a touch works on the page (marking text), and
 * to let it scroll again.
 */
public interface ScrollLockListener {

    void lockScroll();

    void unlockScroll();
}

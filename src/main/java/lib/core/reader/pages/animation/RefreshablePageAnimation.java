package lib.core.reader.pages.animation;

/**
 * A page animation that keeps drawing state of its own, which must be built again when the
 * pages it shows are drawn anew.
 */
public interface RefreshablePageAnimation {

    void refresh();
}

package note.detail;

import android.view.View;
import android.webkit.WebView;

import note.editor.EditorJsBridge;

/**
 * Keeps the editor's cursor in sight when the editor sits in a scroll view with other views: when
 * the scroll view or the editor changes height (the keyboard opens or closes, the page grows), the
 * page is asked for the cursor position again, and its answer scrolls the view.
 */
public class LocalNoteHelper {
    public EditorJsBridge presenter;
    public WebView editorView;
    public View scrollView;

    public final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (bottom - top != oldBottom - oldTop) {
                requestCursorPosition();
            }
        }
    };

    public void attachPresenter(EditorJsBridge presenter) {
        this.presenter = presenter;
    }

    public void attachEditorView(WebView editorView) {
        if (this.editorView != null) {
            this.editorView.removeOnLayoutChangeListener(layoutListener);
        }
        this.editorView = editorView;
        if (editorView != null) {
            editorView.addOnLayoutChangeListener(layoutListener);
        }
    }

    public void attachScrollView(View scrollView) {
        if (this.scrollView != null) {
            this.scrollView.removeOnLayoutChangeListener(layoutListener);
        }
        this.scrollView = scrollView;
        if (scrollView != null) {
            scrollView.addOnLayoutChangeListener(layoutListener);
        }
    }

    /**
     * Only while the editor has focus, as a cursor elsewhere needs no scrolling.
     */
    public void requestCursorPosition() {
        if (presenter != null && editorView != null && editorView.hasFocus()) {
            presenter.executeJs("zss_editor.clientscrollToCursorPos()");
        }
    }
}

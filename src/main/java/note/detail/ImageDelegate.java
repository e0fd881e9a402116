package note.detail;

/**
 * Rows of chapter items (type 4) in the notes feed. They use the subject card: no avatar, the
 * resource title as the creator line. The url names the feed, like the subject rows' keyword.
 */
public class ImageDelegate extends DynamicSubjectDelegate {

    @Override
    public int viewType() {
        return DynamicRecyclerAdapter.typeFour;
    }

    public void setUrl(String url) {
        setKeyword(url);
    }

    public void setEditable(boolean editable) {
        setShowCheckbox(editable);
    }
}

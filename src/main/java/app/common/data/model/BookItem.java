package app.common.data.model;

/**
 * A book shown in the cover flow: its cover image address.
 */
public class BookItem {

    private String bookCover;

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }
}

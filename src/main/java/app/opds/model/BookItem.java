package app.opds.model;

/**
 * A book shown in the bookstore lists: its title, author, cover link and the link of its details.
 */
public class BookItem {

    public String id;
    public String title;
    public String author;
    public String bookCover;
    public String detailUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}

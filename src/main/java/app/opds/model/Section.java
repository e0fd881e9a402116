package app.opds.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the bookstore's hot books: its title and icon, the link of the whole list, and the
 * books it shows.
 */
public class Section {

    public String title;
    public String iconUrl;
    public String moreUrl;
    public List<BookItem> books = new ArrayList<>();
}

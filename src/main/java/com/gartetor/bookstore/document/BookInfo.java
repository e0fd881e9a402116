// Stand-in for the bookstore library's BookInfo (a book of its lists), which is not available:
// a book item as the app's bookstore lists hold it.
package com.gartetor.bookstore.document;

import app.opds.model.BookItem;

public class BookInfo extends BookItem {
}

package com.gartetor.bookstore.document;

import app.opds.model.BookItem;

/**
 * A book of the bookstore's lists and of an OPDS search.
 */
public class BookInfo extends BookItem {
}

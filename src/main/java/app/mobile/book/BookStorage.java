package app.mobile.book;

import app.book.BookDirectories;

/**
 * The name the book migrations use for the reader's folders; the folders themselves are
 * BookDirectories' (getBookDirectory, getSubDirectory).
 */
public class BookStorage extends BookDirectories {
}

package app.book.imports;

/**
 * Type of the shelf fragment's syncTaskHelper field, which the shelf declares but never sets or
 * calls; book imports run through app.bookimport.BookImportTask.
 */
public class BookImportHelper {
}

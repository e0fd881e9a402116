package app.main.config;

/**
 * Where a contact screen was opened from ("sourceType"); 0 is the contacts tab itself.
 */
public class ContactConstants {

    public static final int FROM_CONTACTS = 0;
}

package app.contacts.load;

/**
 * Told when UnitDeptCountManager has new member counts for the departments.
 */
public interface ContactActionListener {

    void onDeptCountUpdated();
}

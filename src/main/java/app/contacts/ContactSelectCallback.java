/*
 * Declares two callbacks: one receives a checked person, and one takes no arguments for
 * confirming.
 */
package app.contacts;

import com.elnoren.study.contacts.ContactPersonInfo;

public interface ContactSelectCallback {

    void onPersonChecked(ContactPersonInfo person);
    void onConfirm();
}

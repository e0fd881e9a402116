package app.contacts.event;

import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * Posted on the EventBus after one person was inserted or updated in the contact table.
 */
public class ContactPersonEvent {

    private final ContactPersonInfo person;

    public ContactPersonEvent(ContactPersonInfo person) {
        this.person = person;
    }

    public ContactPersonInfo getPerson() {
        return person;
    }
}

package app.contacts.event;

import java.util.List;

/**
 * Posted on the EventBus after a list of persons was saved to the contact store.
 */
public class PersonsUpdatedEvent {

    private final List persons;

    public PersonsUpdatedEvent(List persons) {
        this.persons = persons;
    }

    public List getPersons() {
        return persons;
    }
}

/*
 * Saves a list of persons to the contact store reached through the given manager on a background
 * thread, then announces the change.
 */
package app.contacts.load;

import app.base2.task.BackgroundTask;
import app.contacts.event.PersonsUpdatedEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

// 保存list
public class SaveUsersTask implements BackgroundTask<Object> {
    public final UserInfoLoadManager manager;
    public final List persons;

    public SaveUsersTask(UserInfoLoadManager manager, List persons) {
        this.manager = manager;
        this.persons = persons;
    }

    @Override
    public Object doInBackground() {
        UserInfoLoadManager.getContactStore(manager).saveAll(persons);
        // Posted only after saveAll returns, so subscribers reacting to the event can read the
        // stored persons.
        EventBus.getDefault().post(new PersonsUpdatedEvent(persons));
        return null;
    }
}

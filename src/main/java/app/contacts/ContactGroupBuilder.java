/*
 * Turns a flat contact list into groups through a lazily created shared instance: either one group
 * per head pinyin, or a single group holding everyone.
 */
package app.contacts;

import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupBuilder {

    public static ContactGroupBuilder instance;
    public static ContactGroupBuilder getInstance() {
        if (instance == null) {
            instance = new ContactGroupBuilder();
        }
        return instance;
    }

    /**
     * With useGroup false, the single group has a null head pinyin and its own copy of the list,
     * so later changes to sourcePersons's membership do not reach it.
     */
    public ArrayList<ContactPersonGroup> buildGroups(
            List<ContactPersonInfo> sourcePersons,
            boolean useGroup) {

        ArrayList<ContactPersonGroup> groups = new ArrayList<>();
        if (useGroup) {
            groups.addAll(ContactGrouper.groupByPinyin(sourcePersons));
        } else {
            ContactPersonGroup all = new ContactPersonGroup((String) null);
            all.setPersonList(new ArrayList<>(sourcePersons));
            groups.add(all);
        }
        return groups;
    }
}

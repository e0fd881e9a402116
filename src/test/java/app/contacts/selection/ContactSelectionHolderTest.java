package app.contacts.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectionHolderTest {

    private static List<ContactPersonInfo> persons(int count) {
        List<ContactPersonInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ContactPersonInfo p = new ContactPersonInfo();
            p.setUid(String.valueOf(i));
            list.add(p);
        }
        return list;
    }

    @Test
    public void aLimitKeepsTheFirstPersonsInOrder() {
        ContactSelectionHolder.setSelected(persons(5), 3);

        List<ContactPersonInfo> held = ContactSelectionHolder.getSelected(false);

        assertEquals(3, held.size());
        assertEquals("0", held.get(0).getUid());
        assertEquals("2", held.get(2).getUid());
    }

    @Test
    public void readingWithClearEmptiesTheHolderButAPlainReadDoesNot() {
        ContactSelectionHolder.setSelectedPersons(persons(2));

        assertEquals(2, ContactSelectionHolder.getSelection().size());
        assertEquals(2, ContactSelectionHolder.getSelectedPersons(true).size());
        assertTrue(ContactSelectionHolder.getSelected().isEmpty());
    }
}

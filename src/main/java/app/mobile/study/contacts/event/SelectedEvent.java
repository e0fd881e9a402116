package app.mobile.study.contacts.event;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;

/**
 * Posted while people are picked in a person search: the people picked so far and their count.
 */
public class SelectedEvent {
    public ArrayList<ContactPersonInfo> items;
    public int count;

    public SelectedEvent(ArrayList<ContactPersonInfo> items, int count) {
        this.items = items;
        this.count = count;
    }
}

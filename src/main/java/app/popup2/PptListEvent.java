package app.popup2;

import com.elnoren.mobile.fanya.ClassPPT;

import java.util.List;

/**
 * Sticky event that hands the lesson plans shown in the list to the batch edit screen.
 */
public class PptListEvent {

    private final List<ClassPPT> items;

    public PptListEvent(List<ClassPPT> items) {
        this.items = items;
    }

    public List<ClassPPT> getItems() {
        return items;
    }
}

// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMCursorResult): one page of a server list and
// the cursor of the next page.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMCursorResult<T> {

    private String cursor;
    private List<T> data = new ArrayList<>();

    public String getCursor() {
        return cursor;
    }

    public List<T> getData() {
        return data;
    }
}

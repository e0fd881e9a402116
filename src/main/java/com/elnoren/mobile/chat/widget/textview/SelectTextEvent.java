/*
 * Serializable event that carries a single type string, read back through getType.
 */
package com.elnoren.mobile.chat.widget.textview;

import java.io.Serializable;

public class SelectTextEvent implements Serializable {
    public String type;

    public SelectTextEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

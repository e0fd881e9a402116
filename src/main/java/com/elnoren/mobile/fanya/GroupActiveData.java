package com.elnoren.mobile.fanya;

/**
 * Answer data of a group activity save; message is the text shown to the user.
 */
public class GroupActiveData {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

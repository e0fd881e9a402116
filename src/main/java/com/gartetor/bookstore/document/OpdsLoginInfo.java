package com.gartetor.bookstore.document;

/**
 * A login saved for an OPDS library: the library's main address and the user name and password used there.
 */
public class OpdsLoginInfo {

    public String mainUrl;
    public String username;
    public String password;

    public String getMainUrl() {
        return mainUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}

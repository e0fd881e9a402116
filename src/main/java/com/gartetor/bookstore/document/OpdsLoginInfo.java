// Stand-in for the bookstore library's OpdsLoginInfo (a login saved for an OPDS library), which is
// not available: the library's main address and the user name and password used there.
package com.gartetor.bookstore.document;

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

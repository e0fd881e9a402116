package com.elnoren.mobile.main.branch.model;

/**
 * A language the app can be shown in: its name as shown in the list and its locale parts.
 */
public class LanguageItem {

    private String name;
    private String language;
    private String country;

    public LanguageItem(String name, String language, String country) {
        this.name = name;
        this.language = language;
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}

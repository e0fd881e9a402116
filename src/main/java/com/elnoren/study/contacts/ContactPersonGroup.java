package com.elnoren.study.contacts;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The persons of a person list that share one index letter (headPinyin). Groups sort by their
 * letter, with "#" (and any other non-letter) after Z.
 */
public class ContactPersonGroup implements Comparable<ContactPersonGroup> {

    public String headPinyin;

    public ArrayList<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();

    public ContactPersonGroup(String headPinyin) {
        this.headPinyin = headPinyin;
    }

    public String getHeadPinyin() {
        return headPinyin;
    }

    public void setHeadPinyin(String headPinyin) {
        this.headPinyin = headPinyin;
    }

    public ArrayList<ContactPersonInfo> getPersonList() {
        return personList;
    }

    public void setPersonList(ArrayList<ContactPersonInfo> personList) {
        this.personList = personList;
    }

    public void addPersonInfo(ContactPersonInfo person) {
        personList.add(person);
    }

    /**
     * Sorts the persons by their compare string (their pinyin).
     */
    public void sortPersonInfo() {
        Collections.sort(personList);
    }

    /**
     * Letters below 'A' are shifted up by 100, so "#" (35) sorts as 135, after 'Z' (90).
     */
    public static int sortKey(String letter) {
        if (letter == null || letter.length() == 0) {
            return Integer.MAX_VALUE;
        }
        char c = letter.charAt(0);
        return c < 'A' ? c + 100 : c;
    }

    @Override
    public int compareTo(ContactPersonGroup another) {
        return Integer.compare(sortKey(headPinyin), sortKey(another.headPinyin));
    }
}

package com.elnoren.mobile.fanya;

/**
 * One homework of a class in the homework list answer; its id and title.
 */
public class HomeworkInfo {

    public String id;
    public String title;
}

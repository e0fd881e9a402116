package com.elnoren.mobile.group;

/**
 * The group (circle) of an item of the dynamic (newest) feed; it carries the fields of a Group.
 */
public class Group4Newest extends Group {
}

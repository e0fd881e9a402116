package com.elnoren.reader.epub.nativeapi;

/**
 * One entry of an epub book's table of contents: its position in the list (index), its depth,
 * its title and where it starts. bookmark gets its page number once that is worked out.
 */
public class Catalog {

    public int index;
    public int level;
    public String title;
    public Bookmark bookmark;
}

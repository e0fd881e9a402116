package com.elnoren.mobile.resource;

/**
 * A subject (专题) as returned by the course "gas" request: id, name, cover image and its
 * knowledge tree.
 */
public class Subject {

    private int id;
    private String name;
    private String mappingcourseid;
    private String imageurl;
    private int state;
    private ChapterList knowledge;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMappingcourseid() {
        return mappingcourseid;
    }

    public void setMappingcourseid(String mappingcourseid) {
        this.mappingcourseid = mappingcourseid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ChapterList getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(ChapterList knowledge) {
        this.knowledge = knowledge;
    }
}

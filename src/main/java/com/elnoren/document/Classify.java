package com.elnoren.document;

import java.io.Serializable;

/**
 * A category of the bookshelf. Books name their category by its uuid in their classify field; a
 * book with none is unclassified.
 */
public class Classify implements Serializable {

    public String uuid;
    public String name;

    public Classify() {
    }

    public Classify(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package com.elnoren.bookshelf.imports;

import java.io.Serializable;

/**
 * One audio file of the device's media store: its media id, tags, size, duration and path.
 */
public class AudioItem implements Serializable {
    public long id;
    public String title;
    public String arrtist;
    public String album;
    public long size;
    public long duration;
    public String url;
    public String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArrtist() {
        return arrtist;
    }

    public void setArrtist(String arrtist) {
        this.arrtist = arrtist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package com.elnoren.mobile.forward;

import com.elnoren.mobile.dalnetia.bean.AlbumItem;

import java.util.List;

/**
 * The form of a topic forwarded to groups: title, text, uploaded file addresses (";"-joined),
 * the images, whether the members are reminded (1) or not (0), and where it comes from and goes
 * to.
 */
public class FormParams4Group {

    private String title;
    private String content;
    private String files_url;
    private List<AlbumItem> images;
    private int remind;
    private SourceInfo sourceInfo;
    private DestinationInfo4Group destinationInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFiles_url() {
        return files_url;
    }

    public void setFiles_url(String files_url) {
        this.files_url = files_url;
    }

    public List<AlbumItem> getImages() {
        return images;
    }

    public void setImages(List<AlbumItem> images) {
        this.images = images;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public DestinationInfo4Group getDestinationInfo() {
        return destinationInfo;
    }

    public void setDestinationInfo(DestinationInfo4Group destinationInfo) {
        this.destinationInfo = destinationInfo;
    }
}

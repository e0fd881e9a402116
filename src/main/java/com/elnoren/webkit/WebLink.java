package com.elnoren.webkit;

/**
 * A link to open in the app's web viewer: the url, its title and the toolbar type shown over it.
 * The setters return the link so calls chain: new WebLink().setUrl(url).setToolbarType(2).
 */
public class WebLink {

    public String url;
    public String title;
    public int toolbarType = -1;

    public String getUrl() {
        return url;
    }

    public WebLink setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public WebLink setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public WebLink setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
        return this;
    }
}

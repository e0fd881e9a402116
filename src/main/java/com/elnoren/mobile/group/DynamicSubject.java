package com.elnoren.mobile.group;

import java.util.List;

/**
 * A subject (special resource) item of the dynamic feed: its title, link, logo, summary, images
 * and the name of the magazine it comes from.
 */
public class DynamicSubject {

    private String resTitle;
    private String resUrl;
    private String resLogo;
    private String summary;
    private String magname;
    private List<TopicImage> imgs;

    public String getResTitle() {
        return resTitle;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getResLogo() {
        return resLogo;
    }

    public String getSummary() {
        return summary;
    }

    public String getMagname() {
        return magname;
    }

    public List<TopicImage> getImgs() {
        return imgs;
    }
}

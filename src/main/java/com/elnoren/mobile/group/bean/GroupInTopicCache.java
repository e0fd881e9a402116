package com.elnoren.mobile.group.bean;

/**
 * One cached page of a group's topic list (a row of TopicListInfoTable): the answer's JSON in
 * cacheContent, keyed by the user's puids, the group, the page and the topic folder.
 */
public class GroupInTopicCache {

    private String groupType;
    private String groupId;
    private String page;
    private String puids;
    private String cacheContent;
    private String folder_uuid;

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPuids() {
        return puids;
    }

    public void setPuids(String puids) {
        this.puids = puids;
    }

    public String getCacheContent() {
        return cacheContent;
    }

    public void setCacheContent(String cacheContent) {
        this.cacheContent = cacheContent;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }
}

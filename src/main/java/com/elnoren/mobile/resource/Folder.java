package com.elnoren.mobile.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the shelf as a tree node: the stored folder row, its folder data, and the folders
 * inside it.
 */
public class Folder {

    private Resource resource;
    private FolderInfo folderInfo;
    private List<Folder> subList = new ArrayList<>();

    public Folder(Resource resource, FolderInfo folderInfo) {
        this.resource = resource;
        this.folderInfo = folderInfo;
    }

    public Resource getResource() {
        return resource;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    public List<Folder> getSubList() {
        return subList;
    }
}

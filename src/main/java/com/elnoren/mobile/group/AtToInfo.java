package com.elnoren.mobile.group;

import android.util.SparseIntArray;

/**
 * A user mentioned (@) in a reply: who it is, and where each mention of them starts and ends in
 * the text being edited.
 */
public class AtToInfo {

    private String uid;
    private String name;
    private String puid;
    private transient SparseIntArray startAndEndPosition;

    public AtToInfo(String uid, String name, String puid) {
        this.uid = uid;
        this.name = name;
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPuid() {
        return puid;
    }

    /**
     * The text a mention of this user takes in a reply: "@name ".
     */
    public String getDisplayName() {
        return "@" + name + " ";
    }

    /**
     * The texts to look for when marking this user's mentions in a reply.
     */
    public String[] getDisplayNames() {
        return new String[]{getDisplayName()};
    }

    public SparseIntArray getStartAndEndPosition() {
        return startAndEndPosition;
    }

    public void setStartAndEndPosition(SparseIntArray startAndEndPosition) {
        this.startAndEndPosition = startAndEndPosition;
    }
}

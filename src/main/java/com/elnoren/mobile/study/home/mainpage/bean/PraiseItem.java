package com.elnoren.mobile.study.home.mainpage.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A recommend item the user praised, kept in praiseTable of the home database.
 */
@Entity(tableName = "praiseTable")
public class PraiseItem {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private int recommendId;
    private String puid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(int recommendId) {
        this.recommendId = recommendId;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}

package com.elnoren.reader.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * The reader settings one user keeps: the style, text level, brightness, the fonts for Chinese
 * and English text, and the page style (page turning).
 */
@Entity
public class Preference {
    @PrimaryKey
    @NonNull
    public String userId = "";
    public int style;
    public int textLevel;
    public int brightness;
    public String fontId_ZH;
    public String fontId_EN;
    public int pageStyle;

    @NonNull
    public String getUserId() {
        return userId;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getTextLevel() {
        return textLevel;
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getFontId_ZH() {
        return fontId_ZH;
    }

    public void setFontId_ZH(String fontId_ZH) {
        this.fontId_ZH = fontId_ZH;
    }

    public String getFontId_EN() {
        return fontId_EN;
    }

    public void setFontId_EN(String fontId_EN) {
        this.fontId_EN = fontId_EN;
    }

    public int getPageStyle() {
        return pageStyle;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }
}

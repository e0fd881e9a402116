/*
 * Image formats a selection can be limited to, each with the extension string toExtensions emits.
 */
package com.elnoren.gallery;

public enum ImageType {
    jpeg("jpeg"),
    png("png"),
    bmp("bmp"),
    webp("webp"),
    gif("gif"),
    svg("svg"),;

    public String value;

    private ImageType(String value) {
        this.value = value;
    }

}

package com.elnoren.webkit.layer.bean;

/**
 * Where an attachment's placeholder element sits in the web page: its top-left corner and size.
 */
public class AttDOMRect {

    public float x;
    public float y;
    public int width;
    public int height;

    public AttDOMRect() {
    }

    public AttDOMRect(float x, float y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

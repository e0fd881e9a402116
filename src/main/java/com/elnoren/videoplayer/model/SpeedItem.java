package com.elnoren.videoplayer.model;

/**
 * One play speed: the label shown in the list and its rate.
 */
public class SpeedItem {

    private String name;
    private float speed;

    public SpeedItem(String name, float speed) {
        this.name = name;
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public float getSpeed() {
        return speed;
    }
}

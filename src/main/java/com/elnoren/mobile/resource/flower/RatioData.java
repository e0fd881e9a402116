package com.elnoren.mobile.resource.flower;

/**
 * One petal of a user's flower: the name of a count, its value and its share of all counts.
 */
public class RatioData {

    private String name;
    private int value;
    private float ratio;

    public RatioData() {
    }

    public RatioData(String name, int value, float ratio) {
        this.name = name;
        this.value = value;
        this.ratio = ratio;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}

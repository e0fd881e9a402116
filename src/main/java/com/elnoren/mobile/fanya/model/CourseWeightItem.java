package com.elnoren.mobile.fanya.model;

/**
 * One row of the class weight list: type 1 holds the reset flag, type 2 one weight item.
 */
public class CourseWeightItem {

    private int itemType;
    private FlagConfig flagConfig;
    private WeightItem weightItem;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public FlagConfig getFlagConfig() {
        return flagConfig;
    }

    public void setFlagConfig(FlagConfig flagConfig) {
        this.flagConfig = flagConfig;
    }

    public WeightItem getWeightItem() {
        return weightItem;
    }

    public void setWeightItem(WeightItem weightItem) {
        this.weightItem = weightItem;
    }
}

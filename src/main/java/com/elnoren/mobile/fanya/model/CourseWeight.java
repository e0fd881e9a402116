package com.elnoren.mobile.fanya.model;

import java.util.List;

//班级成绩权重：可选的重置标记和各单项权重
public class CourseWeight {

    private FlagConfig flagConfig;
    private List<WeightItem> list;

    public FlagConfig getFlagConfig() {
        return flagConfig;
    }

    public void setFlagConfig(FlagConfig flagConfig) {
        this.flagConfig = flagConfig;
    }

    public List<WeightItem> getList() {
        return list;
    }

    public void setList(List<WeightItem> list) {
        this.list = list;
    }
}

package com.elnoren.mobile.course.bean;

import com.elnoren.fanya.common.model.Clazz;

/**
 * One row of a teacher's unit list: a unit (type 153), the unit option row (type 257) or a class
 * (type 256). Unit rows carry the unit, class rows the class.
 */
public class UnitCourseItem {

    private int type;
    private CourseUnit unit;
    private Clazz clazz;

    public UnitCourseItem() {
    }

    public UnitCourseItem(int type, CourseUnit unit) {
        this.type = type;
        this.unit = unit;
    }

    public UnitCourseItem(int type, Clazz clazz) {
        this.type = type;
        this.clazz = clazz;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CourseUnit getUnit() {
        return unit;
    }

    public void setUnit(CourseUnit unit) {
        this.unit = unit;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }
}

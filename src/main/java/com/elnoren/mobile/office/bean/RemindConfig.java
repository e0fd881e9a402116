package com.elnoren.mobile.office.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * The alarm clocks of a punch reminder that repeats on several week days: clockIdN is the alarm
 * request code of its N-th day; bindRemindId is the reminder (RemindInfo.remindId) they belong to.
 */
@Entity(tableName = "punch_remind_config")
public class RemindConfig {

    @PrimaryKey
    public long id;
    public long bindRemindId;
    public long clockId1;
    public long clockId2;
    public long clockId3;
    public long clockId4;
    public long clockId5;
    public long clockId6;
    public long clockId7;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBindRemindId() {
        return bindRemindId;
    }

    public void setBindRemindId(long bindRemindId) {
        this.bindRemindId = bindRemindId;
    }

    public long getClockId1() {
        return clockId1;
    }

    public void setClockId1(long clockId1) {
        this.clockId1 = clockId1;
    }

    public long getClockId2() {
        return clockId2;
    }

    public void setClockId2(long clockId2) {
        this.clockId2 = clockId2;
    }

    public long getClockId3() {
        return clockId3;
    }

    public void setClockId3(long clockId3) {
        this.clockId3 = clockId3;
    }

    public long getClockId4() {
        return clockId4;
    }

    public void setClockId4(long clockId4) {
        this.clockId4 = clockId4;
    }

    public long getClockId5() {
        return clockId5;
    }

    public void setClockId5(long clockId5) {
        this.clockId5 = clockId5;
    }

    public long getClockId6() {
        return clockId6;
    }

    public void setClockId6(long clockId6) {
        this.clockId6 = clockId6;
    }

    public long getClockId7() {
        return clockId7;
    }

    public void setClockId7(long clockId7) {
        this.clockId7 = clockId7;
    }
}

package com.elnoren.mobile.mobileoa.schedule;

/**
 * Todo/schedule server answer {"result":1,"data":"..."}: result 1 means success; data carries the
 * new server id or the JSON text of the pulled schedules and labels, parsed by the caller.
 */
public class ScheduleServerResult {

    public int result;
    public String data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

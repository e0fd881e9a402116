package com.elnoren.fanya.aphone.ui.webapp;

/**
 * A course job that a page hands over with a call ("jobInfor"): the job id, the token the job
 * report must carry, and whether the job is already passed.
 */
public class JobInfo {

    private String jobid;
    private String jtoken;
    private boolean isPass;

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public String getJtoken() {
        return jtoken;
    }

    public void setJtoken(String jtoken) {
        this.jtoken = jtoken;
    }

    public boolean isPass() {
        return isPass;
    }

    public void setPass(boolean pass) {
        isPass = pass;
    }
}

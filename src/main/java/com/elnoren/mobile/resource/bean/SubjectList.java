package com.elnoren.mobile.resource.bean;

import com.elnoren.mobile.resource.Subject;

import java.util.List;

/**
 * Answer of the course "gas" request: the subjects in the data array (one for a single id).
 */
public class SubjectList {

    private List<Subject> data;

    public List<Subject> getData() {
        return data;
    }

    public void setData(List<Subject> data) {
        this.data = data;
    }
}

package com.elnoren.fanya.model;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Course resource list answer: {"result":1,"msg":"...","_from_":"...","data":[...]}; _from_ is
 * sent back with the next requests of the same list.
 */
public class CourseResourceDataListResponse extends CourseBaseResponse {

    private String _from_;
    private List<Resource> data;

    public String get_from_() {
        return _from_;
    }

    public void set_from_(String _from_) {
        this._from_ = _from_;
    }

    public List<Resource> getData() {
        return data;
    }

    public void setData(List<Resource> data) {
        this.data = data;
    }
}

package com.elnoren.mobile.notify.bean;

/**
 * A filter of a notice folder: notices from a person (type 1) or a department (type 3) go into
 * the folder. id is the filter's id on the server; funDept is 1 for a functional department.
 */
public class NoticeFilter {

    private int id;
    private int type;
    private String dataId;
    private String name;
    private String pic;
    private int funDept;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public boolean isFuncDept() {
        return funDept == 1;
    }

    public void setFuncDept(boolean funcDept) {
        this.funDept = funcDept ? 1 : 0;
    }
}

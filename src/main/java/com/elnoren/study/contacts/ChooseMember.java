package com.elnoren.study.contacts;

import com.elnoren.mobile.group.Group;

/**
 * One chosen entry of a member picker: a person, a department or a group. memberType holds the
 * ordinal of MEMBER_TYPE and tells which of the three is set.
 */
public class ChooseMember {

    public enum MEMBER_TYPE {
        PERSONAL, DEPARTMENT, GROUP
    }

    private int memberType;
    private ContactPersonInfo personal;
    private ContactsDepartmentInfo department;
    private Group group;

    public ChooseMember() {
    }

    public ChooseMember(ContactPersonInfo personal) {
        this.personal = personal;
        this.memberType = MEMBER_TYPE.PERSONAL.ordinal();
    }

    public ChooseMember(ContactsDepartmentInfo department) {
        this.department = department;
        this.memberType = MEMBER_TYPE.DEPARTMENT.ordinal();
    }

    public ChooseMember(Group group) {
        this.group = group;
        this.memberType = MEMBER_TYPE.GROUP.ordinal();
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public ContactPersonInfo getPersonal() {
        return personal;
    }

    public void setPersonal(ContactPersonInfo personal) {
        this.personal = personal;
    }

    public ContactsDepartmentInfo getDepartment() {
        return department;
    }

    public void setDepartment(ContactsDepartmentInfo department) {
        this.department = department;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}

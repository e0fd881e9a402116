package com.elnoren.mobile.mobileoa.schedule;

import java.util.List;

/**
 * Request body for deleting a label (id is its server id) together with the to-dos that lose it.
 */
public class LabelActionParm {

    public int id;
    public String account;
    public String puid;
    public int clientSource;
    public List<ServerScheduleData> todos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getClientSource() {
        return clientSource;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public List<ServerScheduleData> getTodos() {
        return todos;
    }

    public void setTodos(List<ServerScheduleData> todos) {
        this.todos = todos;
    }
}

package com.elnoren.mobile.mobileoa.schedule;

import java.util.List;

/**
 * Request body for pushing the account's labels.
 */
public class PushLabelActionParm {

    public String account;
    public String puid;
    public int clientSource;
    public List<ServerLabelData> labels;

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

    public List<ServerLabelData> getLabels() {
        return labels;
    }

    public void setLabels(List<ServerLabelData> labels) {
        this.labels = labels;
    }
}

package com.elnoren.mobile.login.personalInfo;

import java.util.List;

/**
 * The data of the extended user info answer (api/extenduserinfo): the units (schools) the account
 * is bound to, the default unit first.
 */
public class UnitAccountData {

    private List<UnitItem> fids;

    public List<UnitItem> getFids() {
        return fids;
    }

    public void setFids(List<UnitItem> fids) {
        this.fids = fids;
    }
}

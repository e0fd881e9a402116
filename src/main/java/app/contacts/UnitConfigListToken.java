/*
 * Captures the full generic type List of UnitConfigInfo for Gson through TypeToken, and also holds
 * the ContactManager it was built with.
 */
package app.contacts;

import com.elnoren.study.account.model.UnitConfigInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 单位配置项列表的类型
 */
public class UnitConfigListToken extends TypeToken<List<UnitConfigInfo>> {
    public final ContactManager contactManager;

    public UnitConfigListToken(ContactManager contactManager) {
        super();
        this.contactManager = contactManager;
    }
}

package app.contacts;

import com.elnoren.study.account.model.UnitConfigInfo;

import app.reflect.TypeCapture;

import java.util.List;

/**
 * 单位配置项列表的类型
 */
public class UnitConfigListToken extends TypeCapture<List<UnitConfigInfo>> {
    public final ContactManager contactManager;

    public UnitConfigListToken(ContactManager contactManager) {
        super();
        this.contactManager = contactManager;
    }
}

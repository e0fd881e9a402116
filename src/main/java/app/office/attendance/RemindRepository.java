/*
 * Reads and writes reminder entries and their configs through the remindInfoDao and
 * remindConfigDao of a WiFiDataBase, which a lazily created singleton holds. getRemindInfo,
 * getRemindInfoForUser and deleteRemindInfo also pass the current account's puid. The other
 * methods forward only their argument, and each DAO result is returned unchanged.
 */
package app.office.attendance;

import android.content.Context;

import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.datarepository.WiFiDataBase;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class RemindRepository {
    public static RemindRepository instance;
    public WiFiDataBase wifiDataBase;
    public AccountManager accountManager;

    /**
     * The database is given the application context, so the singleton never holds on to an
     * Activity or other short-lived context.
     */
    public RemindRepository(Context context) {
        super();
        wifiDataBase = WiFiDataBase.getInstance(context.getApplicationContext());
        accountManager = AccountManager.getInstance();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static RemindRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (RemindRepository.class) {
                if (null == instance) {
                    instance = new RemindRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 保存信息到数据库
     */
    public int saveRemindInfo(RemindInfo remindInfo) {
       return wifiDataBase.remindInfoDao().updateInfo(remindInfo);
    }

    /**
     * 查询信息
     */
    public RemindInfo getRemindInfo(long id) {
        // The puid is read from the current account on every call, so the same id can give
        // different results after the account changes.
        return wifiDataBase.remindInfoDao().findInfoByIdAndPuid(id, accountManager.getCurrentAccount().getPuid());
    }

    public RemindConfig getRemindConfig(long remindId){
        return wifiDataBase.remindConfigDao().findConfigById(remindId);
    }

    public RemindInfo getRemindInfoForUser(long id) {
        // Goes through remindConfigDao, not remindInfoDao, while still returning a RemindInfo
        // scoped by puid.
        return wifiDataBase.remindConfigDao().findInfoByIdAndPuid(id, accountManager.getCurrentAccount().getPuid());
    }

    public int saveRemindConfig(RemindConfig remindConfig){
        return wifiDataBase.remindConfigDao().updateConfig(remindConfig);
    }

    public int deleteRemindConfig(long remindId){
        return wifiDataBase.remindConfigDao().deleteConfigByBindId(remindId);
    }

    public List<RemindInfo> getRemindInfosByKey(String month) {
        // The month string is passed through unchanged as the DAO's only filter.
        return wifiDataBase.remindInfoDao().findInfosByPuid(month);
    }

    public long addRemindInfo(RemindInfo remindInfo) {
        return wifiDataBase.remindInfoDao().insertInfo(remindInfo);
    }

    public int deleteRemindInfo(long remindInfoId) {
        return wifiDataBase.remindInfoDao().deleteRemind(remindInfoId, accountManager.getCurrentAccount().getPuid());
    }

    public long addRemindConfig(RemindConfig remindConfig) {
        return wifiDataBase.remindConfigDao().insertConfig(remindConfig);
    }

}

/*
 * Stores login account records as a JSON list under one key in the "login" preferences and reads
 * them back. loadRecords reads the primary store first and uses the plain store only when the key
 * is absent there. saveRecord writes to the primary store and then deletes the key from the plain
 * store, so after a save the fallback no longer applies. loadValidRecords filters the loaded list
 * through isPhoneNumber.
 */
package account.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.study.account.AccountRecord;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base2.util.StringUtils2;
import app.clipboard.PrefsHelper;
import app.json.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AccountRecordStore {

    public static final String PREFS_NAME = "login";
    public static final String KEY_RECORDS = "login_records";

    public static List<AccountRecord> loadValidRecords(Context context) {

        List<AccountRecord> list = new ArrayList<>();

        // loadRecords never returns null, so the loop needs no guard; empty storage gives an empty
        // result.
        List<AccountRecord> records = loadRecords(context);
        for (AccountRecord record : records) {
            if (isPhoneNumber(record.getAccount())) {
                list.add(record);
            }
        }

        return list;
    }

    public static List<AccountRecord> loadRecords(Context context) {
        List<AccountRecord> records = null;

        SharedPreferences ph = PrefsHelper.get(context, PREFS_NAME).getPrimary();
        String dataStr = ph.getString(KEY_RECORDS, null);
        // Only a missing key triggers the fallback; an empty string in the primary store is kept
        // and yields an empty list below.
        if (dataStr == null) {
             // fall back to the records kept in the older store
             dataStr = PrefsHelper.get(context, PREFS_NAME).getString(KEY_RECORDS, null);
        }
        if (StringUtils2.isNotEmpty(dataStr)) {
            records = (List<AccountRecord>) GsonFactory.fromJson(dataStr, new TypeToken<ArrayList<AccountRecord>>() {}.getType());
        }

        return records == null ? new ArrayList<AccountRecord>() : records;
    }

    public static void saveRecord(Context context, AccountRecord record) {
        List<AccountRecord> list = new ArrayList<>();
        // The written list holds only this record, so each save replaces every earlier record
        // instead of adding to them.
        list.add(0, record);

        PrefsHelper.get(context, PREFS_NAME).getPrimary().edit().putString(
                KEY_RECORDS, NBSGsonInstrumentation.toJson(new Gson(), list)
        ).apply();
        PrefsHelper.get(context, PREFS_NAME).edit().remove(KEY_RECORDS).apply();
    }

    public static boolean isPhoneNumber(String account) {
        // Stays 0 unless parsing succeeds, so blank, non-numeric or wrong-length input returns
        // false. Example: " 12345678901 " trims to 11 digits and passes; "1234567890" has 10 and
        // fails.
        long phoneNumber = 0;
        if (!StringUtils2.isEmpty(account) &&
                (account = account.trim()).length() == 11) {
            try {
                phoneNumber = Long.parseLong(account);
            } catch (Exception ignored) {
            }
        }
        return phoneNumber > 0;
    }

}

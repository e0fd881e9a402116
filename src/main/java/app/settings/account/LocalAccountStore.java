/*
 * Keeps the list of locally remembered accounts as one JSON string in preferences, identified by
 * puid. Every operation reads the whole list with getAccounts, changes it in memory and writes it
 * back with saveAccounts, so a change is lost unless it is saved. Reads prefer the primary store
 * and fall back to the plain store; each save writes the primary store and drops the plain copy,
 * which moves the data over on the first write. Matching always compares puid with Objects.equals.
 */
package app.settings.account;

import android.content.Context;

import com.elnoren.mobile.settings.account.LocalAccount;
import com.elnoren.study.account.model.Account;

import app.clipboard.PrefsHelper;
import app.json.GsonFactory;
import app.base2.util.StringUtils2;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class LocalAccountStore {

    public static final String PREF_NAME = "local_account";
    public static final String ACCOUNT_LIST_KEY = "account_list";

    /**
     * Never returns null: missing or empty JSON, or a null parse result, gives a new empty list
     * that the caller may change freely.
     */
    public static List<LocalAccount> getAccounts(Context context) {
        String json = PrefsHelper.open(context, PREF_NAME).primary().getString(ACCOUNT_LIST_KEY, null);
        if (json == null) {
            json = PrefsHelper.open(context, PREF_NAME).getString(ACCOUNT_LIST_KEY, null);
        }
        List<LocalAccount> accounts = StringUtils2.isEmpty(json) ? null : GsonFactory.fromJson(json, new TypeToken<List<LocalAccount>>() {
        }.getType());
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        return accounts;
    }

    /**
     * Removes the first account with the same puid and returns 1, or 0 when none matches; the list
     * is saved back either way.
     */
    public static int tryRemoveAccount(Context context, LocalAccount account) {
        boolean removed = false;
        int deletedCount = 0;
        List<LocalAccount> accounts = getAccounts(context);
        for (Iterator<LocalAccount> it = accounts.iterator(); it.hasNext(); ) {
            LocalAccount a = it.next();
            if (Objects.equals(a.getPuid(), account.getPuid())) {
                it.remove();
                removed = true;
                deletedCount++;
                break;
            }
        }
        saveAccounts(context, accounts);
        return removed ? deletedCount : 0;
    }

    /**
     * Same removal as tryRemoveAccount, but without reporting a count.
     */
    public static void deleteAccount(Context context, LocalAccount account) {
        List<LocalAccount> accounts = getAccounts(context);
        for (Iterator<LocalAccount> it = accounts.iterator(); it.hasNext(); ) {
            LocalAccount a = it.next();
            if (Objects.equals(a.getPuid(), account.getPuid())) {
                it.remove();
                break;
            }
        }
        saveAccounts(context, accounts);
    }

    /**
     * Writing the primary store and removing the plain store's key means getAccounts afterwards
     * reads only the primary copy.
     */
    public static void saveAccounts(Context context, List<LocalAccount> accounts) {
        String json = null;
        if (accounts != null) {
            json = GsonFactory.toJson(accounts);
        }
        PrefsHelper.open(context, PREF_NAME).primary().edit().putString(ACCOUNT_LIST_KEY, json).apply();
        PrefsHelper.open(context, PREF_NAME).edit().remove(ACCOUNT_LIST_KEY).apply();
    }

    /**
     * Replaces the entry with the same puid in place, keeping its position, or else appends. The
     * timestamp is set after insertion, but on the same object, so the saved JSON includes it.
     */
    public static void upsertAccount(Context context, LocalAccount localAccount) {
        List<LocalAccount> accounts = getAccounts(context);
        boolean replaced = false;
        for (int i = 0; i < accounts.size(); i++) {
            LocalAccount a = accounts.get(i);
            if (Objects.equals(a.getPuid(), localAccount.getPuid())) {
                accounts.set(i, localAccount);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            accounts.add(localAccount);
        }
        localAccount.setTimestamp(System.currentTimeMillis());
        saveAccounts(context, accounts);
    }

    /**
     * Removes every stored account whose puid is in puids, duplicates included: stored [A, B, A]
     * with puids {A} removes 2 and leaves [B]. It saves only when something was removed.
     */
    public static int removeAccountsByPuid(Context context, String[] puids) {
        if (puids == null || puids.length == 0) {
            return 0;
        }
        List<LocalAccount> accounts = getAccounts(context);
        int deletedCount = 0;
        for (Iterator<LocalAccount> it = accounts.iterator(); it.hasNext(); ) {
            LocalAccount account = it.next();
            String accountPuid = account.getPuid();
            for (String puid : puids) {
                if (Objects.equals(accountPuid, puid)) {
                    it.remove();
                    deletedCount++;
                    break;
                }
            }
        }
        if (deletedCount > 0) {
            saveAccounts(context, accounts);
        }
        return deletedCount;
    }

    /**
     * Builds a LocalAccount from a server account. The account string falls back from phone to
     * student code to user name, the display name falls back to the nickname, and url is kept as
     * switch info.
     */
    public static LocalAccount toLocalAccount(Account account, String url) {
        LocalAccount localAccount = new LocalAccount();
        localAccount.setPuid(account.getPuid());
        localAccount.setFid(account.getFid());
        String accountString = account.getPhone();
        if (StringUtils2.isEmpty(accountString)) {
            accountString = account.getStudentcode();
        }
        if (StringUtils2.isEmpty(accountString)) {
            accountString = account.getUname();
        }
        localAccount.setAccount(accountString);
        localAccount.setSwitchInfo(url);
        localAccount.setSchoolName(account.getSchoolname());
        String nameString = account.getName();
        if (StringUtils2.isEmpty(nameString)) {
            nameString = account.getNick();
        }
        localAccount.setName(nameString);
        localAccount.setAvatar(account.getPic());
        return localAccount;
    }

    /**
     * Returns the first stored account whose puid matches, or null if none does; a null puid
     * matches an account stored with a null puid.
     */
    public static LocalAccount findAccountByPuid(Context context, String puid) {
        List<LocalAccount> accountList = getAccounts(context);
        for (LocalAccount localAccount : accountList) {
            if (Objects.equals(localAccount.getPuid(), puid)) {
                return localAccount;
            }
        }
        return null;
    }

}

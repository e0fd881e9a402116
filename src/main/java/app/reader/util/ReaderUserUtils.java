package app.reader.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.android.provider.ContextProvider;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.File;

import app.book.BookDirectories;

/**
 * The reader's user: its name, set by the reader through setCReaderUserName, its own data folder
 * under the reader root's "Users" folder, and the account facts the reader asks by puid and uid.
 */
public class ReaderUserUtils {

    public static final String USERS_DIR_NAME = "Users";
    public static final String PUBLIC_DIR_NAME = "Public";

    public static boolean hasUser;
    public static String curUserName;


    public static void setHasUser(boolean hasUser) {
        ReaderUserUtils.hasUser = hasUser;
    }

    public static String getCurUserName() {
        return curUserName;
    }

    public static void setCurUserName(String curUserName) {
        ReaderUserUtils.curUserName = curUserName;
    }

    /**
     * Users/&lt;name&gt; under the reader root; without a user the public folder.
     */
    public static String getCurUserRootDir() {
        if (!hasUser || TextUtils.isEmpty(curUserName)) {
            return getPublicDir();
        }
        File dir = new File(BookDirectories.getSubDirectory(getContext(), USERS_DIR_NAME).getDirectory(), curUserName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getPublicDir() {
        return BookDirectories.getSubDirectory(getContext(), PUBLIC_DIR_NAME).getDirectory().getAbsolutePath();
    }

    /**
     * The puid when there is one, else the uid.
     */
    public static String getUserId(String puid, String uid) {
        return TextUtils.isEmpty(puid) ? uid : puid;
    }

    /**
     * The name of the signed-in account when it is the user asked for, else "".
     */
    public static String getUserNameAll(String puid, String uid) {
        Account account = findAccount(puid, uid);
        return account == null || account.getName() == null ? "" : account.getName();
    }

    /**
     * The unit (library) of the signed-in account as "fid,schoolname" when it is the user asked
     * for, else "".
     */
    public static String getUserLibInfo(String puid, String uid) {
        Account account = findAccount(puid, uid);
        if (account == null || TextUtils.isEmpty(account.getFid())) {
            return "";
        }
        return account.getFid() + "," + (account.getSchoolname() == null ? "" : account.getSchoolname());
    }

    /**
     * The bound account id (dxfid) of the signed-in account when it is the user asked for, else "".
     */
    public static String getBindingInfo(String puid, String uid) {
        Account account = findAccount(puid, uid);
        return account == null || account.getDxfid() == null ? "" : account.getDxfid();
    }

    /**
     * The current account when it is not a guest and its puid or uid matches.
     */
    private static Account findAccount(String puid, String uid) {
        AccountManager manager = AccountManager.getInstance();
        if (manager.isGuest()) {
            return null;
        }
        Account account = manager.getCurrentAccount();
        if (account == null) {
            return null;
        }
        if ((!TextUtils.isEmpty(puid) && TextUtils.equals(puid, account.getPuid()))
                || (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, account.getUid()))) {
            return account;
        }
        return null;
    }

    private static Context getContext() {
        return ContextProvider.getContext();
    }
}

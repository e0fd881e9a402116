/*
 * Resolves the bank directory under the app's external files area, and directories nested below
 * it.
 */
package app.wallet.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.file.FileDirectory;

import app.file.util.StorageDirs;

public class WalletDirectories {

    public static final String bankDirectoryName = "lakala";
    public static final String bindDateKey = "bind_date";

    @NonNull
    public static FileDirectory getBankDirectory(@NonNull Context context){
        return StorageDirs.externalFilesSubdirectory(context, bankDirectoryName);
    }

    @NonNull
    public static FileDirectory getBankSubDirectory(@NonNull Context context, @Nullable String... skipName){
        FileDirectory directory = getBankDirectory(context);
        if (skipName != null && skipName.length > 0){
            for (String name : skipName){
                // Each name goes one level deeper: passing a, b yields bank/a/b through
                // createDirectory. With null or no names, the bank directory itself is returned.
                directory = directory.createDirectory(name);
            }
        }
        return directory;
    }
}

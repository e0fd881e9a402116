/*
 * Copies a loader result's data into each matched account's picture and accepts every account.
 */
package app.mine.info;

import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import account.AccountMatcher;

public class AccountPicUpdater implements AccountMatcher {

    public final MyInfoEditFragment fileBody;
    public final Result result;

    public AccountPicUpdater(MyInfoEditFragment fileBody, Result result) {
        this.fileBody = fileBody;
        this.result = result;
    }

    @Override
    public boolean matches(Account account) {
        // Throws ClassCastException if the result data isn't a String; null is stored as is.
        account.setPic((String) result.getData());
        return true;
    }
}

/*
 * Orders country codes by English name with the default locale's Collator, so comparison follows
 * that locale's collation rules.
 */
package account.login;

import com.elnoren.mobile.study.account.NationalCode;

import java.text.Collator;
import java.util.Comparator;

public class NationalCodeEnComparator implements Comparator<NationalCode> {
    @Override
    public int compare(NationalCode lhs, NationalCode rhs) {
        String en1 = lhs.getEn();
        String en2 = rhs.getEn();
        return Collator.getInstance().compare(en1, en2);
    }
}

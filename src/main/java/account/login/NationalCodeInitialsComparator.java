/*
 * Orders country codes by their initials field with the default locale's Collator, giving
 * locale-aware rather than raw character ordering.
 */
package account.login;

import com.elnoren.mobile.study.account.NationalCode;

import java.text.Collator;
import java.util.Comparator;

public class NationalCodeInitialsComparator implements Comparator<NationalCode> {
    @Override
    public int compare(NationalCode lhs, NationalCode rhs) {
        String en1 = lhs.getInitials();
        String en2 = rhs.getInitials();
        return Collator.getInstance().compare(en1, en2);
    }
}

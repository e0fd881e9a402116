/*
 * Groups contacts by head pinyin, sorts the persons inside each group and then the groups, and can
 * flatten groups back into one list in group order.
 */
package app.contacts;

import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactGrouper {

    /**
     * Groups are created in first-seen order before sorting. For head pinyin B, A, B this gives
     * group B with two persons and then group A; each group then sorts its persons, and
     * Collections.sort orders the groups by their natural ordering. An empty input gives an empty
     * list.
     */
    public static ArrayList<ContactPersonGroup> groupByPinyin(List<ContactPersonInfo> persons) {
        ArrayList<ContactPersonGroup> result = new ArrayList<>();
        // 提取分组
        for (ContactPersonInfo person : persons) {
            String headPinyin = person.getHeadPinyin();
            ContactPersonGroup group = findGroup(result, headPinyin);
            if (group == null) {
                group = new ContactPersonGroup(headPinyin);
                result.add(group);
            }
            group.addPersonInfo(person);
        }
        // 分组内排序
        for (ContactPersonGroup group : result) {
            group.sortPersonInfo();
        }
        // 将分组排序
        Collections.sort(result);
        return result;
    }

    /**
     * Linear scan that returns the first group with an equal head pinyin, or null so the caller
     * creates a new group.
     */
    public static ContactPersonGroup findGroup(ArrayList<ContactPersonGroup> groups, String headPinyin) {
        for (ContactPersonGroup item : groups) {
            if (headPinyin.equals(item.getHeadPinyin())) {
                return item;
            }
        }
        return null;
    }

    /**
     * A null list yields an empty result rather than null.
     */
    public static List<ContactPersonInfo> flattenPersons(ArrayList<ContactPersonGroup> sourceGroups) {
        List<ContactPersonInfo> result = new ArrayList<>();
        if (sourceGroups == null) {
            return result;
        }
        for (ContactPersonGroup group : sourceGroups) {
            for (ContactPersonInfo person : group.getPersonList()) {
                result.add(person);
            }
        }
        return result;
    }
}

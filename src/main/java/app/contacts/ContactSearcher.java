/*
 * Reads the device address book through the contacts provider and turns it into ContactPersonInfo
 * objects, optionally filtered by a keyword. searchContactsAsync runs queryContacts on the shared
 * TaskExecutor and delivers the list to the callback through the given lifecycle owner.
 * queryContacts walks one cursor over every data row, sorted by contact id. readContact folds each
 * run of rows with the same id into one person before moving on. Only people with a phone number
 * that passes the mobile check are returned.
 */
package app.contacts;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.elnoren.study.contacts.ContactPersonInfo;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.contacts.pinyin.PinyinConverter;
import app.util2.RegexUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class ContactSearcher {

    public Context context;

    public ContactSearcher(Context context) {
        this.context = context;
    }

    /**
     * A null or empty keyword is passed on as null, which returns every contact that has a phone
     * number.
     */
    public void searchContactsAsync(LifecycleOwner lifecycleOwner, String keyword, TaskCallback callback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactPersonInfo>>() {

            @Override
            public List<ContactPersonInfo> doInBackground() {
                return queryContacts(keyword != null && keyword.length() > 0 ? keyword : null);
            }
        }).observe(lifecycleOwner, callback);
    }

    /**
     * Rows are sorted by contact_id, so each readContact call consumes all rows of one contact. It
     * leaves the cursor on the next contact's first row or past the end, and the do-while below
     * relies on that.
     */
    private ArrayList<ContactPersonInfo> queryContacts(String keyword) {
        ArrayList<ContactPersonInfo> contacts = new ArrayList<ContactPersonInfo>();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    projection, null, null,
                    "contact_id ASC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return contacts;
        }

        if (cursor.moveToNext()) {
            do {
                ContactPersonInfo person = readContact(cursor);
                // Device contact ids get a sys_ prefix; for example, contact id 42 becomes uid
                // sys_42.
                person.setUid("sys_" + person.getUid());
                // The keyword is matched as a case-insensitive substring of the name, phone or
                // email. A match is still added only if it has a non-empty phone.
                if ((StringUtils3.isEmpty(keyword)
                        || matchesIgnoreCase(person.getName(), keyword)
                        || matchesIgnoreCase(person.getPhone(), keyword)
                        || matchesIgnoreCase(person.getEmail(), keyword))) {
                    if (!StringUtils3.isEmpty(person.getPhone())) {
                        contacts.add(person);
                    }
                }

            } while (!cursor.isAfterLast());
        }
        cursor.close();
        return contacts;
    }

    /**
     * Starts at the cursor's current row and reads forward while contact_id stays the same. It
     * keeps the first phone that passes the mobile check, the first email that passes the email
     * check, and the last name row seen. The type is always set to 4.
     */
    private ContactPersonInfo readContact(Cursor cursor) {
        ContactPersonInfo person = new ContactPersonInfo();
        int contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID); //获取contactId的列索引
        int mimetypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE);
        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        person.setUid(cursor.getString(contactIdIndex)); // 赋ContactId值
        person.setType(4);
        do {
            int contactIdNew = cursor.getString(contactIdIndex).compareTo(person.getUid());
            if (contactIdNew != 0) { // 如果游标当前指向行对应纪录的ContactId不是当前行的记录，就应该直接返回
                break;
            }
            String mimetype = cursor.getString(mimetypeIndex);
            if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) { // vnd.android.cursor.item/phone_v2
                String phone = cursor.getString(phoneIndex);
                if (!StringUtils3.isEmpty(phone)) {
                    // Strips spaces, commas and hyphens, then a leading +86: "+86 138-0000-0000"
                    // becomes "+8613800000000" and then "13800000000".
                    phone = phone.replaceAll("[ ,-]", "");
                    if (phone.startsWith("+86")) {
                        phone = phone.substring(3).trim();
                    }
                }
                if (StringUtils3.isEmpty(person.getPhone()) && RegexUtils.isMobile(phone)) {
                    person.setPhone(phone);
                }
            } else if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) { // vnd.android.cursor.item/email_v2
                // Phone.NUMBER, Email.ADDRESS and StructuredName.DISPLAY_NAME all name the same
                // data1 column, so phoneIndex also reads the email address here and the display
                // name below.
                String email = cursor.getString(phoneIndex);
                if (StringUtils3.isEmpty(person.getEmail()) && RegexUtils.isEmail(email)) {
                    person.setEmail(email);
                }
            } else if (mimetype
                    .equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) { // Name vnd.android.cursor.item/name
                person.setName(cursor.getString(phoneIndex));
                // Recomputed each time a name row is read, so it always matches the stored name.
                person.setFullpinyin(toPinyin(person.getName()));
            }

        } while (cursor.moveToNext()); // 指向下一行，如果不是最后一行则循环
        return person;
    }

    /**
     * Appends each token's pinyin (type 2) or its original text, each followed by a space, then
     * lowercases the result. A null or empty token list gives an empty string.
     */
    private String toPinyin(String name) {
        ArrayList<PinyinConverter.Token> array = PinyinConverter.getInstance().convert(name); // 把汉字转换成拼音
        StringBuilder peopleFullPinYin = new StringBuilder();
        if (array != null && array.size() > 0) {
            for (PinyinConverter.Token token : array) {
                if (2 == token.type) {
                    peopleFullPinYin.append(token.pinyin).append(" ");
                } else {
                    peopleFullPinYin.append(token.text).append(" ");
                }
            }
        }
        return peopleFullPinYin.toString().toLowerCase();
    }


    /**
     * Empty text never matches; otherwise this is a lowercase substring test, so "Li Lei" matches
     * "lei".
     */
    private boolean matchesIgnoreCase(String text, String keyword) {
        if (StringUtils3.isEmpty(text)) {
            return false;
        } else {
            return text.toLowerCase().contains(keyword.toLowerCase());
        }
    }
}

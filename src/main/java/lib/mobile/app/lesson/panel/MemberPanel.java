package lib.mobile.app.lesson.panel;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * A panel of the lesson room that lists the members waiting to be let in.
 */
public interface MemberPanel {
    void setMembers(List<ContactPersonInfo> members);
}

/*
 * Holds one subject string in a public field with a getter.
 */
package app.chat.model;

public class SubjectHolder {

    public String subject;

    public SubjectHolder(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }
}

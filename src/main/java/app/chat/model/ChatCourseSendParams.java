/*
 * Bundles a context, a text, a course and a request code into one object, with public fields also
 * readable through getters.
 */
package app.chat.model;

import android.content.Context;

import com.elnoren.mobile.attachment.model.AttChatCourse;

public class ChatCourseSendParams {
    public Context context;
    public String text;
    public AttChatCourse course;
    public int requestCode;

    public ChatCourseSendParams(Context context, String text, AttChatCourse course, int requestCode) {
        this.context = context;
        this.text = text;
        this.course = course;
        this.requestCode = requestCode;
    }

    public AttChatCourse getCourse() {
        return course;
    }

    public Context getContext() {
        return context;
    }

    public String getText() {
        return text;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * This constructor leaves course null, so getCourse returns null for objects built this way.
     */
    public ChatCourseSendParams(Context context, String text, int requestCode) {
        this.context = context;
        this.text = text;
        this.requestCode = requestCode;
    }
}

package app.mooc.course.net.api;

/**
 * Answer of a course check: whether the call went through (status), whether the check passed
 * (pass) and the server's message.
 */
public class CheckResult {

    public boolean status;
    public boolean pass;
    public String msg;
}

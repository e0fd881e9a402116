/*
 * Static facade over one pluggable UserSession. Each getter forwards to the delegate set through
 * setDelegate, and returns false, null or 0 while no delegate is set. The delegate is a plain
 * static field shared across the process, so the last setDelegate call wins and any read before it
 * sees the defaults.
 */
package app.util;

/**
 * 业务方自行实现
 */
public final class UserSessionHolder {

    /**
     * Public, so it can also be assigned directly; null makes every getter return its default.
     */
    public static UserSession delegate;

    public static void setDelegate(UserSession delegate) {
        UserSessionHolder.delegate = delegate;
    }

    public static boolean isLogin() {
        return delegate != null ? delegate.isLogin() : false;
    }

    public static String getAvatarUrl() {
        return delegate != null ? delegate.getAvatarUrl() : null;
    }

    public static boolean isVip() {
        return delegate != null ? delegate.isVip() : false;
    }

    public static String getToken() {
        return delegate != null ? delegate.getToken() : null;
    }

    public static String getPhone() {
        return delegate != null ? delegate.getPhone() : null;
    }

    /**
     * 0 is also the value when no session is set, so a real user id of 0 cannot be told apart from
     * it.
     */
    public static int getUserId() {
        return delegate != null ? delegate.getUserId() : 0;
    }

    public static String getUserName() {
        return delegate != null ? delegate.getUserName() : null;
    }

    public static boolean isInternal() {
        return delegate != null ? delegate.isInternal() : false;
    }

    public static boolean isLogEnabled() {
        return delegate != null ? delegate.isLogEnabled() : false;
    }

    public static String getApplicationId() {
        return delegate != null ? delegate.getApplicationId() : null;
    }

    /**
     * Each method is reached through the static getter of the same name, and only while a delegate
     * is set.
     */
    public interface UserSession {

        boolean isLogin();

        boolean isVip();

        int getUserId();

        String getUserName();

        String getToken();

        String getPhone();

        String getAvatarUrl();

        boolean isInternal();

        boolean isLogEnabled();

        String getApplicationId();
    }
}

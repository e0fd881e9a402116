package app.base.lifecycle;

/**
 * Decides whether the eye-protection overlay is shown, and with which overlay level.
 */
public interface ProtectionChecker {

    boolean isProtectionNeeded();

    /**
     * The protection level (overlay color) used while protection is needed.
     */
    int getCheckCode();
}

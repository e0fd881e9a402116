package app.core.login.account;

/**
 * Gives the app version the account data was last written by.
 */
public interface VersionProvider {
    String getVersion();
}

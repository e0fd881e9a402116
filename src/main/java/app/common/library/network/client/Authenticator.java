package app.common.library.network.client;

/**
 * Answers an HTTP authentication challenge (401/407) with a new request, or null to give up.
 */
public interface Authenticator extends okhttp3.Authenticator {
}

package app.core.feature.sign;

/**
 * Addresses of the class sign-in (scan to sign) service.
 */
public class SignUrls {
    /**
     * Student sign-in; the query parameters are appended to it.
     */
    public static final String SIGN_URL = "https://mobilelearn.example/widget/sign/e?";
}

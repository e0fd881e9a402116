package app.net.config;

/**
 * Client settings handed to {@code ApiClient.config}; {@link #uploadConfig} gives file uploads
 * longer read and write times than ordinary requests.
 */
public class ApiConfig extends app.common.library.network.client.ApiConfig {

    public static final ApiConfig uploadConfig = new ApiConfig();

    static {
        uploadConfig.setConnectTimeout(15000);
        uploadConfig.setReadTimeout(60000);
        uploadConfig.setWriteTimeout(120000);
    }
}

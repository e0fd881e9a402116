package app.lib.base.http;

import okhttp3.Interceptor;

/**
 * Settings of the app's HTTP layer, given to AcceptLanguageUtil.init.
 */
public class HttpConfig {
    public final boolean logEnabled;
    public final String userAgent;
    public final String acceptLanguage;
    public final HttpLogger headerProvider;
    public final Interceptor interceptor;

    public HttpConfig(Builder builder) {
        this.logEnabled = builder.logEnabled;
        this.userAgent = builder.userAgent;
        this.acceptLanguage = builder.acceptLanguage;
        this.headerProvider = builder.headerProvider;
        this.interceptor = builder.interceptor;
    }

    public static class Builder {
        public boolean logEnabled;
        public String userAgent;
        public String acceptLanguage;
        public HttpLogger headerProvider;
        public Interceptor interceptor;

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setAcceptLanguage(String acceptLanguage) {
            this.acceptLanguage = acceptLanguage;
            return this;
        }

        public Builder setHeaderProvider(HttpLogger headerProvider) {
            this.headerProvider = headerProvider;
            return this;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}

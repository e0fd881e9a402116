// Stand-in for Alibaba ACCS's com.taobao.accs.AccsClientConfig: the app key, secret and tag
// of one ACCS channel configuration.
package com.taobao.accs;

import android.text.TextUtils;

public class AccsClientConfig {
    private final String appKey;
    private final String appSecret;
    private final String tag;

    private AccsClientConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.tag = builder.tag;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private String appKey;
        private String appSecret;
        private String tag;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Fails when no app key was set.
         */
        public AccsClientConfig build() throws AccsException {
            if (TextUtils.isEmpty(appKey)) {
                throw new AccsException("appkey null");
            }
            return new AccsClientConfig(this);
        }
    }
}

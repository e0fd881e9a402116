package com.elnoren.mobile.fanya.model;

/**
 * Class config of widget/courseClassConfig: {"config":{"pushToWeixin":1}}; 1 means class
 * messages are pushed to WeChat.
 */
public class WeiXinSetting {

    private PushConfig config;

    public PushConfig getConfig() {
        return config;
    }

    public void setConfig(PushConfig config) {
        this.config = config;
    }

    public static class PushConfig {

        private int pushToWeixin;

        public int getPushToWeixin() {
            return pushToWeixin;
        }

        public void setPushToWeixin(int pushToWeixin) {
            this.pushToWeixin = pushToWeixin;
        }
    }
}

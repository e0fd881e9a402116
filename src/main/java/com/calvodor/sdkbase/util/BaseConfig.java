package com.calvodor.sdkbase.util;

import com.calvodor.sdkbase.impl.ZalveToImpl;

/**
 * Settings of the logged-in account (session, hosts, product limits), in their own file so
 * that clear() on uninit leaves the SDK's other settings alone. Needs ZalveToImpl.context set.
 */
public class BaseConfig extends CommonConfig {

    public static final String NAME = "zalveto_base_config";

    public static BaseConfig mInstance;

    public static synchronized BaseConfig getInstance() {
        if (mInstance == null) {
            mInstance = new BaseConfig();
        }
        return mInstance;
    }

    private BaseConfig() {
        super(ZalveToImpl.context, NAME);
    }
}

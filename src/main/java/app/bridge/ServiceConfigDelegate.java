/*
 * Reads one value from the current ServiceAppConfig and one static switch from AppConfig, fresh on
 * each call.
 */
package app.bridge;

import com.elnoren.mobile.study.bean.ServiceAppConfig;

import app.util2.AppConfig;
import app.window.controller.listener.ServiceConfig;

public class ServiceConfigDelegate implements ServiceConfig {

    @Override
    public int getNoMoney2() {
        return ServiceAppConfig.getCurConfig().getNoMoney();
    }

    @Override
    public boolean isFlagEnabled() {
        return AppConfig.serviceSwitchEnabled;
    }
}

package app.api;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiHosts;

/**
 * 单位镜像：按单位 fid 找到账号里该单位的镜像地址，并把 ApiHosts 切换到镜像服务器。
 */
public class MirrorConfig2 {

    /**
     * Returns the mirror of the account's unit with this fid, or null when the account has no such
     * unit or the unit has no mirror.
     */
    public static Mirror findMirrorForUnit(String fid) {
        UnitConfigInfo unitConfig = findUnitConfig(fid);
        return unitConfig == null ? null : unitConfig.getMirror();
    }

    /**
     * 使用账号默认的镜像单位；账号没有完整镜像时恢复默认服务器。
     */
    public static void applyAccountMirror() {
        UnitConfigInfo unitConfig = AccountManager.getInstance().getActiveUnitConfig();
        applyMirror(unitConfig == null ? null : unitConfig.getMirror());
    }

    /**
     * 使用指定单位的镜像；该单位没有完整镜像时恢复默认服务器。
     */
    public static void applyMirrorForUnit(String fid) {
        UnitConfigInfo unitConfig = findUnitConfig(fid);
        if (AccountManager.getInstance().hasValidMirror(unitConfig)) {
            applyMirror(unitConfig.getMirror());
        } else {
            applyMirror(null);
        }
    }

    private static void applyMirror(Mirror mirror) {
        if (mirror == null) {
            ApiHosts.setHosts(null, null, null, null, null, null);
            return;
        }
        ApiHosts.setHosts(toHost(mirror.getMoocDomain()), toHost(mirror.getMobilelearnDomain()),
                toHost(mirror.getPassport2Domain()), toHost(mirror.getStudyApiDomain()),
                toHost(mirror.getMobilelearnDomain()), mirror.getMirrorDomain());
    }

    private static UnitConfigInfo findUnitConfig(String fid) {
        if (fid == null || fid.trim().isEmpty()) {
            return null;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account == null) {
            return null;
        }
        List<UnitConfigInfo> unitConfigs = new ArrayList<>();
        if (account.getUnitConfigInfos() != null) {
            unitConfigs.addAll(account.getUnitConfigInfos());
        }
        if (account.getUnitConfigInfo() != null) {
            unitConfigs.add(account.getUnitConfigInfo());
        }
        for (UnitConfigInfo unitConfig : unitConfigs) {
            if (unitConfig != null && fid.trim().equals(String.valueOf(unitConfig.getFid()))) {
                return unitConfig;
            }
        }
        return null;
    }

    // 镜像地址可能只有域名，补全为以 / 结尾的 https 地址；空地址交给 ApiHosts 用默认值
    private static String toHost(String domain) {
        if (domain == null || domain.trim().isEmpty()) {
            return null;
        }
        String host = domain.trim();
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "https://" + host;
        }
        return host.endsWith("/") ? host : host + "/";
    }
}

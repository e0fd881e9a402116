/*
 * Two static helpers over unit data. One keeps the units of a UserUnit whose fid appears in the
 * current account's unit configs. The other groups class records by school id and drops repeated
 * group names. Both return an empty collection for null input instead of null.
 */
package app.subject;

import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 单位处理工具
 */
public class UnitUtils {
    //用来根据配置过滤列表
    //根据fid字段，在userUnit中找到对应元素
    public static List<UserUnitItem> filterConfigItems(UserUnit userUnit) {
        List<UserUnitItem> resultList = new ArrayList<>();
        List<UserUnitItem> userUnitList = null;
        if(userUnit != null){
            userUnitList = userUnit.getConfigList();
        }

        if (userUnitList != null && !userUnitList.isEmpty()) {
            // A null config list is treated as empty, which leaves the result empty. The nested
            // scan costs units times configs comparisons and keeps units in their original order.
            List<UnitConfigInfo> configInfoList = AccountManager.getInstance().getCurrentAccount().getUnitConfigInfos();
            if (configInfoList == null) {
                configInfoList = new ArrayList<>();
            }
            for (UserUnitItem unitItem : userUnitList) {
                boolean has = false;
                for (UnitConfigInfo configInfo : configInfoList) {
                    if (unitItem.getFid() == configInfo.getFid()) {
                        has = true;
                        break;
                    }
                }
                if (has) {
                    resultList.add(unitItem);
                }
            }
        }
        return resultList;
    }

    //按学校分组，同一学校下分组名相同的班级只保留第一个
    public static Map<String, List<UserUnitClass>> groupBySchool(List<UserUnitClass> data) {
        // LinkedHashMap keeps schools in the order each school id first appears, and a null school
        // id works as a key like any other.
        Map<String, List<UserUnitClass>> resultMap = new LinkedHashMap<>();
        if (data == null) {
            return resultMap;
        }
        for (UserUnitClass classInfo : data) {
            String schoolid = classInfo.getSchoolid();
            List<UserUnitClass> list = resultMap.get(schoolid);
            if (list == null) {
                list = new ArrayList<>();
            }
            boolean has = false;
            for (UserUnitClass unitClass : list) {
                // Objects.equals lets null group names match each other. Example: classes A and B
                // of school s1 with the same three names, and C of s2, give {s1=[A], s2=[C]}.
                if (Objects.equals(unitClass.getGroup1Name(), classInfo.getGroup1Name()) &&
                        Objects.equals(unitClass.getGroup2Name(), classInfo.getGroup2Name()) &&
                        Objects.equals(unitClass.getGroup3Name(), classInfo.getGroup3Name())) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                list.add(classInfo);
            }
            if (!list.isEmpty()) {
                resultMap.put(schoolid, list);
            }
        }
        return resultMap;
    }
}

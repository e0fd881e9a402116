/*
 * Static in-memory buffers shared by the recorders and uploaders: a queue of network records, and
 * user events grouped by puid.
 */
package app.monitor.cache;

import com.elnoren.monitor.bean.MonitorNetWorkData;
import com.elnoren.monitor.bean.UserEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorCache {

    //监控信息
    public static List<MonitorNetWorkData> networkDataQueue = new ArrayList<>();

    //键为puid，数据为操作行为集合
    public static Map<String, List<UserEvent>> userEventsByPuid = new HashMap<>();
}

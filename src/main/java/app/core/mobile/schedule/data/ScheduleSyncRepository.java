package app.core.mobile.schedule.data;

import android.content.Context;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.study.account.AccountManager;

import app.schedule.util.ScheduleFactory;
import app.todo.sync.ScheduleDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the current account's to-do list from the local database in the order the list shows it.
 */
public class ScheduleSyncRepository {

    public static final int SORT_CUSTOM = 0;
    public static final int SORT_HAPPEN_TIME = 1;
    public static final int SORT_CREATE_TIME = 2;

    public static ScheduleSyncRepository instance;
    public final Context context;

    public ScheduleSyncRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScheduleSyncRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleSyncRepository(context);
        }
        return instance;
    }

    /**
     * The open to-dos, then (when there are any) the "done" divider row and the done to-dos, each
     * group sorted by the sort flag: 0 the order the user dragged (newest first among equal
     * positions), 1 the happen time, 2 the creation time, newest first.
     */
    public List<ScheduleInfo> getSchedules(int sortFlag) {
        String account = AccountManager.getInstance().getCurrentAccount().getUid();
        String orderBy;
        if (sortFlag == SORT_HAPPEN_TIME) {
            orderBy = "happentime asc";
        } else if (sortFlag == SORT_CREATE_TIME) {
            orderBy = "creattime desc";
        } else {
            orderBy = "orderposition asc, creattime desc";
        }
        ScheduleDao dao = ScheduleDao.getInstance(context);
        List<ScheduleInfo> schedules = new ArrayList<>(dao.getSchedules(0, orderBy, account));
        List<ScheduleInfo> doneSchedules = dao.getSchedules(1, orderBy, account);
        if (!doneSchedules.isEmpty()) {
            schedules.add(ScheduleFactory.createDoneSchedule(context));
            schedules.addAll(doneSchedules);
        }
        return schedules;
    }
}

package app.punch.quick;

import android.content.Context;
import android.util.Log;

import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.FlexiblePunchSetEntity;
import com.elnoren.mobile.office.bean.PunchRecord;

import app.cache.store.Logger2;
import app.image3.CollectionUtils;
import app.json.GsonFactory;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class PunchRules {
    public static final String TAG = "n0";


    /**
     * Converts "HH:mm" punch times into millisecond timestamps, one per entry and in the same
     * order, so index i here matches punch index i elsewhere. An empty array gives an empty
     * result.
     */
    public static long[] parseTimestamps(String[] dateTimes) {
        long[] timestamps = new long[dateTimes.length];
        for (int i = 0; i < dateTimes.length; i++) {
            timestamps[i] = TimeUtils.parseHourMinuteToMillis(dateTimes[i]);
        }
        return timestamps;
    }

    /**
     * Same as parseTimestamps but in seconds, so the results can be compared with
     * TimeUtils.getCurrentMinuteEpochSeconds() and with flexible offsets that are also in seconds.
     */
    public static long[] parseTimeOfDay(String[] dateTimes) {
        long[] timestamps = new long[dateTimes.length];
        for (int i = 0; i < dateTimes.length; i++) {
            timestamps[i] = TimeUtils.parseHourMinuteToSeconds(dateTimes[i]);
        }
        return timestamps;
    }

    // Midpoint between each pair of consecutive punch times
    public static long[] computeMidpoints(long[] times) {
        // One fewer midpoint than times. An empty input array gives a negative size and throws, so
        // callers need at least one time.
        long[] midpoints = new long[times.length - 1];
        for (int i = 0; i < midpoints.length; i++) {
            // Halving the gap before adding keeps the sum from overflowing. For example, times
            // 9:00 and 12:00 give a midpoint of 10:30.
            midpoints[i] = (times[i + 1] - times[i]) / 2 + times[i];
        }
        return midpoints;
    }

    /**
     * Returns one more than the highest index whose midpoint is already past, so it assumes the
     * midpoints are ascending. Zero means no midpoint has passed yet.
     */
    public static int countPassedTimes(long[] midpoints) {
        int count = 0;
        for (int i = 0; i < midpoints.length; i++) {
            count = System.currentTimeMillis() > midpoints[i] ? i + 1 : count;
        }
        return count;
    }

    @Deprecated
    public static boolean isEarlyPunchAllowed(AttendanceRules attendanceRules, int i2) {
        // Odd indices are off-duty punches, and the early limit only applies to on-duty (even)
        // indices.
        if (i2 % 2 != 0) {
            return true;
        }
        if (attendanceRules.getPunchBeforeTime() > 0) {
            // The before-time is in minutes. A value of 30 gives 1,800,000 ms, so punching opens
            // 30 minutes before the duty time.
            long before = attendanceRules.getPunchBeforeTime() * 60 * 1000;
            long duty = parseTimestamps(attendanceRules.getPunchTimeArray())[i2];
            return System.currentTimeMillis() + before >= duty;
        }
        return true;
    }

    /**
     * True when an on-duty punch (even index) is happening after its start time plus any flexible
     * grace. The check only applies when punchShowStatus is 1.
     */
    public static boolean isAfterOnWorkTime(AttendanceRules attendanceRules, int i2) {
        if (i2 % 2 != 0) {
            return false;
        }
        long[] dutyTimes = parseTimeOfDay(attendanceRules.getPunchTimeArray());
        long now = TimeUtils.getCurrentMinuteEpochSeconds();
        int workHourMin = 0;
        try {
            if (!StringUtils2.isEmpty(attendanceRules.getFlexiblePunchSet())) {
                FlexiblePunchSetEntity flexiblePunchSetEntity = GsonFactory.fromJson(attendanceRules.getFlexiblePunchSet(), FlexiblePunchSetEntity.class);
                if (ObjectUtils.isNotNull(flexiblePunchSetEntity) && flexiblePunchSetEntity.isOpen() && !StringUtils2.isEmpty(flexiblePunchSetEntity.getWorkHourMin())) {
                    String[] split = flexiblePunchSetEntity.getWorkHourMin().split(":");
                    // "HH:mm" is read as seconds. For example, "00:30" gives 1800. Text without a
                    // colon, or with bad numbers, throws and is caught below, which leaves the
                    // grace at 0.
                    workHourMin = Integer.parseInt(split[0]) * 60 * 60 + Integer.parseInt(split[1]) * 60;
                    // With two or more schedules and effectiveType 0, the grace only applies to
                    // the first on-duty punch (index 0).
                    if (attendanceRules.getScheduleNum() >= 2 && flexiblePunchSetEntity.getEffectiveType() == 0 && i2 != 0) {
                        workHourMin = 0;
                    }
                }
            }
        } catch (Exception e2) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e2));
        }
        boolean isToday = attendanceRules.getPunchShowStatus() == 1;
        if (isToday && now > dutyTimes[i2] + workHourMin) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of isAfterOnWorkTime for off-duty punches (odd indices). It reports an early leave
     * before the end time minus any flexible allowance.
     */
    public static boolean isBeforeOffWorkTime(AttendanceRules attendanceRules, int i2) {
        if (i2 % 2 == 0) {
            return false;
        }
        long[] parseTimeOfDay = parseTimeOfDay(attendanceRules.getPunchTimeArray());
        long currentMinuteEpochSeconds = TimeUtils.getCurrentMinuteEpochSeconds();
        int offWorkHourMin = 0;
        try {
            if (!StringUtils2.isEmpty(attendanceRules.getFlexiblePunchSet())) {
                FlexiblePunchSetEntity flexiblePunchSetEntity = GsonFactory.fromJson(attendanceRules.getFlexiblePunchSet(), FlexiblePunchSetEntity.class);
                if (ObjectUtils.isNotNull(flexiblePunchSetEntity) && flexiblePunchSetEntity.isOpen() && !StringUtils2.isEmpty(flexiblePunchSetEntity.getOffWorkHourMin())) {
                    String[] split = flexiblePunchSetEntity.getOffWorkHourMin().split(":");
                    offWorkHourMin = Integer.parseInt(split[0]) * 60 * 60 + Integer.parseInt(split[1]) * 60;
                    // With two or more schedules and effectiveType 0, the allowance only applies
                    // to the last off-duty punch, at index scheduleNum*2-1. For example, 2
                    // schedules gives index 3.
                    if (attendanceRules.getScheduleNum() >= 2 && flexiblePunchSetEntity.getEffectiveType() == 0 && i2 != (attendanceRules.getScheduleNum() * 2) - 1) {
                        offWorkHourMin = 0;
                    }
                }
            }
        } catch (Exception e2) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e2));
        }
        if (attendanceRules.getPunchShowStatus() == 1 && currentMinuteEpochSeconds < parseTimeOfDay[i2] - offWorkHourMin) {
            return true;
        }
        return false;
    }

    /**
     * Returns i2 when now falls in that punch's allowed window, otherwise -1. On-duty windows run
     * from start minutes before the time to end minutes after it. Off-duty windows are both
     * offsets after the time. The settings must parse as integers or this throws.
     */
    public static int getValidPunchIndex(Context context, AttendanceRules attendanceRules, int i2) {
        if (attendanceRules == null) {
            return -1;
        }
        long[] parseTimestamps = parseTimestamps(attendanceRules.getPunchTimeArray());
        long parseInt = Integer.parseInt(PunchSettings.getOnDutyStartMinutes(context)) * 60 * 1000;
        long parseInt2 = Integer.parseInt(PunchSettings.getOnDutyEndMinutes(context)) * 60 * 1000;
        long parseInt3 = Integer.parseInt(PunchSettings.getOffDutyStartMinutes(context)) * 60 * 1000;
        long parseInt4 = Integer.parseInt(PunchSettings.getOffDutyEndMinutes(context)) * 60 * 1000;
        long currentTimeMillis = System.currentTimeMillis();
        if (i2 < 0 || i2 > parseTimestamps.length - 1) {
            return -1;
        }
        return ((i2 % 2 != 0 || !(currentTimeMillis >= parseTimestamps[i2] - parseInt) || !(currentTimeMillis <= parseTimestamps[i2] + parseInt2)) && (i2 % 2 == 0 || !(currentTimeMillis >= parseTimestamps[i2] + parseInt3) || !(currentTimeMillis <= parseTimestamps[i2] + parseInt4))) ? -1 : i2;
    }

    /**
     * The index is 1-based. An index of 0, a negative index, or one past the end gives "".
     */
    public static String getPunchTimeAt(String str, int i2) {
        String str2 = "";
        if (i2 < 0 || StringUtils3.isEmpty(str)) {
            return str2;
        }
        int i3 = i2 - 1;
        String[] split = str.split(",");
        if (i3 >= 0 && i3 <= split.length - 1) {
            str2 = TimeUtils.formatTimeString(split[i3]);
        }
        return str2;
    }

    public static List<PunchRecord> buildRecordsFromRules(AttendanceRules attendanceRules) {
        ArrayList arrayList = new ArrayList();
        for (int i2 = 0; i2 < attendanceRules.getPunchTimeArray().length; i2++) {
            PunchRecord punchRecord = new PunchRecord();
            punchRecord.setStatus(attendanceRules.getPunchShowStatus());
            punchRecord.setSettingTime(attendanceRules.getPunchTimeArray()[i2]);
            arrayList.add(punchRecord);
        }
        return arrayList;
    }

    /**
     * Every record gets the whole comma-separated string as its punch time string, not just its
     * own entry.
     */
    public static List<PunchRecord> buildRecordsFromString(String str) {
        ArrayList arrayList = new ArrayList();
        String[] split = str.split(",");
        for (String str2 : split) {
            PunchRecord punchRecord = new PunchRecord();
            punchRecord.setSettingTime(TimeUtils.formatTimeString(str2));
            punchRecord.setPunchTimeStr(str);
            arrayList.add(punchRecord);
        }
        return arrayList;
    }

    /**
     * Uses the incoming record's 1-based seq to choose the slot to overwrite. Out-of-range seqs,
     * an empty list and a null record are ignored.
     */
    public static void mergeRecord(List<PunchRecord> list, PunchRecord punchRecord) {
        if (CollectionUtils.isEmpty(list) || ObjectUtils.isNull(punchRecord)) {
            return;
        }
        int seq = punchRecord.getSeq() - 1;
        if (seq < 0 || seq > list.size() - 1) {
            return;
        }
        list.set(seq, copyDutyFields(list.get(seq), punchRecord));
    }


    /**
     * Returns the index just after the last punched slot, capped at the last valid index. An empty
     * list gives -1.
     */
    public static int lastFilledIndex(List<PunchRecord> list) {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getClockinDate() != 0) {
                count = i + 1;
            }
        }
        if (count > list.size() - 1) {
            count = list.size() - 1;
        }
        return count;
    }

    /**
     * Takes the later of the last punched slot and the slots whose midpoint has passed. range[0]
     * is 1 for an even seq and 2 for an odd one.
     */
    public static int[] computeRange(String[] punchTimeArray, List<PunchRecord> list) {
        int[] range = new int[2];
        long[] parseTimestamps = parseTimestamps(punchTimeArray);
        long[] computeMidpoints = computeMidpoints(parseTimestamps);
        int seq = lastFilledIndex(list);
        int passed = countPassedTimes(computeMidpoints);
        if (seq < passed) {
            seq = passed;
        }
        // For example, a seq of 2 gives 1 and a seq of 3 gives 2.
        range[0] = (seq + 1) % 2 != 0 ? 1 : 2;
        range[1] = seq;
        return range;
    }

    public static void mergeRecords(List<PunchRecord> list, List<PunchRecord> list2) {
        if (CollectionUtils.isEmpty(list2)) {
            return;
        }
        for (int i2 = 0; i2 < list2.size(); i2++) {
            PunchRecord punchRecord = list2.get(i2);
            int seq = punchRecord.getSeq() - 1;
            if (seq >= 0 && seq <= list.size() - 1) {
                list.set(seq, copyDutyFields(list.get(seq), punchRecord));
            }
        }
    }

    public static void mergeRecordsBySeq(String str, List<PunchRecord> list, List<PunchRecord> list2) {
        if (CollectionUtils.isEmpty(list2)) {
            return;
        }
        String[] split = str.split(",");
        for (int i2 = 0; i2 < list2.size(); i2++) {
            PunchRecord punchRecord = list2.get(i2);
            // With two punch times, a record with seq 4 is placed by the number of records instead
            int size = (!(split.length == 2 && punchRecord.getSeq() == 4)) ? punchRecord.getSeq() : list2.size();
            int i3 = size - 1;
            if (i3 >= 0 && i3 <= list.size() - 1) {
                list.set(i3, copyDutyFields(list.get(i3), punchRecord));
            }
        }
    }

    /**
     * Copies the server-side punch fields onto an existing slot, but keeps the slot's settingTime,
     * status, enc, uname, rate and punchBeforeTime.
     */
    public static PunchRecord copyDutyFields(PunchRecord punchRecord, PunchRecord punchRecord2) {
        punchRecord.setDuty(punchRecord2.getDuty());
        punchRecord.setId(punchRecord2.getId());
        punchRecord.setAutomatic(punchRecord2.getAutomatic());
        punchRecord.setClockinLngLat(punchRecord2.getClockinLngLat());
        punchRecord.setClockinAddress(punchRecord2.getClockinAddress());
        punchRecord.setWifiMac(punchRecord2.getWifiMac());
        punchRecord.setUpdatetime(punchRecord2.getUpdatetime());
        punchRecord.setInserttime(punchRecord2.getInserttime());
        punchRecord.setDevice(punchRecord2.getDevice());
        punchRecord.setWifiName(punchRecord2.getWifiName());
        punchRecord.setPicture(punchRecord2.getPicture());
        punchRecord.setObjectId(punchRecord2.getObjectId());
        punchRecord.setMsign(punchRecord2.getMsign());
        punchRecord.setDeptId(punchRecord2.getDeptId());
        punchRecord.setRemark(punchRecord2.getRemark());
        punchRecord.setClockinDate(punchRecord2.getClockinDate());
        punchRecord.setSeq(punchRecord2.getSeq());
        punchRecord.setValid(punchRecord2.getValid());
        punchRecord.setCode(punchRecord2.getCode());
        punchRecord.setUid(punchRecord2.getUid());
        punchRecord.setPunchResult(punchRecord2.getPunchResult());
        punchRecord.setAbnormalPunchTime(punchRecord2.getAbnormalPunchTime());
        punchRecord.setPunchSchedule(punchRecord2.getPunchSchedule());
        punchRecord.setPunchGroupId(punchRecord2.getPunchGroupId());
        return punchRecord;
    }

    /**
     * Copies every field copyDutyFields copies, plus enc, punchBeforeTime, settingTime, uname,
     * rate and status.
     */
    public static PunchRecord copyAllFields(PunchRecord punchRecord, PunchRecord punchRecord2) {
        punchRecord.setDuty(punchRecord2.getDuty());
        punchRecord.setId(punchRecord2.getId());
        punchRecord.setAutomatic(punchRecord2.getAutomatic());
        punchRecord.setClockinLngLat(punchRecord2.getClockinLngLat());
        punchRecord.setClockinAddress(punchRecord2.getClockinAddress());
        punchRecord.setWifiMac(punchRecord2.getWifiMac());
        punchRecord.setUpdatetime(punchRecord2.getUpdatetime());
        punchRecord.setInserttime(punchRecord2.getInserttime());
        punchRecord.setDevice(punchRecord2.getDevice());
        punchRecord.setWifiName(punchRecord2.getWifiName());
        punchRecord.setPicture(punchRecord2.getPicture());
        punchRecord.setObjectId(punchRecord2.getObjectId());
        punchRecord.setMsign(punchRecord2.getMsign());
        punchRecord.setDeptId(punchRecord2.getDeptId());
        punchRecord.setRemark(punchRecord2.getRemark());
        punchRecord.setClockinDate(punchRecord2.getClockinDate());
        punchRecord.setSeq(punchRecord2.getSeq());
        punchRecord.setValid(punchRecord2.getValid());
        punchRecord.setCode(punchRecord2.getCode());
        punchRecord.setUid(punchRecord2.getUid());
        punchRecord.setEnc(punchRecord2.getEnc());
        punchRecord.setPunchBeforeTime(punchRecord2.getPunchBeforeTime());
        punchRecord.setSettingTime(punchRecord2.getSettingTime());
        punchRecord.setUname(punchRecord2.getUname());
        punchRecord.setRate(punchRecord2.getRate());
        punchRecord.setStatus(punchRecord2.getStatus());
        punchRecord.setPunchResult(punchRecord2.getPunchResult());
        punchRecord.setAbnormalPunchTime(punchRecord2.getAbnormalPunchTime());
        punchRecord.setPunchSchedule(punchRecord2.getPunchSchedule());
        punchRecord.setPunchGroupId(punchRecord2.getPunchGroupId());
        return punchRecord;
    }
}

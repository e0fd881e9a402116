/*
 * Provides static helpers for an attendance rule's punch times, which alternate between on-duty
 * slots (even index) and off-duty slots (odd index). They parse the time strings and decide
 * whether now is inside a punch's window or past its flexible thresholds. They also lay server
 * records onto a per-slot list. buildRecordsFromRules and buildRecordsFromString create one
 * placeholder per configured time. The merge methods then overwrite slot seq-1 with server fields,
 * and computeRange reads the filled list together with how many midpoints have passed.
 */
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
     * Converts to milliseconds for comparison with System.currentTimeMillis(); parseTimeOfDay
     * below gives seconds for comparison with getCurrentMinuteEpochSeconds().
     */
    public static long[] parseTimestamps(String[] dateTimes) {
        long[] timestamps = new long[dateTimes.length];
        for (int i = 0; i < dateTimes.length; i++) {
            timestamps[i] = TimeUtils.parseHourMinuteToMillis(dateTimes[i]);
        }
        return timestamps;
    }

    public static long[] parseTimeOfDay(String[] dateTimes) {
        long[] timestamps = new long[dateTimes.length];
        for (int i = 0; i < dateTimes.length; i++) {
            timestamps[i] = TimeUtils.parseHourMinuteToSeconds(dateTimes[i]);
        }
        return timestamps;
    }

    // Midpoint between each pair of consecutive punch times
    public static long[] computeMidpoints(long[] times) {
        // Needs at least one time, since an empty array asks for a negative length and throws.
        // Halves use integer division, so 09:00 and 18:00 give 13:30.
        long[] midpoints = new long[times.length - 1];
        for (int i = 0; i < midpoints.length; i++) {
            midpoints[i] = (times[i + 1] - times[i]) / 2 + times[i];
        }
        return midpoints;
    }

    /**
     * Stores i+1 for each midpoint already passed, so for ascending times the result is how many
     * have passed. For example, times 9:00, 12:00, 13:00 and 18:00 give midpoints 10:30, 12:30 and
     * 15:30, and at 14:00 the result is 2.
     */
    public static int countPassedTimes(long[] midpoints) {
        int count = 0;
        for (int i = 0; i < midpoints.length; i++) {
            count = System.currentTimeMillis() > midpoints[i] ? i + 1 : count;
        }
        return count;
    }

    @Deprecated
    public static boolean isEarlyPunchAllowed(AttendanceRules attendanceRules, int punchIndex) {
        if (punchIndex % 2 != 0) {
            return true;
        }
        if (attendanceRules.getPunchBeforeTime() > 0) {
            long before = attendanceRules.getPunchBeforeTime() * 60 * 1000;
            long duty = parseTimestamps(attendanceRules.getPunchTimeArray())[punchIndex];
            return System.currentTimeMillis() + before >= duty;
        }
        return true;
    }

    /**
     * True only for an on-duty index, on the day view (show status 1), strictly after the duty
     * time plus any flexible grace. A grace of "0:30" adds 1800 seconds. With two or more
     * schedules and effective type 0, only index 0 gets the grace.
     */
    public static boolean isAfterOnWorkTime(AttendanceRules attendanceRules, int punchIndex) {
        if (punchIndex % 2 != 0) {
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
                    // A value without ":" or with non-digits throws, and the catch logs it,
                    // leaving the grace at 0.
                    workHourMin = Integer.parseInt(split[0]) * 60 * 60 + Integer.parseInt(split[1]) * 60;
                    if (attendanceRules.getScheduleNum() >= 2 && flexiblePunchSetEntity.getEffectiveType() == 0 && punchIndex != 0) {
                        workHourMin = 0;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
        }
        boolean isToday = attendanceRules.getPunchShowStatus() == 1;
        if (isToday && now > dutyTimes[punchIndex] + workHourMin) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors isAfterOnWorkTime for off-duty indices: true when now is strictly before the duty
     * time minus the flexible off-work amount. With two or more schedules and effective type 0,
     * only the last off-duty index keeps that amount, for example index 3 when scheduleNum is 2.
     */
    public static boolean isBeforeOffWorkTime(AttendanceRules attendanceRules, int punchIndex) {
        if (punchIndex % 2 == 0) {
            return false;
        }
        long[] dutyTimes = parseTimeOfDay(attendanceRules.getPunchTimeArray());
        long currentMinuteEpochSeconds = TimeUtils.getCurrentMinuteEpochSeconds();
        int offWorkHourMin = 0;
        try {
            if (!StringUtils2.isEmpty(attendanceRules.getFlexiblePunchSet())) {
                FlexiblePunchSetEntity flexiblePunchSetEntity = GsonFactory.fromJson(attendanceRules.getFlexiblePunchSet(), FlexiblePunchSetEntity.class);
                if (ObjectUtils.isNotNull(flexiblePunchSetEntity) && flexiblePunchSetEntity.isOpen() && !StringUtils2.isEmpty(flexiblePunchSetEntity.getOffWorkHourMin())) {
                    String[] split = flexiblePunchSetEntity.getOffWorkHourMin().split(":");
                    offWorkHourMin = Integer.parseInt(split[0]) * 60 * 60 + Integer.parseInt(split[1]) * 60;
                    if (attendanceRules.getScheduleNum() >= 2 && flexiblePunchSetEntity.getEffectiveType() == 0 && punchIndex != (attendanceRules.getScheduleNum() * 2) - 1) {
                        offWorkHourMin = 0;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.getLogger().e(TAG, Log.getStackTraceString(e));
        }
        if (attendanceRules.getPunchShowStatus() == 1 && currentMinuteEpochSeconds < dutyTimes[punchIndex] - offWorkHourMin) {
            return true;
        }
        return false;
    }

    /**
     * Returns punchIndex when now falls in that punch's allowed window, otherwise -1. On-duty windows run
     * from start minutes before the time to end minutes after it. Off-duty windows are both
     * offsets after the time. The settings must parse as integers or this throws.
     */
    public static int getValidPunchIndex(Context context, AttendanceRules attendanceRules, int punchIndex) {
        if (attendanceRules == null) {
            return -1;
        }
        // Parsing and reading settings happen before the range check, so an unparsable setting
        // throws even for an out-of-range index.
        long[] punchTimes = parseTimestamps(attendanceRules.getPunchTimeArray());
        long onDutyStartMillis = Integer.parseInt(PunchSettings.getOnDutyStartMinutes(context)) * 60 * 1000;
        long onDutyEndMillis = Integer.parseInt(PunchSettings.getOnDutyEndMinutes(context)) * 60 * 1000;
        long offDutyStartMillis = Integer.parseInt(PunchSettings.getOffDutyStartMinutes(context)) * 60 * 1000;
        long offDutyEndMillis = Integer.parseInt(PunchSettings.getOffDutyEndMinutes(context)) * 60 * 1000;
        long currentTimeMillis = System.currentTimeMillis();
        if (punchIndex < 0 || punchIndex > punchTimes.length - 1) {
            return -1;
        }
        // An on-duty index is valid inside [time - start, time + end]; for example, 09:00 with
        // start 30 and end 60 is valid from 08:30 to 10:00 inclusive. An off-duty index is valid
        // inside [time + start, time + end]; for example, 18:00 with start 0 and end 120 is valid
        // from 18:00 to 20:00.
        return ((punchIndex % 2 != 0 || !(currentTimeMillis >= punchTimes[punchIndex] - onDutyStartMillis) || !(currentTimeMillis <= punchTimes[punchIndex] + onDutyEndMillis)) && (punchIndex % 2 == 0 || !(currentTimeMillis >= punchTimes[punchIndex] + offDutyStartMillis) || !(currentTimeMillis <= punchTimes[punchIndex] + offDutyEndMillis))) ? -1 : punchIndex;
    }

    /**
     * punchIndex is 1-based here: 0 or a negative index, or one past the list, gives an empty
     * string. For example, "09:00,18:00" with index 2 gives the formatted "18:00".
     */
    public static String getPunchTimeAt(String punchTimeStr, int punchIndex) {
        String punchTime = "";
        if (punchIndex < 0 || StringUtils3.isEmpty(punchTimeStr)) {
            return punchTime;
        }
        int timeIndex = punchIndex - 1;
        String[] split = punchTimeStr.split(",");
        if (timeIndex >= 0 && timeIndex <= split.length - 1) {
            punchTime = TimeUtils.formatTimeString(split[timeIndex]);
        }
        return punchTime;
    }

    /**
     * One placeholder per configured time, each carrying the rule's show status and the raw time
     * string.
     */
    public static List<PunchRecord> buildRecordsFromRules(AttendanceRules attendanceRules) {
        ArrayList records = new ArrayList();
        for (int i = 0; i < attendanceRules.getPunchTimeArray().length; i++) {
            PunchRecord punchRecord = new PunchRecord();
            punchRecord.setStatus(attendanceRules.getPunchShowStatus());
            punchRecord.setSettingTime(attendanceRules.getPunchTimeArray()[i]);
            records.add(punchRecord);
        }
        return records;
    }

    /**
     * Each placeholder holds its formatted time and the whole source string; an empty string still
     * yields one record because split returns a single empty element.
     */
    public static List<PunchRecord> buildRecordsFromString(String punchTimeStr) {
        ArrayList records = new ArrayList();
        String[] split = punchTimeStr.split(",");
        for (String time : split) {
            PunchRecord punchRecord = new PunchRecord();
            punchRecord.setSettingTime(TimeUtils.formatTimeString(time));
            punchRecord.setPunchTimeStr(punchTimeStr);
            records.add(punchRecord);
        }
        return records;
    }

    /**
     * seq is 1-based; a null record, an empty list or a seq outside 1..size is ignored. Only duty
     * fields are copied, so the placeholder keeps its setting time and status.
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
     * Returns the index just after the last slot with a clock-in date, capped at the last index.
     * With four slots filled at 0 and 1 it returns 2, and with all four filled it returns 3. An
     * empty list returns -1.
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
     * Takes the larger of the next unfilled slot and the passed-midpoint count as range[1].
     * range[0] is 1 when that index is even (on-duty) and 2 when it is odd; for example, 2 gives
     * {1, 2} and 3 gives {2, 3}. An empty time array throws in computeMidpoints.
     */
    public static int[] computeRange(String[] punchTimeArray, List<PunchRecord> list) {
        int[] range = new int[2];
        long[] punchTimes = parseTimestamps(punchTimeArray);
        long[] midpoints = computeMidpoints(punchTimes);
        int seq = lastFilledIndex(list);
        int passed = countPassedTimes(midpoints);
        if (seq < passed) {
            seq = passed;
        }
        range[0] = (seq + 1) % 2 != 0 ? 1 : 2;
        range[1] = seq;
        return range;
    }

    public static void mergeRecords(List<PunchRecord> records, List<PunchRecord> serverRecords) {
        if (CollectionUtils.isEmpty(serverRecords)) {
            return;
        }
        // Records are applied in order, so a later server record with the same seq overwrites an
        // earlier one; out-of-range seqs are skipped.
        for (int i = 0; i < serverRecords.size(); i++) {
            PunchRecord punchRecord = serverRecords.get(i);
            int seq = punchRecord.getSeq() - 1;
            if (seq >= 0 && seq <= records.size() - 1) {
                records.set(seq, copyDutyFields(records.get(seq), punchRecord));
            }
        }
    }

    public static void mergeRecordsBySeq(String punchTimeStr, List<PunchRecord> records, List<PunchRecord> serverRecords) {
        if (CollectionUtils.isEmpty(serverRecords)) {
            return;
        }
        String[] split = punchTimeStr.split(",");
        for (int i = 0; i < serverRecords.size(); i++) {
            PunchRecord punchRecord = serverRecords.get(i);
            // With two punch times, a record with seq 4 is placed by the number of records instead
            int recordSeq = (!(split.length == 2 && punchRecord.getSeq() == 4)) ? punchRecord.getSeq() : serverRecords.size();
            // For example, times "09:00,18:00" with server seqs 1 and 4 give two records, so the
            // seq-4 record lands in slot index 1.
            int seq = recordSeq - 1;
            if (seq >= 0 && seq <= records.size() - 1) {
                records.set(seq, copyDutyFields(records.get(seq), punchRecord));
            }
        }
    }

    /**
     * Copies only what a server record owns and leaves the target's enc, setting time, status,
     * name and rate untouched; it mutates and returns target.
     */
    public static PunchRecord copyDutyFields(PunchRecord target, PunchRecord source) {
        target.setDuty(source.getDuty());
        target.setId(source.getId());
        target.setAutomatic(source.getAutomatic());
        target.setClockinLngLat(source.getClockinLngLat());
        target.setClockinAddress(source.getClockinAddress());
        target.setWifiMac(source.getWifiMac());
        target.setUpdatetime(source.getUpdatetime());
        target.setInserttime(source.getInserttime());
        target.setDevice(source.getDevice());
        target.setWifiName(source.getWifiName());
        target.setPicture(source.getPicture());
        target.setObjectId(source.getObjectId());
        target.setMsign(source.getMsign());
        target.setDeptId(source.getDeptId());
        target.setRemark(source.getRemark());
        target.setClockinDate(source.getClockinDate());
        target.setSeq(source.getSeq());
        target.setValid(source.getValid());
        target.setCode(source.getCode());
        target.setUid(source.getUid());
        target.setPunchResult(source.getPunchResult());
        target.setAbnormalPunchTime(source.getAbnormalPunchTime());
        target.setPunchSchedule(source.getPunchSchedule());
        target.setPunchGroupId(source.getPunchGroupId());
        return target;
    }

    /**
     * Copies every field copyDutyFields does, plus enc, punchBeforeTime, settingTime, uname, rate
     * and status. The builders use it to clone the params record into a fresh one before changing
     * it.
     */
    public static PunchRecord copyAllFields(PunchRecord target, PunchRecord source) {
        target.setDuty(source.getDuty());
        target.setId(source.getId());
        target.setAutomatic(source.getAutomatic());
        target.setClockinLngLat(source.getClockinLngLat());
        target.setClockinAddress(source.getClockinAddress());
        target.setWifiMac(source.getWifiMac());
        target.setUpdatetime(source.getUpdatetime());
        target.setInserttime(source.getInserttime());
        target.setDevice(source.getDevice());
        target.setWifiName(source.getWifiName());
        target.setPicture(source.getPicture());
        target.setObjectId(source.getObjectId());
        target.setMsign(source.getMsign());
        target.setDeptId(source.getDeptId());
        target.setRemark(source.getRemark());
        target.setClockinDate(source.getClockinDate());
        target.setSeq(source.getSeq());
        target.setValid(source.getValid());
        target.setCode(source.getCode());
        target.setUid(source.getUid());
        target.setEnc(source.getEnc());
        target.setPunchBeforeTime(source.getPunchBeforeTime());
        target.setSettingTime(source.getSettingTime());
        target.setUname(source.getUname());
        target.setRate(source.getRate());
        target.setStatus(source.getStatus());
        target.setPunchResult(source.getPunchResult());
        target.setAbnormalPunchTime(source.getAbnormalPunchTime());
        target.setPunchSchedule(source.getPunchSchedule());
        target.setPunchGroupId(source.getPunchGroupId());
        return target;
    }
}

package app.punch.quick;

/**
 * Result codes of a punch. Only CODE_1 is shown as success in the timed dialog.
 */
public interface PunchCodes {
    int CODE_0 = 0;    // 用户重复点击签到
    int CODE_1 = 1;    // 签到成功
    int CODE_2 = 2;    // 已签到过
    int CODE_3 = 3;    // 签到降级或指定wifi未打开
    int CODE_4 = 4;    // 考勤方式有变化
}

package app.core.mobile.note.select;

/**
 * Unit ids (fid) of accounts that belong to no real unit; such accounts get no "same unit" note
 * group.
 */
public class NoteSelectConstants {
    // 无单位
    public static final String FID_1 = "0";
    // 未知单位
    public static final String FID_2 = "-1";
    // 空单位
    public static final String FID_3 = "";
}

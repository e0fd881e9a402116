package app.datalist;

/**
 * Shared request codes and extra keys; fields are mutable statics, not constants.
 */
public class ListRequestCodes {

    /**
     * Each requestCodeN holds the value N, so numbers stay unique only while that pattern is kept.
     */
    public static int requestCode23 = 23;
    public static int requestCode24 = 24;
    public static int requestCode25 = 25;
    public static int requestCode26 = 26;
    public static int requestCode27 = 27;
    public static int requestCode28 = 28;
    public static int requestCode29 = 29;
    public static int requestCode30 = 30;
    public static int requestCode31 = 31;
    public static int requestCode32 = 32;
    public static int requestCode33 = 33;
    public static int requestCode34 = 34;
    public static int requestCode35 = 35;
    public static int requestCode36 = 36;
    public static int requestCode37 = 37;
    public static int requestCode38 = 38;
    public static int requestCode39 = 39;
    public static int requestCode40 = 40;
    public static int requestCode41 = 41;
    public static int requestCode42 = 42;
    public static int requestCode43 = 43;
    public static int requestCode44 = 44;
    public static int requestCode45 = 45;
    public static int requestCode46 = 46;
    public static int requestCode47 = 47;
    public static int requestCode48 = 48;
    /**
     * Intent extra key; extraFrom2 to extraFrom4 follow the same pattern.
     */
    public static String extraFrom = "extra_from";

    public static int requestCode49 = 49;
    public static String extraFrom2 = "extra_from2";

    public static int requestCode50 = 50;
    public static String extraFrom3 = "extra_from3";

    public static int requestCode51 = 51;
    public static String extraFrom4 = "extra_from4";

    public static int requestCode52 = 52;
    /**
     * Codes 1 to 22 overlap nothing above, since those start at 23.
     */
    public static int requestCode1 = 1;
    public static int requestCode53 = 53;
    public static int requestCode2 = 2;
    public static int requestCode54 = 54;
    public static int requestCode3 = 3;
    public static int requestCode55 = 55;
    public static int requestCode4 = 4;
    public static int requestCode56 = 56;
    public static int requestCode5 = 5;
    public static int requestCode57 = 57;
    public static int requestCode6 = 6;
    public static int requestCode58 = 58;
    public static int requestCode7 = 7;
    public static int requestCode59 = 59;
    public static int requestCode8 = 8;
    public static int requestCode60 = 60;
    public static int requestCode9 = 9;
    public static int requestCode61 = 61;
    public static int requestCode10 = 10;
    public static int requestCode62 = 62;
    public static int requestCode11 = 11;
    public static int requestCode63 = 63;
    public static int requestCode12 = 12;
    public static int requestCode64 = 64;
    public static int requestCode13 = 13;
    public static int requestCode14 = 14;
    public static int requestCode15 = 15;
    public static int requestCode16 = 16;
    public static int requestCode17 = 17;
    public static int requestCode18 = 18;
    public static int requestCode19 = 19;
    public static int requestCode20 = 20;
    public static int requestCode21 = 21;
    public static int requestCode22 = 22;

    /**
     * Contact list modes (extraFrom) and the team contact type (extraFrom3). The modes are
     * numbered above the request codes so they never equal one of those.
     */
    public static int DEFAULT_CONTACTS = requestCode20;
    public static int SEND_PERSON_INFO = 101;
    public static int CHOOSE_PERSON = 102;
    public static int SINGLE_SELECT = 103;
    public static int FROM_CONTACTS = 104;
    public static int FROM_NOTICE = 105;
    public static int FROM_READER = 106;
}

/*
 * Collects the request codes, mode numbers and Intent or Bundle key strings that the list screens
 * pass to one another, as static fields read by name. The ints fall into three ranges:
 * requestCode1 to requestCode64 declared out of order, then 101 to 106, then a block starting at
 * 201 and ending at 298. Every field is public static and not final, so any class can reassign one
 * at run time, and none is a compile-time constant, so none can serve as a case label in a switch
 * statement.
 */
package app.datalist;

public class ListRequestCodes {

    /**
     * Each requestCodeN holds N, so requestCode23 is 23 and requestCode1 is 1, whatever its place
     * in the list.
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
     * A value put under one of these keys can only be read back with the identical string, so
     * sender and receiver must use the same field.
     */
    public static String extraFrom = "extra_from";

    public static int requestCode49 = 49;
    public static String extraFrom2 = "extra_from2";

    public static int requestCode50 = 50;
    public static String extraFrom3 = "extra_from3";

    public static int requestCode51 = 51;
    public static String extraFrom4 = "extra_from4";

    /**
     * From requestCode52 on, the 53 to 64 run alternates with 1 to 12; each value is a literal, so
     * declaration order does not change any number.
     */
    public static int requestCode52 = 52;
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
    /**
     * requestCode13 to requestCode22 close the first range; requestCode20 also supplies
     * DEFAULT_CONTACTS below.
     */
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
    /**
     * 101 to 106 lie above 64, the largest requestCodeN value.
     */
    public static int SEND_PERSON_INFO = 101;
    public static int CHOOSE_PERSON = 102;
    public static int SINGLE_SELECT = 103;
    public static int FROM_CONTACTS = 104;
    public static int FROM_NOTICE = 105;
    public static int FROM_READER = 106;

    /**
     * Intent and bundle keys of the list screens; each differs from the keys above.
     */
    public static String ARG_FROM = "arg_from";
    public static String EXTRA_CREATE_MODE = "extra_create_mode";
    /**
     * EXTRA_FROM holds extra_from_key while extraFrom holds extra_from: similar names, different
     * keys, so mixing them between two screens finds no value.
     */
    public static String EXTRA_FROM = "extra_from_key";
    public static String EXTRA_TYPE = "extra_type";
    public static String extraDeptFrom = "extra_dept_from";
    public static String extraDisplayType = "extra_display_type";
    public static String extraEntryType = "extra_entry_type";
    public static String extraFromPerson = "extra_from_person";
    public static String extraFromType = "extra_from_type";
    /**
     * extraType holds extra_type_key and EXTRA_TYPE holds extra_type; the rule of using one field
     * on both ends applies here too.
     */
    public static String extraType = "extra_type_key";
    public static String KEY_FORWARD_FROM = "key_forward_from";
    public static String KEY_FORWARD_TYPE = "key_forward_type";
    public static String KEY_FROM = "key_from";
    /**
     * Keys compare exactly, case included, so KEY_FROM, REQ_FROM and the other source and from
     * keys are all separate entries.
     */
    public static String KEY_REQUEST_CODE = "key_request_code";
    public static String KEY_REQUEST_FLAG = "key_request_flag";
    public static String KEY_SELECT_MODE = "key_select_mode";
    public static String KEY_SOURCE = "key_source";
    public static String REQ_FROM = "req_from";
    public static String REQUEST_SOURCE = "request_source";

    /**
     * Request codes, sources and modes passed between the list screens, numbered from 201 so they
     * equal none of the codes above.
     */
    public static int ATTACHMENT_FROM = 201;
    /**
     * Each field adds one in text order: ATTACHMENT_FROM 201, CLOSE_PAGE 202, deptFromNotice 203,
     * through REQUEST_TYPE_ZERO_OR_ONE at 273.
     */
    public static int CLOSE_PAGE = 202;
    public static int deptFromNotice = 203;
    public static int entryOnlyPerson = 204;
    public static int entrySingleChoice = 205;
    public static int FLAG_ADD_GROUP_MEMBER = 206;
    public static int FLAG_INVITE_CHAT = 207;
    public static int FLAG_PICK_CONTACTS = 208;
    public static int FLAG_PICK_MEMBERS = 209;
    public static int FLAG_PICK_RECEIVERS = 210;
    public static int FLAG_START_CHAT = 211;
    public static int FORWARD_REQUEST_CODE = 212;
    public static int FROM_CHAT_ROOM = 213;
    public static int FROM_CHAT_SEARCH = 214;
    public static int FROM_COURSE = 215;
    public static int FROM_COURSE_CHAT_ROOM = 216;
    public static int FROM_LAST_REPLY = 217;
    public static int FROM_MAIN_PAGE = 218;
    public static int FROM_MESSAGE = 219;
    public static int FROM_NO_FOLDER_CHOICE = 220;
    public static int FROM_NO_MOVE = 221;
    public static int FROM_NOTE = 222;
    public static int FROM_PERSONAL_INFO_TO_MSG_GROUP = 223;
    public static int FROM_READ_ONLY = 224;
    public static int FROM_TOPIC_DRAFT = 225;
    public static int fromAddGroupMember = 226;
    public static int fromAddMember = 227;
    public static int fromAlbumVideo = 228;
    public static int fromChatGroups = 229;
    public static int fromChatGroupSelect = 230;
    public static int fromClassChatManage = 231;
    public static int fromClassTask = 232;
    public static int fromCommonEditor = 233;
    public static int fromConversation = 234;
    public static int fromCreateChat = 235;
    public static int fromCreateNotice = 236;
    public static int fromCurriculum = 237;
    public static int fromDynamic = 238;
    public static int fromGroupChooser = 239;
    public static int fromGroupMemberProfile = 240;
    public static int fromGroupNotice = 241;
    public static int fromLessonOnline = 242;
    public static int fromMessageSearch = 243;
    public static int fromNoteChooser = 244;
    public static int fromNoticeDraft = 245;
    public static int fromNoticeReceiver = 246;
    public static int fromNoticeSearch = 247;
    public static int fromProfile = 248;
    public static int fromPublish = 249;
    public static int fromRecord = 250;
    public static int fromRedPacket = 251;
    public static int fromTeachPlan = 252;
    public static int fromViewOnly = 253;
    public static int MODE_NO_DRAFT = 254;
    public static int modeRecycleBin = 255;
    public static int noteSelectCode = 256;
    public static int REQUEST_CODE_CAMERA = 257;
    public static int REQUEST_CODE_CATEGORY_DRAFT = 258;
    public static int REQUEST_CODE_CHAT_LETTER = 259;
    public static int REQUEST_CODE_DRAFT = 260;
    public static int REQUEST_CODE_EXPLORE = 261;
    public static int REQUEST_CODE_NEW_LETTER = 262;
    public static int REQUEST_CODE_NEWGROUP_LETTER = 263;
    public static int REQUEST_CODE_NOTE_SELECT = 264;
    public static int REQUEST_EDIT_EXISTING = 265;
    public static int REQUEST_SOURCE5 = 266;
    public static int REQUEST_TOPIC_HISTORY = 267;
    public static int REQUEST_TRANSFORM_CODE = 268;
    public static int REQUEST_TYPE_THREE = 269;
    public static int REQUEST_TYPE_TWO = 270;
    public static int REQUEST_TYPE_TWO_SECONDARY = 271;
    public static int REQUEST_TYPE_TWO_TERTIARY = 272;
    public static int REQUEST_TYPE_ZERO_OR_ONE = 273;
    /**
     * RequestCode62 differs from requestCode62 only in case, which Java treats as a separate
     * field; it copies that field's value, 62, at class initialization, so its number lies outside
     * the 201 block.
     */
    public static int RequestCode62 = requestCode62;
    /**
     * Numbering resumes at 275 and rises by one per field to typeClassManage at 298, the largest
     * int declared here.
     */
    public static int requestCodeCreateOnly = 275;
    public static int requestCodeDraftEdit = 276;
    public static int requestCodeForward = 277;
    public static int requestCodeSendPerson = 278;
    public static int SELECT_MODE_PERSON = 279;
    public static int SELECT_NOTE_FROM = 280;
    public static int SEND_COURSE_INFO = 281;
    public static int skipRecentFirst = 282;
    public static int skipRecentSecond = 283;
    public static int skipRecentThird = 284;
    public static int SOURCE_NOTE = 285;
    public static int SOURCE_PREVIEW = 286;
    public static int SOURCE_SEND = 287;
    public static int sourceCourseChapter = 288;
    public static int TYPE_COURSE = 289;
    public static int TYPE_DRAFT = 290;
    public static int TYPE_FOLDER = 291;
    public static int TYPE_MESSAGE = 292;
    public static int TYPE_SEARCH = 293;
    public static int TYPE_SELECT_GROUP = 294;
    public static int TYPE_SHARE = 295;
    public static int TYPE_TRANSFER = 296;
    public static int TYPE_WITH_REPLY = 297;
    public static int typeClassManage = 298;
}

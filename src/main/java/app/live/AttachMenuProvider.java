/*
 * Turns a list of numeric attachment ids into the menu entries shown for attaching content, each
 * entry pairing a string resource with a drawable resource. The public id constants at the top are
 * the values callers put in the array passed to buildAttachItems. That method walks the array in
 * order and appends one entry per recognised id. Ids marked reserved, and any number with no
 * branch, add nothing. A null or empty array yields a fixed default menu instead. The shared
 * instance from getInstance has no fields of its own, so every call builds a fresh list.
 */
package app.live;

import com.elnoren.libhtmleditor.R;

import app.chat.message.OperationItem;
import app.window.controller.ServiceHub;

import java.util.ArrayList;
import java.util.List;

public class AttachMenuProvider {

    /**
     * Id values that buildAttachItems compares with the caller's array; each declared number is
     * distinct, so an id can match at most one branch of the chain there.
     */
    public static int ATTACH_PICTURE = 0;
    public static int ATTACH_TAKE_PHOTO = 1;
    /**
     * Reserved ids such as this one have a branch in buildAttachItems that adds nothing; 51 and 53
     * have no branch at all and are skipped the same way, by falling off the end of the chain.
     */
    public static int ATTACH_RESERVED_2 = 2;              // 保留2
    public static int ATTACH_NOTE = 3;
    public static int ATTACH_MY = 4;
    public static int ATTACH_DISCUSS_MISSION = 5;
    public static int ATTACH_VOTE = 6;
    public static int ATTACH_VOTE_QUESTION = 7;
    public static int ATTACH_QA = 8;
    public static int ATTACH_LIVE = 9;
    public static int ATTACH_SIGN_IN = 10;
    public static int ATTACH_PREEMPTIVE_ANSWER = 11;
    public static int ATTACH_SEL_PERSON = 12;
    public static int ATTACH_RESERVED_13 = 13;            // 保留13
    public static int ATTACH_RESERVED_14 = 14;            // 保留14
    public static int ATTACH_GRADE = 15;
    public static int ATTACH_GROUP_LIST = 16;
    public static int ATTACH_RESERVED_17 = 17;              // 保留17
    public static int ATTACH_YUN_PAN = 18;				  // 云盘
    public static int ATTACH_RESERVED_19 = 19;              // 保留19
    public static int ATTACH_RESERVED_20 = 20;              // 保留20
    public static int ATTACH_RESERVED_21 = 21;              // 保留21
    public static int ATTACH_VOICE = 22;
    public static int ATTACH_RESERVED_23 = 23;              // 保留23
    public static int ATTACH_TEST_MISSION = 24;
    public static int ATTACH_EXAMINATION = 25;
    public static int ATTACH_VIDEO = 26;
    public static int ATTACH_RESERVED_27 = 27;              // 保留27
    public static int ATTACH_RESERVED_28 = 28;              // 保留28
    public static int ATTACH_SELECT_CHAPTER = 29;
    public static int ATTACH_RESERVED_30 = 30;              // 保留30
    public static int ATTACH_DATUM = 31;
    public static int ATTACH_RESERVED_32 = 32;              // 保留32
    public static int ATTACH_FILE = 33;
    public static int ATTACH_MISSIONS = 34;					  // 任务活动
    public static int ATTACH_NOTICE = 35;
    public static int ATTACH_RESERVED_36 = 36;              // 保留36
    public static int ATTACH_LINKER = 37;
    public static int ATTACH_RESERVED_38 = 38;              // 保留38
    public static int ATTACH_LOCATION = 39;
    public static int ATTACH_RESERVED_40 = 40;              // 保留40
    public static int ATTACH_RESERVED_41 = 41;              // 保留41
    public static int ATTACH_MICROCOURSE = 42;              //微课
    public static int ATTACH_RESERVED_43 = 43;              // 保留43
    public static int ATTACH_CLASS_TASK_TIMER = 44;
    public static int ATTACH_STUDENT_FEEDBACK = 45;
    public static int ATTACH_VOICE_INPUT = 46;             //语音
    public static int ATTACH_HOMEWORK = 47; //作业
    public static int ATTACH_TEACH_RES_LIB = 48; //素材库
    public static int ATTACH_WHITE_BOARD = 49; //即时白板
    public static int ATTACH_PUNCHCARD = 50; //打卡
    public static int ATTACH_RESERVED_51 = 51;              //预留51
    public static int ATTACH_ALBUM = 52;              //相册
    public static int ATTACH_RESERVED_53 = 53;

    /**
     * Created lazily by the first getInstance call and null until then.
     */
    public static AttachMenuProvider INSTANCE = null;

    /**
     * Returns the shared instance, creating it on first use; later calls return that same object.
     */
    public static AttachMenuProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AttachMenuProvider();
        }
        return INSTANCE;
    }

    /**
     * Builds the attachment menu for the given ids, in the same order as the array. Duplicated ids
     * produce duplicate entries, and unknown, negative or reserved ids are skipped silently. For
     * example {1, 2, 1, 99} gives two take-photo entries: 1 matches ATTACH_TAKE_PHOTO twice, 2 is
     * reserved and 99 matches nothing.
     */
    public List<OperationItem> buildAttachItems(int[] attachs) {
        // A new list is created on each call, so results from earlier calls are never shared or
        // changed.
        List<OperationItem> attachItems = new ArrayList<>();
        // Null and zero-length arrays both go to the default menu in the else branch rather than
        // returning an empty list.
        if (attachs != null && attachs.length > 0) {
            for (int i = 0; i < attachs.length; i++) {
                int attachId = attachs[i];
                // Each id is compared with the constants one by one in this else-if chain; the
                // first equal constant decides the entry, and an id equal to none of them adds
                // nothing.
                if(attachId == ATTACH_PICTURE){
                    // OperationItem takes a string resource id first and a drawable resource id
                    // second; every entry in this method follows that order.
                    attachItems.add(new OperationItem(R.string.attach_picture,R.drawable.image_icon));
                }else if(attachId == ATTACH_TAKE_PHOTO ){
                    attachItems.add(new OperationItem(R.string.attach_take_pic,R.drawable.photograph_icon));
                }else if(attachId == ATTACH_RESERVED_2 ){
                    // 预留
                }else if(attachId == ATTACH_NOTE){
                    // The note entry is added only when this ServiceHub check returns true, the
                    // same condition the default menu applies, so a requested note id can still be
                    // left out.
                    if (ServiceHub.getResourceHelper().getMediaListener()) {
                        attachItems.add(new OperationItem(R.string.attach_note,R.drawable.item_chat_note));
                    }
                }else if(attachId == ATTACH_MY){
                    attachItems.add(new OperationItem(R.string.attach_my,R.drawable.item_chat_my));
                }else if(attachId == ATTACH_DISCUSS_MISSION){
                    attachItems.add(new OperationItem(R.string.attach_discuss_mission,R.drawable.item_chat_topic));
                }else if(attachId == ATTACH_VOTE ){
                    attachItems.add(new OperationItem(R.string.attach_vote,R.drawable.item_chat_vote));
                }else if(attachId == ATTACH_VOTE_QUESTION ){
                    // Vote-question reuses the QA icon; only the string resource tells the two
                    // entries apart.
                    attachItems.add(new OperationItem(R.string.attach_vote_question,R.drawable.item_chat_qa));
                }else if(attachId == ATTACH_QA){
                    attachItems.add(new OperationItem(R.string.attach_qa,R.drawable.item_chat_qa));
                }else if(attachId == ATTACH_LIVE){
                    attachItems.add(new OperationItem(R.string.attach_live,R.drawable.item_chat_live));
                }else if(attachId == ATTACH_SIGN_IN){
                    attachItems.add(new OperationItem(R.string.attach_sign_in,R.drawable.item_chat_sign_in));
                }else if(attachId == ATTACH_PREEMPTIVE_ANSWER){
                    attachItems.add(new OperationItem(R.string.attach_preemptive_answer,R.drawable.item_chat_preemptive_answer));
                }else if(attachId == ATTACH_SEL_PERSON){
                    attachItems.add(new OperationItem(R.string.attach_sel_person,R.drawable.item_chat_sel_person));
                }else if(attachId == ATTACH_RESERVED_13 ){
                    // 预留
                }else if(attachId == ATTACH_RESERVED_14 ){
                    // 预留
                }else if(attachId == ATTACH_GRADE){
                    attachItems.add(new OperationItem(R.string.attach_grade,R.drawable.item_chat_grade));
                }else if(attachId == ATTACH_GROUP_LIST){
                    attachItems.add(new OperationItem(R.string.attach_grouplist,R.drawable.item_mission_group));
                }else if(attachId == ATTACH_RESERVED_17 ){
                    // 预留
                }else if(attachId == ATTACH_YUN_PAN ){
                    // The cloud-drive entry also appears fifth in the default menu below.
                    attachItems.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
                }else if(attachId == ATTACH_RESERVED_19 ){
                    // 预留
                }else if(attachId == ATTACH_RESERVED_20){
                    // 预留
                }else if(attachId == ATTACH_RESERVED_21 ){
                    // 预留
                }else if(attachId == ATTACH_VOICE ){
                    attachItems.add(new OperationItem(R.string.attach_voice,R.drawable.item_voice));
                }else if(attachId == ATTACH_RESERVED_23 ){
                    // 预留
                }else if(attachId == ATTACH_TEST_MISSION){
                    attachItems.add(new OperationItem(R.string.attach_test_mission,R.drawable.item_chat_test_mission));
                }else if(attachId == ATTACH_EXAMINATION ){
                    // Examination shares the test-mission icon, so it differs from
                    // ATTACH_TEST_MISSION only by its label.
                    attachItems.add(new OperationItem(R.string.attach_examination,R.drawable.item_chat_test_mission));
                }else if(attachId == ATTACH_VIDEO ){
                    attachItems.add(new OperationItem(R.string.attach_video,R.drawable.item_chat_video));
                }else if(attachId == ATTACH_RESERVED_27 ){
                    // 预留
                }else if(attachId == ATTACH_RESERVED_28 ){
                    // 预留
                }else if(attachId == ATTACH_SELECT_CHAPTER ){
                    attachItems.add(new OperationItem(R.string.attach_select_chapter,R.drawable.item_chat_knowledge));
                }else if(attachId == ATTACH_RESERVED_30 ){
                    // 预留
                }else if(attachId == ATTACH_DATUM ){
                    attachItems.add(new OperationItem(R.string.attach_datum,R.drawable.item_chat_datum));
                }else if(attachId == ATTACH_RESERVED_32 ){
                    // 预留
                }else if(attachId == ATTACH_FILE ){
                    attachItems.add(new OperationItem(R.string.attach_file,R.drawable.item_att_file));
                }else if(attachId == ATTACH_MISSIONS ){
                    attachItems.add(new OperationItem(R.string.attach_missions,R.drawable.item_mission_activies));
                }else if(attachId == ATTACH_NOTICE ){
                    attachItems.add(new OperationItem(R.string.attach_notice,R.drawable.item_notice));
                }else if(attachId == ATTACH_RESERVED_36 ){
                    // 预留
                }else if(attachId == ATTACH_LINKER ){
                    attachItems.add(new OperationItem(R.string.attach_linker,R.drawable.item_chat_linkers));
                }else if(attachId == ATTACH_RESERVED_38 ){
                    // 预留
                }else if(attachId == ATTACH_PUNCHCARD ){
                    // Punch card is tested here, out of numeric order, which changes nothing
                    // because each id matches only one constant.
                    attachItems.add(new OperationItem(R.string.attach_punchcard,R.drawable.item_topic_punchcard));
                }else if(attachId == ATTACH_LOCATION ){
                    attachItems.add(new OperationItem(R.string.attach_location,R.drawable.item_chat_location));
                }else if(attachId == ATTACH_RESERVED_40 || attachId == ATTACH_RESERVED_41 ){
                    // 预留
                }else if(attachId == ATTACH_MICROCOURSE ){
                    attachItems.add(new OperationItem(R.string.attach_microcourse,R.drawable.item_chat_weike));
                }else if(attachId == ATTACH_RESERVED_43 ){
                    // 预留
                }else if(attachId == ATTACH_CLASS_TASK_TIMER ){
                    attachItems.add(new OperationItem(R.string.att_class_task_timer,R.drawable.ic_att_task_timer));
                }else if(attachId == ATTACH_STUDENT_FEEDBACK ){
                    attachItems.add(new OperationItem(R.string.attach_student_feed_back,R.drawable.item_student_feed_back));
                }else if(attachId == ATTACH_VOICE_INPUT ){
                    attachItems.add(new OperationItem(R.string.attach_voice_input,R.drawable.icon_voice_input));
                }else if(attachId == ATTACH_HOMEWORK ){
                    attachItems.add(new OperationItem(R.string.attach_homework,R.drawable.item_att_homework));
                }else if(attachId == ATTACH_TEACH_RES_LIB ){
                    attachItems.add(new OperationItem(R.string.course_teach_res_lib,R.drawable.item_att_teach_res_lib));
                }else if(attachId == ATTACH_WHITE_BOARD){
                    attachItems.add(new OperationItem(R.string.attach_white_board,R.drawable.item_att_whiteboard));
                }else if(attachId == ATTACH_ALBUM){
                    // Album reuses the picture icon but with the album label; the default menu
                    // below also starts with this album entry, not the ATTACH_PICTURE one.
                    attachItems.add(new OperationItem(R.string.attach_aubum,R.drawable.image_icon));
                }
            }
        } else {
            // Default menu for a null or empty array: thirteen fixed entries, or fourteen when the
            // note check below passes, always in this order.
            attachItems.add(new OperationItem(R.string.attach_aubum,R.drawable.image_icon));
            attachItems.add(new OperationItem(R.string.attach_take_pic,R.drawable.photograph_icon));
            attachItems.add(new OperationItem(R.string.attach_voice,R.drawable.item_voice));
            attachItems.add(new OperationItem(R.string.attach_video,R.drawable.item_chat_video));
            attachItems.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));

            attachItems.add(new OperationItem(R.string.attach_file, R.drawable.item_att_file));
            attachItems.add(new OperationItem(R.string.attach_qa, R.drawable.item_chat_qa));
            attachItems.add(new OperationItem(R.string.attach_my, R.drawable.item_chat_my));
            if (ServiceHub.getResourceHelper().getMediaListener()) {
                attachItems.add(new OperationItem(R.string.attach_note, R.drawable.item_chat_note));
            }
            // The default entries continue here after the optional note, so a note entry, when
            // present, sits between the my and group-list entries.
            attachItems.add(new OperationItem(R.string.attach_grouplist,R.drawable.item_mission_group));
            attachItems.add(new OperationItem(R.string.attach_live, R.drawable.item_chat_live));
            attachItems.add(new OperationItem(R.string.attach_location, R.drawable.item_chat_location));
            attachItems.add(new OperationItem(R.string.attach_linker, R.drawable.item_chat_linkers));
            attachItems.add(new OperationItem(R.string.attach_grade,R.drawable.item_chat_grade));

        }

        // The result is empty only when every id in a non-empty array was reserved or
        // unrecognised; the default branch never returns an empty list.
        return attachItems;
    }


}

package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Course permission flags passed between components as a Parcelable. The field order in the Parcel
 * constructor must match writeToParcel exactly.
 */
public class CourseAuthority implements Parcelable {
    /**
     * These fields default to 0 when created with the no-arg constructor.
     */
    public int paperlibrary;

    public int activity;

    public int examine;

    public int courseData;

    public int qbank;

    public int piyueexam;

    public int fetchQbankQuestion;

    public int piyuework;

    public int clazzManage;

    public int editchapter;

    public int editCoursedata;

    public int editwork;

    public int editExamRelation;

    public int teamteacherManage;

    public int notice;

    public int scoreWeightManage;

    public int downloadCoursedata;

    public int homework;

    public int editQbankQuestion;

    public int editWorkRelation;

    public int coursereuse;

    public int worklibrary;

    public int editexam;

    public int courseManage;

    public int courseset;

    public int information;

    public int allowedUsePpt;

    public int statistics;

    public int discuss;

    public int allowedExportQuestion;

    public int courseware;

    /**
     * The phone* fields default to 1 only for the no-arg constructor. Unparceling always
     * overwrites them with the written values.
     */
    public int phoneWork = 1;

    public int phoneChapter = 1;

    public int phoneMore = 1;

    public int phoneTask = 1;

    public int phoneExam = 1;

    public int phoneWrongQuestion = 1;

    public int phoneCourseData = 1;

    public int phoneDiscuss = 1;

    public int phoneLearningRecord = 1;
    public int phoneDefaultNavigationMode = 1;
    /**
     * Placed last in the parcel. Any new field needs to be added at the same position in both the
     * read and the write sequence.
     */
    public int expandreadstate = 0;
    public int isthirdaq = 0;

    /**
     * Instantiates a new course authority.
     */
    public CourseAuthority() {
    }

    /**
     * Instantiates a new course authority.
     */
    public CourseAuthority(Parcel in) {
        paperlibrary = in.readInt();
        activity = in.readInt();
        examine = in.readInt();
        courseData = in.readInt();
        qbank = in.readInt();
        piyueexam = in.readInt();
        fetchQbankQuestion = in.readInt();
        piyuework = in.readInt();

        clazzManage = in.readInt();
        editchapter = in.readInt();
        editCoursedata = in.readInt();
        editwork = in.readInt();
        editExamRelation = in.readInt();
        teamteacherManage = in.readInt();
        notice = in.readInt();
        scoreWeightManage = in.readInt();
        downloadCoursedata = in.readInt();
        homework = in.readInt();
        editQbankQuestion = in.readInt();
        editWorkRelation = in.readInt();
        coursereuse = in.readInt();
        worklibrary = in.readInt();
        editexam = in.readInt();
        courseManage = in.readInt();
        courseset = in.readInt();
        information = in.readInt();
        allowedUsePpt = in.readInt();
        statistics = in.readInt();
        discuss = in.readInt();
        allowedExportQuestion = in.readInt();
        courseware = in.readInt();

        phoneWork = in.readInt();
        phoneChapter = in.readInt();
        phoneMore = in.readInt();
        phoneTask = in.readInt();
        phoneExam = in.readInt();
        phoneWrongQuestion = in.readInt();
        phoneCourseData = in.readInt();
        phoneDiscuss = in.readInt();
        phoneLearningRecord = in.readInt();
        phoneDefaultNavigationMode = in.readInt();
        expandreadstate = in.readInt();
        isthirdaq = in.readInt();
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // Returns 0 because only plain ints are written and no file descriptors.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paperlibrary);
        dest.writeInt(activity);
        dest.writeInt(examine);
        dest.writeInt(courseData);
        dest.writeInt(qbank);
        dest.writeInt(piyueexam);
        dest.writeInt(fetchQbankQuestion);
        dest.writeInt(piyuework);

        dest.writeInt(clazzManage);
        dest.writeInt(editchapter);
        dest.writeInt(editCoursedata);
        dest.writeInt(editwork);
        dest.writeInt(editExamRelation);
        dest.writeInt(teamteacherManage);
        dest.writeInt(notice);
        dest.writeInt(scoreWeightManage);
        dest.writeInt(downloadCoursedata);
        dest.writeInt(homework);
        dest.writeInt(editQbankQuestion);
        dest.writeInt(editWorkRelation);
        dest.writeInt(coursereuse);
        dest.writeInt(worklibrary);
        dest.writeInt(editexam);
        dest.writeInt(courseManage);
        dest.writeInt(courseset);
        dest.writeInt(information);
        dest.writeInt(allowedUsePpt);
        dest.writeInt(statistics);
        dest.writeInt(discuss);
        dest.writeInt(allowedExportQuestion);
        dest.writeInt(courseware);

        dest.writeInt(phoneWork);
        dest.writeInt(phoneChapter);
        dest.writeInt(phoneMore);
        dest.writeInt(phoneTask);
        dest.writeInt(phoneExam);
        dest.writeInt(phoneWrongQuestion);
        dest.writeInt(phoneCourseData);
        dest.writeInt(phoneDiscuss);
        dest.writeInt(phoneLearningRecord);
        dest.writeInt(phoneDefaultNavigationMode);
        dest.writeInt(expandreadstate);
        dest.writeInt(isthirdaq);
    }

    /** The Constant CREATOR. */
    public static final Parcelable.Creator<CourseAuthority> CREATOR = new Parcelable.Creator<CourseAuthority>() {
        @Override
        public CourseAuthority createFromParcel(Parcel in) {
            return new CourseAuthority(in);
        }

        @Override
        public CourseAuthority[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the framework expects.
            return new CourseAuthority[size];
        }
    };

    /**
     * Gets the paperlibrary.
     *
     * @return the paperlibrary
     */
    public int getPaperlibrary() {
        return paperlibrary;
    }

    /**
     * Sets the paperlibrary.
     *
     * @param paperlibrary the new paperlibrary
     */
    public void setPaperlibrary(int paperlibrary) {
        this.paperlibrary = paperlibrary;
    }

    /**
     * Gets the activity.
     *
     * @return the activity
     */
    public int getActivity() {
        return activity;
    }

    /**
     * Sets the activity.
     *
     * @param activity the new activity
     */
    public void setActivity(int activity) {
        this.activity = activity;
    }

    /**
     * Gets the examine.
     *
     * @return the examine
     */
    public int getExamine() {
        return examine;
    }

    /**
     * Sets the examine.
     *
     * @param examine the new examine
     */
    public void setExamine(int examine) {
        this.examine = examine;
    }

    /**
     * Gets the course data.
     *
     * @return the course data
     */
    public int getCourseData() {
        return courseData;
    }

    /**
     * Sets the course data.
     *
     * @param courseData the new course data
     */
    public void setCourseData(int courseData) {
        this.courseData = courseData;
    }

    /**
     * Gets the qbank.
     *
     * @return the qbank
     */
    public int getQbank() {
        return qbank;
    }

    /**
     * Sets the qbank.
     *
     * @param qbank the new qbank
     */
    public void setQbank(int qbank) {
        this.qbank = qbank;
    }

    /**
     * Gets the piyueexam.
     *
     * @return the piyueexam
     */
    public int getPiyueexam() {
        return piyueexam;
    }

    /**
     * Sets the piyueexam.
     *
     * @param piyueexam the new piyueexam
     */
    public void setPiyueexam(int piyueexam) {
        this.piyueexam = piyueexam;
    }

    /**
     * Gets the fetchQbankQuestion.
     *
     * @return the fetchQbankQuestion
     */
    public int getFetchQbankQuestion() {
        return fetchQbankQuestion;
    }

    /**
     * Sets the fetchQbankQuestion.
     *
     * @param fetchQbankQuestion the new fetchQbankQuestion
     */
    public void setFetchQbankQuestion(int fetchQbankQuestion) {
        this.fetchQbankQuestion = fetchQbankQuestion;
    }

    /**
     * Gets the piyuework.
     *
     * @return the piyuework
     */
    public int getPiyuework() {
        return piyuework;
    }

    /**
     * Sets the piyuework.
     *
     * @param piyuework the new piyuework
     */
    public void setPiyuework(int piyuework) {
        this.piyuework = piyuework;
    }

    /**
     * Gets the clazz manage.
     *
     * @return the clazz manage
     */
    public int getClazzManage() {
        return clazzManage;
    }

    /**
     * Sets the clazz manage.
     *
     * @param clazzManage the new clazz manage
     */
    public void setClazzManage(int clazzManage) {
        this.clazzManage = clazzManage;
    }

    /**
     * Gets the editchapter.
     *
     * @return the editchapter
     */
    public int getEditchapter() {
        return editchapter;
    }

    /**
     * Sets the editchapter.
     *
     * @param editchapter the new editchapter
     */
    public void setEditchapter(int editchapter) {
        this.editchapter = editchapter;
    }

    /**
     * Gets the edit course data.
     *
     * @return the edit course data
     */
    public int getEditCoursedata() {
        return editCoursedata;
    }

    /**
     * Sets the edit course data.
     *
     * @param editCoursedata the new edit course data
     */
    public void setEditCoursedata(int editCoursedata) {
        this.editCoursedata = editCoursedata;
    }

    /**
     * Gets the editwork.
     *
     * @return the editwork
     */
    public int getEditwork() {
        return editwork;
    }

    /**
     * Sets the editwork.
     *
     * @param editwork the new editwork
     */
    public void setEditwork(int editwork) {
        this.editwork = editwork;
    }

    /**
     * Gets the edit exam relation.
     *
     * @return the edit exam relation
     */
    public int getEditExamRelation() {
        return editExamRelation;
    }

    /**
     * Sets the edit exam relation.
     *
     * @param editExamRelation the new edit exam relation
     */
    public void setEditExamRelation(int editExamRelation) {
        this.editExamRelation = editExamRelation;
    }

    /**
     * Gets the teamteacher manage.
     *
     * @return the teamteacher manage
     */
    public int getTeamteacherManage() {
        return teamteacherManage;
    }

    /**
     * Sets the teamteacher manage.
     *
     * @param teamteacherManage the new teamteacher manage
     */
    public void setTeamteacherManage(int teamteacherManage) {
        this.teamteacherManage = teamteacherManage;
    }

    /**
     * Gets the notice.
     *
     * @return the notice
     */
    public int getNotice() {
        return notice;
    }

    /**
     * Sets the notice.
     *
     * @param notice the new notice
     */
    public void setNotice(int notice) {
        this.notice = notice;
    }

    /**
     * Gets the score weight manage.
     *
     * @return the score weight manage
     */
    public int getScoreWeightManage() {
        return scoreWeightManage;
    }

    /**
     * Sets the score weight manage.
     *
     * @param scoreWeightManage the new score weight manage
     */
    public void setScoreWeightManage(int scoreWeightManage) {
        this.scoreWeightManage = scoreWeightManage;
    }

    /**
     * Gets the download coursedata.
     *
     * @return the download coursedata
     */
    public int getDownloadCoursedata() {
        return downloadCoursedata;
    }

    /**
     * Sets the download coursedata.
     *
     * @param downloadCoursedata the new download coursedata
     */
    public void setDownloadCoursedata(int downloadCoursedata) {
        this.downloadCoursedata = downloadCoursedata;
    }

    /**
     * Gets the homework.
     *
     * @return the homework
     */
    public int getHomework() {
        return homework;
    }

    /**
     * Sets the homework.
     *
     * @param homework the new homework
     */
    public void setHomework(int homework) {
        this.homework = homework;
    }

    /**
     * Gets the edit qbank question.
     *
     * @return the edit qbank question
     */
    public int getEditQbankQuestion() {
        return editQbankQuestion;
    }

    /**
     * Sets the edit qbank question.
     *
     * @param editQbankQuestion the new edit qbank question
     */
    public void setEditQbankQuestion(int editQbankQuestion) {
        this.editQbankQuestion = editQbankQuestion;
    }

    /**
     * Gets the edit work relation.
     *
     * @return the edit work relation
     */
    public int getEditWorkRelation() {
        return editWorkRelation;
    }

    /**
     * Sets the edit work relation.
     *
     * @param editWorkRelation the new edit work relation
     */
    public void setEditWorkRelation(int editWorkRelation) {
        this.editWorkRelation = editWorkRelation;
    }

    /**
     * Gets the coursereuse.
     *
     * @return the coursereuse
     */
    public int getCoursereuse() {
        return coursereuse;
    }

    /**
     * Sets the coursereuse.
     *
     * @param coursereuse the new coursereuse
     */
    public void setCoursereuse(int coursereuse) {
        this.coursereuse = coursereuse;
    }

    /**
     * Gets the worklibrary.
     *
     * @return the worklibrary
     */
    public int getWorklibrary() {
        return worklibrary;
    }

    /**
     * Sets the worklibrary.
     *
     * @param worklibrary the new worklibrary
     */
    public void setWorklibrary(int worklibrary) {
        this.worklibrary = worklibrary;
    }

    /**
     * Gets the editexam.
     *
     * @return the editexam
     */
    public int getEditexam() {
        return editexam;
    }

    /**
     * Sets the editexam.
     *
     * @param editexam the new editexam
     */
    public void setEditexam(int editexam) {
        this.editexam = editexam;
    }

    /**
     * Gets the course manage.
     *
     * @return the course manage
     */
    public int getCourseManage() {
        return courseManage;
    }

    /**
     * Sets the course manage.
     *
     * @param courseManage the new course manage
     */
    public void setCourseManage(int courseManage) {
        this.courseManage = courseManage;
    }

    /**
     * Gets the courseset.
     *
     * @return the courseset
     */
    public int getCourseset() {
        return courseset;
    }

    /**
     * Sets the courseset.
     *
     * @param courseset the new courseset
     */
    public void setCourseset(int courseset) {
        this.courseset = courseset;
    }

    /**
     * Gets the information.
     *
     * @return the information
     */
    public int getInformation() {
        return information;
    }

    /**
     * Sets the information.
     *
     * @param information the new information
     */
    public void setInformation(int information) {
        this.information = information;
    }

    /**
     * Gets the allowed use ppt.
     *
     * @return the allowed use ppt
     */
    public int getAllowedUsePpt() {
        return allowedUsePpt;
    }

    /**
     * Sets the allowed use ppt.
     *
     * @param allowedUsePpt the new allowed use ppt
     */
    public void setAllowedUsePpt(int allowedUsePpt) {
        this.allowedUsePpt = allowedUsePpt;
    }

    /**
     * Gets the statistics.
     *
     * @return the statistics
     */
    public int getStatistics() {
        return statistics;
    }

    /**
     * Sets the statistics.
     *
     * @param statistics the new statistics
     */
    public void setStatistics(int statistics) {
        this.statistics = statistics;
    }

    /**
     * Gets the discuss.
     *
     * @return the discuss
     */
    public int getDiscuss() {
        return discuss;
    }

    /**
     * Sets the discuss.
     *
     * @param discuss the new discuss
     */
    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    /**
     * Gets the allowed export question.
     *
     * @return the allowed export question
     */
    public int getAllowedExportQuestion() {
        return allowedExportQuestion;
    }

    /**
     * Sets the allowed export question.
     *
     * @param allowedExportQuestion the new allowed export question
     */
    public void setAllowedExportQuestion(int allowedExportQuestion) {
        this.allowedExportQuestion = allowedExportQuestion;
    }

    /**
     * Gets the courseware.
     *
     * @return the courseware
     */
    public int getCourseware() {
        return courseware;
    }

    /**
     * Sets the courseware.
     *
     * @param courseware the new courseware
     */
    public void setCourseware(int courseware) {
        this.courseware = courseware;
    }

    /**
     * Gets the phone work.
     *
     * @return the phone work
     */
    public int getPhoneWork() {
        return phoneWork;
    }

    /**
     * Sets the phone work.
     *
     * @param phoneWork the new phone work
     */
    public void setPhoneWork(int phoneWork) {
        this.phoneWork = phoneWork;
    }

    /**
     * Gets the phone chapter.
     *
     * @return the phone chapter
     */
    public int getPhoneChapter() {
        return phoneChapter;
    }

    /**
     * Sets the phone chapter.
     *
     * @param phoneChapter the new phone chapter
     */
    public void setPhoneChapter(int phoneChapter) {
        this.phoneChapter = phoneChapter;
    }

    /**
     * Gets the phone more.
     *
     * @return the phone more
     */
    public int getPhoneMore() {
        return phoneMore;
    }

    /**
     * Sets the phone more.
     *
     * @param phoneMore the new phone more
     */
    public void setPhoneMore(int phoneMore) {
        this.phoneMore = phoneMore;
    }

    /**
     * Gets the phone task.
     *
     * @return the phone task
     */
    public int getPhoneTask() {
        return phoneTask;
    }

    /**
     * Sets the phone task.
     *
     * @param phoneTask the new phone task
     */
    public void setPhoneTask(int phoneTask) {
        this.phoneTask = phoneTask;
    }

    /**
     * Gets the phone exam.
     *
     * @return the phone exam
     */
    public int getPhoneExam() {
        return phoneExam;
    }

    /**
     * Sets the phone exam.
     *
     * @param phoneExam the new phone exam
     */
    public void setPhoneExam(int phoneExam) {
        this.phoneExam = phoneExam;
    }

    /**
     * Gets the phone wrong question.
     *
     * @return the phone wrong question
     */
    public int getPhoneWrongQuestion() {
        return phoneWrongQuestion;
    }

    /**
     * Sets the phone wrong question.
     *
     * @param phoneWrongQuestion the new phone wrong question
     */
    public void setPhoneWrongQuestion(int phoneWrongQuestion) {
        this.phoneWrongQuestion = phoneWrongQuestion;
    }

    /**
     * Gets the phone course data.
     *
     * @return the phone course data
     */
    public int getPhoneCourseData() {
        return phoneCourseData;
    }

    /**
     * Sets the phone course data.
     *
     * @param phoneCourseData the new phone course data
     */
    public void setPhoneCourseData(int phoneCourseData) {
        this.phoneCourseData = phoneCourseData;
    }

    /**
     * Gets the phone discuss.
     *
     * @return the phone discuss
     */
    public int getPhoneDiscuss() {
        return phoneDiscuss;
    }

    /**
     * Sets the phone discuss.
     *
     * @param phoneDiscuss the new phone discuss
     */
    public void setPhoneDiscuss(int phoneDiscuss) {
        this.phoneDiscuss = phoneDiscuss;
    }

    /**
     * Gets the phone learning record.
     *
     * @return the phone learning record
     */
    public int getPhoneLearningRecord() {
        return phoneLearningRecord;
    }

    /**
     * Sets the phone learning record.
     *
     * @param phoneLearningRecord the new phone learning record
     */
    public void setPhoneLearningRecord(int phoneLearningRecord) {
        this.phoneLearningRecord = phoneLearningRecord;
    }

    /**
     * Written and read just after phoneLearningRecord, so keep its position in both methods.
     */
    public int getPhoneDefaultNavigationMode() {
        return phoneDefaultNavigationMode;
    }

    public void setPhoneDefaultNavigationMode(int phoneDefaultNavigationMode) {
        this.phoneDefaultNavigationMode = phoneDefaultNavigationMode;
    }

    public int getExpandreadstate() {
        return expandreadstate;
    }

    public void setExpandreadstate(int expandreadstate) {
        this.expandreadstate = expandreadstate;
    }

    public int getIsthirdaq() {
        return isthirdaq;
    }

    public void setIsthirdaq(int isthirdaq) {
        this.isthirdaq = isthirdaq;
    }
}

/*
 * Builds and recognises ResourceLog entries that mark the record list's non-resource rows: four
 * kinds of divider, edit and more buttons, and a banner. Each factory stamps a fixed cataid
 * (sometimes with params), and each predicate compares a cataid against the same constants, so a
 * row is recognised only through its cataid. The single-id checks are combined by isDivider and
 * isEditOrMore, and isNeitherDividerNorButton negates both; banner rows fall in neither group.
 */
package app.common.mobile.study.home.mainpage.record;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.config.bean.BannerBean;

import java.util.List;

public class RecordResourceLogs {

    /**
     * Each cataid value is used both by its factory and by its check, so editing one changes
     * creation and recognition together.
     */
    public static final String recentDivider = "id_record_divider_recent";
    public static final String recommendDivider = "id_record_divider_record_recommend";
    public static final String groupDivider = "id_record_divider_record_group";
    public static final String commonDivider = "id_record_divider_common";
    public static final String editButton = "id_record_button_edit";
    public static final String moreButton = "id_record_button_more";
    public static final String bannerItem = "id_record_banner";

    /**
     * isTop is stored as params; isGroupDivider ignores params and looks only at the cataid.
     */
    public static ResourceLog newGroupDividerLog(boolean isTop){
        ResourceLog log = new ResourceLog();
        log.setCataid(groupDivider);
        log.setParams(isTop);
        return log;
    }

    public static ResourceLog moreButtonLog(){
        ResourceLog ret = new ResourceLog();
        ret.setCataid(moreButton);
        return ret;
    }

    public static ResourceLog commonDividerLog(){
        ResourceLog commonDividerLog = new ResourceLog();
        commonDividerLog.setCataid(commonDivider);
        return commonDividerLog;
    }

    /**
     * This divider always carries params true, while the recommend and common dividers carry none.
     */
    public static ResourceLog recentDividerLog(){
        ResourceLog recentDividerLog = new ResourceLog();
        recentDividerLog.setCataid(recentDivider);
        recentDividerLog.setParams(true);
        return recentDividerLog;
    }

    public static ResourceLog recommendDividerLog(){
        ResourceLog recommendDividerLog = new ResourceLog();
        recommendDividerLog.setCataid(recommendDivider);
        return recommendDividerLog;
    }

    /**
     * Calling equals on the constant means a null identifier yields false instead of throwing.
     */
    public static boolean isRecentDivider(String identifier) {
        return recentDivider.equals(identifier);
    }

    public static boolean isRecommendDivider(String identifier){
        return recommendDivider.equals(identifier);
    }

    /**
     * getCataid is called directly, so log itself must be non-null; a null cataid simply gives
     * false.
     */
    public static boolean isEditOrMore(ResourceLog log){
        String id = log.getCataid();
        return isEditButton(id) || isMoreButton(id);
    }


    public static boolean isDivider(ResourceLog log) {
        String id = log.getCataid();
        return isCommonDivider(id) ||
                isRecentDivider(id) ||
                isRecommendDivider(id) ||
                isGroupDivider(id);
    }

    public static boolean isGroupDivider(String identifier){
        return groupDivider.equals(identifier);
    }

    public static ResourceLog editButtonLog() {
        ResourceLog editLog = new ResourceLog();
        editLog.setCataid(editButton);
        return editLog;
    }

    /**
     * True for ordinary rows and also for banner rows, since bannerItem is in neither check.
     */
    public static boolean isNeitherDividerNorButton(ResourceLog resourceLog){
        return !(isDivider(resourceLog)||isEditOrMore(resourceLog));
    }

    public static boolean isCommonDivider(String identifier) {
        return commonDivider.equals(identifier);
    }

    /**
     * The whole banner list travels in one log as its params.
     */
    public static ResourceLog bannerLog(List<BannerBean>items){
        ResourceLog ret = new ResourceLog();
        ret.setCataid(bannerItem);
        ret.setParams(items);
        return ret;
    }

    public static boolean isMoreButton(String id){
        return moreButton.equals(id);
    }

    public static boolean isEditButton(String id){
        return editButton.equals(id);
    }

    public static boolean isBanner(ResourceLog log){
        return isBannerId(log.getCataid());
    }

    public static boolean isBannerId(String id){
        return bannerItem.equals(id);
    }
    /**
     * Divider rows that show a category title; a null log is none.
     */
    public static boolean isCategoryDivider(ResourceLog log) {
        // Null-guarded form of isDivider; it accepts all four divider ids.
        return log != null && isDivider(log);
    }

    /**
     * Divider rows drawn as a button (edit or more); a null log is none.
     */
    public static boolean isButtonDivider(ResourceLog log) {
        // Null-guarded form of isEditOrMore.
        return log != null && isEditOrMore(log);
    }

    /**
     * The group category's click opens more (a new group).
     */
    public static boolean isMoreCategory(String id) {
        // Matches the group-divider id only.
        return isGroupDivider(id);
    }

    /**
     * The common-use category's click opens the common records page.
     */
    public static boolean isWebCategory(String id) {
        // Matches the common-divider id only.
        return isCommonDivider(id);
    }
}

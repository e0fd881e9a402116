/*
 * Builds the four-item home menu for a role and opens a chosen item. Role ids are matched against
 * three fixed strings, and any other id falls back to the student menu. Opening an item checks its
 * URL first and its title second. The student and teacher app-market URLs embed the current
 * account's fid and a role number at build time. The parent app-market item has no URL and no
 * matching title, so opening it does nothing.
 */
package home.menu;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.launch.CourseLauncher;
import app.web.WebLauncher;
import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomeMenuConfig {

    /**
     * A non-empty URL always wins and opens in the web launcher. Without one, only the two course
     * titles start the course launcher, with 0. Any other URL-less item is ignored: the homework
     * manager and the parent app market fall in this group.
     */
    public static void openMenuItem(Context context, HomeMenuItem item) {
        if (StringUtils2.isNotEmpty(item.getUrl())) {
            WebLauncher.open(context, item.getTitle(), item.getUrl());
        } else if (Objects.equals("我的课程", item.getTitle()) || Objects.equals("家长课程", item.getTitle())) {
            CourseLauncher.start(context, 0);
        }
    }

    /**
     * Fixed page addresses; the fidEnc query values are literal, not taken from the account.
     */
    public static final String LIBRARY_URL = "https://library.example/micro-library/#/common/library/?recom=0&fidEnc=1e4d6ed64a58575d";
    public static final String SAFE_SOURCE_URL = "https://safety.example/mobile/safeSource/sourceMain?fidEnc=1e4d6ed64a58575d";
    public static final String LIVE_TASK_URL = "https://classroom.example/education/student/mobileStuActiveList";
    public static final String CLASS_SPACE_URL = "http://classspace.example/mobile/classspace/myclassess";
    /**
     * %s takes the account fid and %d the role number: fid "123" with 3 gives
     * ...?fid=123&roleid=3.
     */
    public static final String ROLE_APP_URL_FORMAT = "https://apps.example/mobile/userRoleApp?fid=%s&roleid=%d";

    /**
     * Exact, case-sensitive match against the three role strings; null and any other value give
     * false.
     */
    public static boolean isKnownRole(String roleId) {
        if (isTeacherRole(roleId) || isStudentRole(roleId) || isParentRole(roleId)) {
            return true;
        }
        return false;
    }

    public static boolean isParentRole(String roleId) {
        return Objects.equals("wltjz", roleId);
    }

    public static boolean isStudentRole(String roleId) {
        return Objects.equals("wltxs", roleId);
    }

    public static boolean isTeacherRole(String roleId) {
        return Objects.equals("wltls", roleId);
    }

    public static List<HomeMenuItem> createStudentMenu() {
        HomeMenuItem jobList = new HomeMenuItem("我的任务", R.drawable.ic_future_home_my_task);
        jobList.setUrl(LIVE_TASK_URL);
        HomeMenuItem course = new HomeMenuItem("我的课程", R.drawable.ic_future_home_my_course);
        HomeMenuItem library = new HomeMenuItem("图书馆", R.drawable.ic_future_home_library);
        library.setUrl(LIBRARY_URL);
        HomeMenuItem appMarket = new HomeMenuItem("应用广场", R.drawable.ic_future_home_app_market);
        // The fid is read when the menu is built, so after an account change the menu must be
        // rebuilt to point at the new fid.
        appMarket.setUrl(String.format(ROLE_APP_URL_FORMAT, AccountManager.getInstance().getCurrentAccount().getFid(), 3));
        // Items are added in a fixed order, and the capacity matches the four added.
        List<HomeMenuItem> homeMenuItems = new ArrayList<>(4);
        homeMenuItems.add(jobList);
        homeMenuItems.add(course);
        homeMenuItems.add(library);
        homeMenuItems.add(appMarket);
        return homeMenuItems;
    }

    public static List<HomeMenuItem> createTeacherMenu() {
        // No URL and not a course title, so openMenuItem does nothing for this item.
        HomeMenuItem hwManager = new HomeMenuItem("作业管理", R.drawable.ic_future_home_job_manager);
        HomeMenuItem course = new HomeMenuItem("我的课程", R.drawable.ic_future_home_my_course);
        HomeMenuItem clazz = new HomeMenuItem("我的班级", R.drawable.ic_future_home_my_clazz);
        clazz.setUrl(CLASS_SPACE_URL);
        HomeMenuItem appMarket = new HomeMenuItem("应用广场", R.drawable.ic_future_home_app_market);
        // Same format as the student menu, but with role number 1.
        appMarket.setUrl(String.format(ROLE_APP_URL_FORMAT, AccountManager.getInstance().getCurrentAccount().getFid(), 1));
        List<HomeMenuItem> homeMenuItems = new ArrayList<>(4);
        homeMenuItems.add(hwManager);
        homeMenuItems.add(course);
        homeMenuItems.add(clazz);
        homeMenuItems.add(appMarket);
        return homeMenuItems;
    }

    /**
     * Teacher is checked first, then parent; null, unknown and student ids all get the student
     * menu. Each call builds new items.
     */
    public static List<HomeMenuItem> createMenuForRole(String roleId) {
        if (isTeacherRole(roleId)) return createTeacherMenu();
        else if (isParentRole(roleId)) return createParentMenu();
        return createStudentMenu();
    }

    public static List<HomeMenuItem> createParentMenu() {
        HomeMenuItem familyCourse = new HomeMenuItem("家长课程", R.drawable.ic_future_home_parents_course);
        HomeMenuItem safeResource = new HomeMenuItem("安全资源", R.drawable.ic_future_home_safe_resource);
        safeResource.setUrl(SAFE_SOURCE_URL);
        HomeMenuItem library = new HomeMenuItem("图书馆", R.drawable.ic_future_home_library);
        library.setUrl(LIBRARY_URL);
        // No URL is set here, unlike the other two role menus.
        HomeMenuItem appMarket = new HomeMenuItem("应用广场", R.drawable.ic_future_home_app_market);
        List<HomeMenuItem> homeMenuItems = new ArrayList<>(4);
        homeMenuItems.add(familyCourse);
        homeMenuItems.add(safeResource);
        homeMenuItems.add(library);
        homeMenuItems.add(appMarket);
        return homeMenuItems;
    }
}

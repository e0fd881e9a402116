package app.config;

/**
 * Base urls of the servers the app talks to; each ends with a slash, so a path is appended
 * directly. The hosts a unit mirror may replace are set through {@link #setHosts}; passing null
 * puts a host back to its default.
 */
public class ApiHosts {

    public static final String DEFAULT_MOOC_HOST = "https://mooc.example/";
    public static final String DEFAULT_MOBILE_LEARN_HOST = "https://mobilelearn.example/";
    public static final String DEFAULT_PASSPORT_HOST = "https://passport.example/";
    public static final String DEFAULT_STUDY_HOST = "https://study.example/";
    public static final String DEFAULT_ACTIVE_API_HOST = "https://mobilelearn.example/";
    public static final String DEFAULT_DOMAIN = "studyapp.example";

    // hosts a unit mirror may replace
    public static String moocHost = DEFAULT_MOOC_HOST;
    public static String mobileLearnHost = DEFAULT_MOBILE_LEARN_HOST;
    public static String passportHost = DEFAULT_PASSPORT_HOST;
    public static String studyHost = DEFAULT_STUDY_HOST;
    public static String activeApiHost = DEFAULT_ACTIVE_API_HOST;
    public static String domain = DEFAULT_DOMAIN;

    // course server
    public static String baseUrl = moocHost;
    public static String BASE_URL = moocHost;
    public static String mainHost = moocHost;
    public static String MAIN_HOST = moocHost;
    public static String MAIN = moocHost;
    public static String HOST = moocHost;
    public static String DEFAULT = moocHost;
    public static String DEFAULT_HOST = moocHost;
    public static String API_HOST = "https://mooc-api.example/";
    public static String apiHost = API_HOST;
    public static String COURSE_API_HOST = API_HOST;
    public static String COURSE_HOST = moocHost;
    public static String courseHost = moocHost;
    public static String COURSE_DATA_HOST = moocHost;
    public static String DATA_HOST = moocHost;
    public static String dataHost = moocHost;
    public static String ScreenState = moocHost;
    public static String baseHost = moocHost;
    public static String questionHost = moocHost;
    public static String workHost = moocHost;
    public static String unitHost = moocHost;
    public static String MISSION_BASE_URL = moocHost;
    public static String BACKUP_HOST = "https://mooc-backup.example/";
    public static String ALT_HOST = BACKUP_HOST;
    public static String TEST_URL = "https://mooc-test.example/";
    public static String debugHost = TEST_URL;
    public static String prodHost = moocHost;
    public static String devHost = TEST_URL;
    public static String statisticsHost = "https://stat.example/";
    public static String REPORT_HOST = "https://data.example/";
    public static String logHost = "https://log.example/";
    public static String versionHost = "https://version.example/";

    // class activities, screen casting
    public static String courseOfferedHost = activeApiHost;
    public static String screenHost = activeApiHost;
    public static String HOST_D = activeApiHost;
    public static String HOST_L = mobileLearnHost;
    public static String HOST_T = mobileLearnHost;

    // study pages and editors
    public static String STUDY_HOST = studyHost;
    public static String ananasHost = studyHost;
    public static String webHost = studyHost;
    public static String robotHost = "https://robot.example/";
    public static String ASSISTANT_URL = "https://assistant.example/";
    public static String CHAT = "https://chat.example/";
    public static String IOS_API_URL = "https://api.example/";

    // unit (school) servers
    public static String SCHOOL_HOST = passportHost;
    public static String SCHOOL_API = passportHost;
    public static String SCHOOL_API_URL = passportHost;
    public static String schoolApi = passportHost;
    public static String schoolApiHost = passportHost;
    public static String UNIT_API_URL = passportHost;

    /**
     * Points the course, mobile-learn, passport, study and activity hosts and the domain at a
     * unit mirror; a null argument restores that host's default.
     */
    public static synchronized void setHosts(String mooc, String mobileLearn, String passport, String study,
                                             String activeApi, String mirrorDomain) {
        moocHost = mooc != null ? mooc : DEFAULT_MOOC_HOST;
        mobileLearnHost = mobileLearn != null ? mobileLearn : DEFAULT_MOBILE_LEARN_HOST;
        passportHost = passport != null ? passport : DEFAULT_PASSPORT_HOST;
        studyHost = study != null ? study : DEFAULT_STUDY_HOST;
        activeApiHost = activeApi != null ? activeApi : DEFAULT_ACTIVE_API_HOST;
        domain = mirrorDomain != null ? mirrorDomain : DEFAULT_DOMAIN;

        baseUrl = BASE_URL = mainHost = MAIN_HOST = MAIN = HOST = DEFAULT = DEFAULT_HOST = moocHost;
        COURSE_HOST = courseHost = COURSE_DATA_HOST = DATA_HOST = dataHost = ScreenState = moocHost;
        baseHost = questionHost = workHost = unitHost = MISSION_BASE_URL = prodHost = moocHost;
        courseOfferedHost = screenHost = HOST_D = activeApiHost;
        HOST_L = HOST_T = mobileLearnHost;
        STUDY_HOST = ananasHost = webHost = studyHost;
        SCHOOL_HOST = SCHOOL_API = SCHOOL_API_URL = schoolApi = schoolApiHost = UNIT_API_URL = passportHost;
    }

    public static void update(String mooc, String mobileLearn, String passport, String study,
                              String activeApi, String mirrorDomain) {
        setHosts(mooc, mobileLearn, passport, study, activeApi, mirrorDomain);
    }

    public static void configure(String mooc, String mobileLearn, String passport, String study,
                                 String activeApi, String mirrorDomain) {
        setHosts(mooc, mobileLearn, passport, study, activeApi, mirrorDomain);
    }

    public static void prepareHost(String mooc, String mobileLearn, String passport, String study,
                                   String activeApi, String mirrorDomain) {
        setHosts(mooc, mobileLearn, passport, study, activeApi, mirrorDomain);
    }
}

package com.elnoren.study.account;

public final class R {

    public static final class id {
        public static final int btn_sign_in = 2131296885;
        public static final int loading_view = 2131299379;
        public static final int et_account = 2131297633;
        public static final int et_password = 2131297653;
        public static final int login_form = 2131299397;
        public static final int pb_login = 2131299854;
        public static final int account_login_form = 2131296318;
    }

    public static final class layout {
        public static final int study_account_activity_simple_auto_login = 2131495300;
        public static final int study_account_activity_simple_login = 2131495301;
    }

    public static final class style {
        public static final int study_account_ActivitySimpleCertification = 2131821388;
    }

    public static final class string {
        public static final int study_account_action_sign_in = 2131759776;
        public static final int study_account_action_sign_in_short = 2131759777;
        public static final int study_account_login_error = 2131759778;
        public static final int study_account_prompt_account = 2131759779;
        public static final int study_account_prompt_password = 2131759780;
        public static final int study_account_title_activity_login = 2131759781;
    }

}

package com.elnoren.beacon;

public final class R {
    public static final class attr {
        public static final int font = 2130969045;
        public static final int fontProviderAuthority = 2130969047;
        public static final int fontProviderCerts = 2130969048;
        public static final int fontProviderFetchStrategy = 2130969049;
        public static final int fontProviderFetchTimeout = 2130969050;
        public static final int fontProviderPackage = 2130969051;
        public static final int fontProviderQuery = 2130969052;
        public static final int fontStyle = 2130969053;
        public static final int fontWeight = 2130969055;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int lib_beacon_colorAccent = 2131100138;
        public static final int lib_beacon_colorPrimary = 2131100139;
        public static final int lib_beacon_colorPrimaryDark = 2131100140;
        public static final int notification_action_color_filter = 2131100316;
        public static final int notification_icon_bg_color = 2131100317;
        public static final int ripple_material_light = 2131100390;
        public static final int secondary_text_default_material_light = 2131100406;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165433;
        public static final int compat_button_inset_vertical_material = 2131165434;
        public static final int compat_button_padding_horizontal_material = 2131165435;
        public static final int compat_button_padding_vertical_material = 2131165436;
        public static final int compat_control_corner_material = 2131165437;
        public static final int notification_action_icon_size = 2131165766;
        public static final int notification_action_text_size = 2131165767;
        public static final int notification_big_circle_margin = 2131165768;
        public static final int notification_content_margin_start = 2131165769;
        public static final int notification_large_icon_height = 2131165770;
        public static final int notification_large_icon_width = 2131165771;
        public static final int notification_main_column_padding_top = 2131165772;
        public static final int notification_media_narrow_margin = 2131165773;
        public static final int notification_right_icon_size = 2131165774;
        public static final int notification_right_side_padding_top = 2131165775;
        public static final int notification_small_icon_background_padding = 2131165776;
        public static final int notification_small_icon_size_as_large = 2131165777;
        public static final int notification_subtext_size = 2131165778;
        public static final int notification_top_pad = 2131165779;
        public static final int notification_top_pad_large_text = 2131165780;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131234724;
        public static final int notification_bg = 2131234725;
        public static final int notification_bg_low = 2131234726;
        public static final int notification_bg_low_normal = 2131234727;
        public static final int notification_bg_low_pressed = 2131234728;
        public static final int notification_bg_normal = 2131234729;
        public static final int notification_bg_normal_pressed = 2131234730;
        public static final int notification_icon_background = 2131234731;
        public static final int notification_template_icon_bg = 2131234732;
        public static final int notification_template_icon_low_bg = 2131234733;
        public static final int notification_tile_bg = 2131234734;
        public static final int notify_panel_notification_icon_bg = 2131234736;
    }

    public static final class id {
        public static final int action_container = 2131296330;
        public static final int action_divider = 2131296332;
        public static final int action_image = 2131296335;
        public static final int action_text = 2131296342;
        public static final int actions = 2131296349;
        public static final int async = 2131296431;
        public static final int blocking = 2131296497;
        public static final int chronometer = 2131297126;
        public static final int device_mac = 2131297390;
        public static final int device_name = 2131297391;
        public static final int device_other = 2131297392;
        public static final int device_temphumi = 2131297393;
        public static final int device_uuid = 2131297394;
        public static final int forever = 2131297822;
        public static final int icon = 2131298053;
        public static final int icon_group = 2131298060;
        public static final int info = 2131298135;
        public static final int italic = 2131298168;
        public static final int line1 = 2131298919;
        public static final int line3 = 2131298921;
        public static final int normal = 2131299676;
        public static final int notification_background = 2131299717;
        public static final int notification_main_column = 2131299721;
        public static final int notification_main_column_container = 2131299722;
        public static final int recyclerView = 2131300127;
        public static final int right_icon = 2131300230;
        public static final int right_side = 2131300234;
        public static final int swipeRefresh = 2131301378;
        public static final int text = 2131301456;
        public static final int text2 = 2131301458;
        public static final int time = 2131301489;
        public static final int title = 2131301515;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361821;
    }

    public static final class layout {
        public static final int lib_beacon_bluetooth_item = 2131494811;
        public static final int lib_beacon_main = 2131494812;
        public static final int notification_action = 2131494985;
        public static final int notification_action_tombstone = 2131494986;
        public static final int notification_template_custom_big = 2131494993;
        public static final int notification_template_icon_group = 2131494994;
        public static final int notification_template_part_chronometer = 2131494998;
        public static final int notification_template_part_time = 2131494999;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131759632;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820988;
        public static final int TextAppearance_Compat_Notification_Info = 2131820989;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820991;
        public static final int TextAppearance_Compat_Notification_Time = 2131820994;
        public static final int TextAppearance_Compat_Notification_Title = 2131820996;
        public static final int Widget_Compat_NotificationActionContainer = 2131821208;
        public static final int Widget_Compat_NotificationActionText = 2131821209;
    }

    public static final class styleable {
        public static final int[] FontFamily = {
            2130969047, 2130969048, 2130969049, 2130969050,
            2130969051, 2130969052
        };

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130969045, 2130969053, 2130969054,
            2130969055, 2130969840
        };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
    }
}

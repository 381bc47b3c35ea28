package com.google.android.gms.ads;

public final class R
{
    public static final class attr
    {
        public static final int adSize = 2130771969;
        public static final int adSizes = 2130771970;
        public static final int adUnitId = 2130771971;
        public static final int ambientEnabled = 2130771991;
        public static final int cameraBearing = 2130771976;
        public static final int cameraTargetLat = 2130771977;
        public static final int cameraTargetLng = 2130771978;
        public static final int cameraTilt = 2130771979;
        public static final int cameraZoom = 2130771980;
        public static final int circleCrop = 2130771974;
        public static final int imageAspectRatio = 2130771973;
        public static final int imageAspectRatioAdjust = 2130771972;
        public static final int liteMode = 2130771981;
        public static final int mapType = 2130771975;
        public static final int uiCompass = 2130771982;
        public static final int uiMapToolbar = 2130771990;
        public static final int uiRotateGestures = 2130771983;
        public static final int uiScrollGestures = 2130771984;
        public static final int uiTiltGestures = 2130771985;
        public static final int uiZoomControls = 2130771986;
        public static final int uiZoomGestures = 2130771987;
        public static final int useViewLifecycle = 2130771988;
        public static final int zOrderOnTop = 2130771989;
    }

    public static final class color
    {
        public static final int common_action_bar_splitter = 2131427334;
        public static final int common_signin_btn_dark_text_default = 2131427335;
        public static final int common_signin_btn_dark_text_disabled = 2131427336;
        public static final int common_signin_btn_dark_text_focused = 2131427337;
        public static final int common_signin_btn_dark_text_pressed = 2131427338;
        public static final int common_signin_btn_default_background = 2131427339;
        public static final int common_signin_btn_light_text_default = 2131427340;
        public static final int common_signin_btn_light_text_disabled = 2131427341;
        public static final int common_signin_btn_light_text_focused = 2131427342;
        public static final int common_signin_btn_light_text_pressed = 2131427343;
        public static final int common_signin_btn_text_dark = 2131427373;
        public static final int common_signin_btn_text_light = 2131427374;
    }

    public static final class drawable
    {
        public static final int common_full_open_on_phone = 2130837525;
        public static final int common_ic_googleplayservices = 2130837526;
        public static final int common_signin_btn_icon_dark = 2130837527;
        public static final int common_signin_btn_icon_disabled_dark = 2130837528;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837529;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837530;
        public static final int common_signin_btn_icon_disabled_light = 2130837531;
        public static final int common_signin_btn_icon_focus_dark = 2130837532;
        public static final int common_signin_btn_icon_focus_light = 2130837533;
        public static final int common_signin_btn_icon_light = 2130837534;
        public static final int common_signin_btn_icon_normal_dark = 2130837535;
        public static final int common_signin_btn_icon_normal_light = 2130837536;
        public static final int common_signin_btn_icon_pressed_dark = 2130837537;
        public static final int common_signin_btn_icon_pressed_light = 2130837538;
        public static final int common_signin_btn_text_dark = 2130837539;
        public static final int common_signin_btn_text_disabled_dark = 2130837540;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837541;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837542;
        public static final int common_signin_btn_text_disabled_light = 2130837543;
        public static final int common_signin_btn_text_focus_dark = 2130837544;
        public static final int common_signin_btn_text_focus_light = 2130837545;
        public static final int common_signin_btn_text_light = 2130837546;
        public static final int common_signin_btn_text_normal_dark = 2130837547;
        public static final int common_signin_btn_text_normal_light = 2130837548;
        public static final int common_signin_btn_text_pressed_dark = 2130837549;
        public static final int common_signin_btn_text_pressed_light = 2130837550;
        public static final int powered_by_google_dark = 2130837674;
        public static final int powered_by_google_light = 2130837675;
    }

    public static final class id
    {
        public static final int adjust_height = 2131558400;
        public static final int adjust_width = 2131558401;
        public static final int hybrid = 2131558403;
        public static final int none = 2131558402;
        public static final int normal = 2131558404;
        public static final int satellite = 2131558405;
        public static final int terrain = 2131558406;
    }

    public static final class integer
    {
        public static final int google_play_services_version = 2131492864;
    }

    public static final class raw
    {
        public static final int gtm_analytics = 2131099648;
    }

    public static final class string
    {
        public static final int accept = 2131230763;
        public static final int auth_google_play_services_client_facebook_display_name = 2131230767;
        public static final int auth_google_play_services_client_google_display_name = 2131230768;
        public static final int common_android_wear_notification_needs_update_text = 2131230720;
        public static final int common_android_wear_update_text = 2131230721;
        public static final int common_android_wear_update_title = 2131230722;
        public static final int common_google_play_services_api_unavailable_text = 2131230723;
        public static final int common_google_play_services_enable_button = 2131230724;
        public static final int common_google_play_services_enable_text = 2131230725;
        public static final int common_google_play_services_enable_title = 2131230726;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230727;
        public static final int common_google_play_services_install_button = 2131230728;
        public static final int common_google_play_services_install_text_phone = 2131230729;
        public static final int common_google_play_services_install_text_tablet = 2131230730;
        public static final int common_google_play_services_install_title = 2131230731;
        public static final int common_google_play_services_invalid_account_text = 2131230732;
        public static final int common_google_play_services_invalid_account_title = 2131230733;
        public static final int common_google_play_services_needs_enabling_title = 2131230734;
        public static final int common_google_play_services_network_error_text = 2131230735;
        public static final int common_google_play_services_network_error_title = 2131230736;
        public static final int common_google_play_services_notification_needs_update_title = 2131230737;
        public static final int common_google_play_services_notification_ticker = 2131230738;
        public static final int common_google_play_services_sign_in_failed_text = 2131230739;
        public static final int common_google_play_services_sign_in_failed_title = 2131230740;
        public static final int common_google_play_services_unknown_issue = 2131230741;
        public static final int common_google_play_services_unsupported_text = 2131230742;
        public static final int common_google_play_services_unsupported_title = 2131230743;
        public static final int common_google_play_services_update_button = 2131230744;
        public static final int common_google_play_services_update_text = 2131230745;
        public static final int common_google_play_services_update_title = 2131230746;
        public static final int common_google_play_services_updating_text = 2131230747;
        public static final int common_google_play_services_updating_title = 2131230748;
        public static final int common_open_on_phone = 2131230749;
        public static final int common_signin_button_text = 2131230781;
        public static final int common_signin_button_text_long = 2131230782;
        public static final int create_calendar_message = 2131230783;
        public static final int create_calendar_title = 2131230784;
        public static final int decline = 2131230804;
        public static final int store_picture_message = 2131230944;
        public static final int store_picture_title = 2131230945;
    }

    public static final class style
    {
        public static final int Theme_IAPTheme = 2131361802;
    }

    public static final class styleable
    {
        public static final int[] AdsAttrs = {2130771969, 2130771970, 2130771971};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {2130771972, 2130771973, 2130771974};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = {2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980,
                2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988,
                2130771989, 2130771990, 2130771991};
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
    }
}

package com.torbenix.fenvevio;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static int EjoyCropImageView_cropAspectRatioX = 0;
        public static int EjoyCropImageView_cropAspectRatioY = 1;
        public static int EjoyCropImageView_cropAutoZoomEnabled = 2;
        public static int EjoyCropImageView_cropBackgroundColor = 3;
        public static int EjoyCropImageView_cropBorderCornerColor = 4;
        public static int EjoyCropImageView_cropBorderCornerLength = 5;
        public static int EjoyCropImageView_cropBorderCornerOffset = 6;
        public static int EjoyCropImageView_cropBorderCornerThickness = 7;
        public static int EjoyCropImageView_cropBorderLineColor = 8;
        public static int EjoyCropImageView_cropBorderLineThickness = 9;
        public static int EjoyCropImageView_cropFixAspectRatio = 10;
        public static int EjoyCropImageView_cropFlipHorizontally = 11;
        public static int EjoyCropImageView_cropFlipVertically = 12;
        public static int EjoyCropImageView_cropGuidelines = 13;
        public static int EjoyCropImageView_cropGuidelinesColor = 14;
        public static int EjoyCropImageView_cropGuidelinesThickness = 15;
        public static int EjoyCropImageView_cropInitialCropWindowPaddingRatio = 16;
        public static int EjoyCropImageView_cropMaxCropResultHeightPX = 17;
        public static int EjoyCropImageView_cropMaxCropResultWidthPX = 18;
        public static int EjoyCropImageView_cropMaxZoom = 19;
        public static int EjoyCropImageView_cropMinCropResultHeightPX = 20;
        public static int EjoyCropImageView_cropMinCropResultWidthPX = 21;
        public static int EjoyCropImageView_cropMinCropWindowHeight = 22;
        public static int EjoyCropImageView_cropMinCropWindowWidth = 23;
        public static int EjoyCropImageView_cropMultiTouchEnabled = 24;
        public static int EjoyCropImageView_cropSaveBitmapToInstanceState = 25;
        public static int EjoyCropImageView_cropScaleType = 26;
        public static int EjoyCropImageView_cropShape = 27;
        public static int EjoyCropImageView_cropShowCropOverlay = 28;
        public static int EjoyCropImageView_cropShowProgressBar = 29;
        public static int EjoyCropImageView_cropSnapRadius = 30;
        public static int EjoyCropImageView_cropTouchRadius = 31;
        public static int innerrect_inner_corner_color = 0;
        public static int innerrect_inner_corner_length = 1;
        public static int innerrect_inner_corner_width = 2;
        public static int innerrect_inner_height = 3;
        public static int innerrect_inner_margintop = 4;
        public static int innerrect_inner_scan_bitmap = 5;
        public static int innerrect_inner_scan_iscircle = 6;
        public static int innerrect_inner_scan_speed = 7;
        public static int innerrect_inner_width = 8;
        public static int[] EjoyCropImageView = {R.attr.cropAspectRatioX, R.attr.cropAspectRatioY, R.attr.cropAutoZoomEnabled, R.attr.cropBackgroundColor, R.attr.cropBorderCornerColor, R.attr.cropBorderCornerLength, R.attr.cropBorderCornerOffset, R.attr.cropBorderCornerThickness, R.attr.cropBorderLineColor, R.attr.cropBorderLineThickness, R.attr.cropFixAspectRatio, R.attr.cropFlipHorizontally, R.attr.cropFlipVertically, R.attr.cropGuidelines, R.attr.cropGuidelinesColor, R.attr.cropGuidelinesThickness, R.attr.cropInitialCropWindowPaddingRatio, R.attr.cropMaxCropResultHeightPX, R.attr.cropMaxCropResultWidthPX, R.attr.cropMaxZoom, R.attr.cropMinCropResultHeightPX, R.attr.cropMinCropResultWidthPX, R.attr.cropMinCropWindowHeight, R.attr.cropMinCropWindowWidth, R.attr.cropMultiTouchEnabled, R.attr.cropSaveBitmapToInstanceState, R.attr.cropScaleType, R.attr.cropShape, R.attr.cropShowCropOverlay, R.attr.cropShowProgressBar, R.attr.cropSnapRadius, R.attr.cropTouchRadius};
        public static int[] innerrect = {R.attr.inner_corner_color, R.attr.inner_corner_length, R.attr.inner_corner_width, R.attr.inner_height, R.attr.inner_margintop, R.attr.inner_scan_bitmap, R.attr.inner_scan_iscircle, R.attr.inner_scan_speed, R.attr.inner_width};

        private styleable() {
        }
    }

    public static final class attr {
        public static final int cropAspectRatioX = 2130903165;
        public static final int cropAspectRatioY = 2130903166;
        public static final int cropAutoZoomEnabled = 2130903167;
        public static final int cropBackgroundColor = 2130903168;
        public static final int cropBorderCornerColor = 2130903169;
        public static final int cropBorderCornerLength = 2130903170;
        public static final int cropBorderCornerOffset = 2130903171;
        public static final int cropBorderCornerThickness = 2130903172;
        public static final int cropBorderLineColor = 2130903173;
        public static final int cropBorderLineThickness = 2130903174;
        public static final int cropFixAspectRatio = 2130903175;
        public static final int cropFlipHorizontally = 2130903176;
        public static final int cropFlipVertically = 2130903177;
        public static final int cropGuidelines = 2130903178;
        public static final int cropGuidelinesColor = 2130903179;
        public static final int cropGuidelinesThickness = 2130903180;
        public static final int cropInitialCropWindowPaddingRatio = 2130903181;
        public static final int cropMaxCropResultHeightPX = 2130903182;
        public static final int cropMaxCropResultWidthPX = 2130903183;
        public static final int cropMaxZoom = 2130903184;
        public static final int cropMinCropResultHeightPX = 2130903185;
        public static final int cropMinCropResultWidthPX = 2130903186;
        public static final int cropMinCropWindowHeight = 2130903187;
        public static final int cropMinCropWindowWidth = 2130903188;
        public static final int cropMultiTouchEnabled = 2130903189;
        public static final int cropSaveBitmapToInstanceState = 2130903190;
        public static final int cropScaleType = 2130903191;
        public static final int cropShape = 2130903192;
        public static final int cropShowCropOverlay = 2130903193;
        public static final int cropShowProgressBar = 2130903194;
        public static final int cropSnapRadius = 2130903195;
        public static final int cropTouchRadius = 2130903196;
        public static final int inner_corner_color = 2130903252;
        public static final int inner_corner_length = 2130903253;
        public static final int inner_corner_width = 2130903254;
        public static final int inner_height = 2130903255;
        public static final int inner_margintop = 2130903256;
        public static final int inner_scan_bitmap = 2130903257;
        public static final int inner_scan_iscircle = 2130903258;
        public static final int inner_scan_speed = 2130903259;
        public static final int inner_width = 2130903260;
    }

    public static final class drawable {
        public static final int close_icon = 2131165285;
        public static final int ejoy_back_icon = 2131165329;
        public static final int ejoy_crop_image_menu_flip = 2131165330;
        public static final int ejoy_crop_image_menu_rotate_left = 2131165331;
        public static final int ejoy_crop_image_menu_rotate_right = 2131165332;
        public static final int ejoy_expand_list_arrow = 2131165333;
        public static final int fenvevio_arrow_down = 2131165334;
        public static final int fenvevio_arrow_right = 2131165335;
        public static final int fenvevio_list_item_selector = 2131165336;
        public static final int fenvevio_loading_bg = 2131165337;
        public static final int fenvevio_loading_page_bg = 2131165338;
        public static final int fenvevio_notification_smallicon = 2131165339;
        public static final int fenvevio_progress_bar_bg = 2131165340;
        public static final int fenvevio_qrcode_close_icon = 2131165341;
        public static final int fenvevio_qrcode_open_img = 2131165342;
        public static final int fenvevio_qrcode_scan_line = 2131165343;
        public static final int fenvevio_round_corner = 2131165344;
        public static final int fenvevio_webview_close = 2131165345;
        public static final int epn_finish_download = 2131165346;
        public static final int epn_start_download = 2131165347;
        public static final int epn_stop_download = 2131165348;
        public static final int epn_stop_service = 2131165349;
        public static final int lingxi_dialog_bg = 2131165364;
        public static final int lx_button_base_shape = 2131165365;
        public static final int lx_button_base_vice_shape = 2131165366;
        public static final int lx_button_blank_style = 2131165367;
        public static final int nav_btn_close = 2131165377;
        public static final int progressbar = 2131165392;
        public static final int white_dialog_bg = 2131165400;
        public static final int wv_toolbar_backward = 2131165401;
        public static final int wv_toolbar_close = 2131165402;
        public static final int wv_toolbar_forward = 2131165403;
        public static final int wv_toolbar_reload = 2131165404;
        public static final int wv_toolbar_share = 2131165405;
        public static final int wv_toolbar_toolbox = 2131165406;
    }

    public static final class string {
        public static final int ejoy_crop_image_activity_no_permissions = 2131624025;
        public static final int ejoy_crop_image_activity_title = 2131624026;
        public static final int ejoy_crop_image_menu_crop = 2131624027;
        public static final int ejoy_crop_image_menu_flip = 2131624028;
        public static final int ejoy_crop_image_menu_flip_horizontally = 2131624029;
        public static final int ejoy_crop_image_menu_flip_vertically = 2131624030;
        public static final int ejoy_crop_image_menu_rotate_left = 2131624031;
        public static final int ejoy_crop_image_menu_rotate_right = 2131624032;
        public static final int ejoy_open_camera_fail = 2131624033;
        public static final int ejoy_pick_image_intent_chooser_title = 2131624034;
        public static final int ejoy_scan_cancel = 2131624035;
        public static final int ejoy_scan_get_bitmap_fail = 2131624036;
        public static final int ejoy_scan_open_image_picker = 2131624037;
        public static final int ejoy_scan_unrecognize_picture = 2131624038;
        public static final int qrcode_desc = 2131624050;
        public static final int qrcode_invalid = 2131624051;
        public static final int qrcode_neterror = 2131624052;
        public static final int qrcode_pc_mobile_inconsistent = 2131624053;
        public static final int qrcode_platform_invalid = 2131624054;
    }

    public static final class xml {
        public static final int ejoy_file_paths = 2131820546;
    }

    public static final class menu {
        public static final int ejoy_crop_flip_menu = 2131492864;
        public static final int ejoy_crop_image_menu = 2131492865;
    }

    public static final class dimen {
        public static final int gray_dialog_corner_radius = 2131099756;
        public static final int lingxi_modal_dialog_max_height = 2131099764;
        public static final int lingxi_modal_dialog_max_width = 2131099765;
        public static final int login_mainbtn_textsize = 2131099766;
        public static final int qrcode_area_corner_height = 2131099782;
        public static final int qrcode_area_corner_width = 2131099783;
        public static final int qrcode_area_height = 2131099784;
        public static final int qrcode_area_scan_line_height = 2131099785;
        public static final int qrcode_area_scan_text_size = 2131099786;
        public static final int qrcode_area_scan_text_size_margin_top = 2131099787;
        public static final int qrcode_area_width = 2131099788;
    }

    public static final class color {
        public static final int base_end = 2131034144;
        public static final int base_main = 2131034145;
        public static final int bg_color = 2131034146;
        public static final int cc = 2131034167;
        public static final int contents_text = 2131034196;
        public static final int defaultColor = 2131034199;
        public static final int dialog_msg_bg = 2131034202;
        public static final int ejoy_dialog_content_bg = 2131034207;
        public static final int ejoy_dialog_content_text = 2131034208;
        public static final int ejoy_dialog_content_title = 2131034209;
        public static final int ejoy_list_item_pressed = 2131034210;
        public static final int encode_view = 2131034211;
        public static final int grgray = 2131034218;
        public static final int header = 2131034219;
        public static final int help_button_view = 2131034220;
        public static final int help_view = 2131034221;
        public static final int login_main_btn = 2131034228;
        public static final int possible_result_points = 2131034245;
        public static final int react = 2131034254;
        public static final int result_image_border = 2131034256;
        public static final int result_minor_text = 2131034257;
        public static final int result_points = 2131034258;
        public static final int result_text = 2131034259;
        public static final int result_view = 2131034260;
        public static final int sbc_header_text = 2131034263;
        public static final int sbc_header_view = 2131034264;
        public static final int sbc_layout_view = 2131034265;
        public static final int sbc_list_item = 2131034266;
        public static final int sbc_page_number_text = 2131034267;
        public static final int sbc_snippet_text = 2131034268;
        public static final int scanLineColor = 2131034269;
        public static final int share_text = 2131034274;
        public static final int share_view = 2131034275;
        public static final int status_text = 2131034278;
        public static final int status_view = 2131034279;
        public static final int transparent = 2131034289;
        public static final int viewfinder_frame = 2131034290;
        public static final int viewfinder_laser = 2131034291;
        public static final int viewfinder_mask = 2131034292;
        public static final int viewfinder_scan_bg_color = 2131034293;
        public static final int viewfinder_scan_inner_corner_color = 2131034294;
        public static final int viewfinder_scan_line_color = 2131034295;
        public static final int viewfinder_text_color = 2131034296;
    }

    public static final class id {
        public static final int CropOverlayView = 2131230722;
        public static final int CropProgressBar = 2131230723;
        public static final int ImageView_image = 2131230725;
        public static final int albumIv = 2131230787;
        public static final int albumLayout = 2131230788;
        public static final int btn_negative = 2131230812;
        public static final int btn_positive = 2131230813;
        public static final int center = 2131230821;
        public static final int centerCrop = 2131230822;
        public static final int centerInside = 2131230823;
        public static final int content_scrollview = 2131230845;
        public static final int cropImageView = 2131230846;
        public static final int crop_image_menu_back = 2131230847;
        public static final int crop_image_menu_crop = 2131230848;
        public static final int crop_image_menu_flip = 2131230849;
        public static final int crop_image_menu_flip_horizontally = 2131230850;
        public static final int crop_image_menu_flip_vertically = 2131230851;
        public static final int crop_image_menu_rotate_left = 2131230852;
        public static final int crop_image_menu_rotate_right = 2131230853;
        public static final int dialog_close_btn = 2131230861;
        public static final int dialog_content = 2131230862;
        public static final int dialog_message = 2131230863;
        public static final int dialog_title = 2131230864;
        public static final int ej_crop_view_bg = 2131230872;
        public static final int ejoy_crop_image_activity_main = 2131230873;
        public static final int ejoy_crop_image_activity_toolbar = 2131230874;
        public static final int epn_notification_left_icon = 2131230878;
        public static final int epn_notification_left_text = 2131230879;
        public static final int epn_notification_progressbar = 2131230880;
        public static final int epn_notification_right_icon = 2131230881;
        public static final int epn_notification_right_text = 2131230882;
        public static final int epn_notification_title = 2131230883;
        public static final int fitCenter = 2131230889;
        public static final int group_header_divider = 2131230895;
        public static final int iv_close = 2131230908;
        public static final int list_view = 2131230917;
        public static final int off = 2131230934;
        public static final int on = 2131230935;
        public static final int onTouch = 2131230936;
        public static final int oval = 2131230938;
        public static final int permission_name = 2131230943;
        public static final int permission_status = 2131230944;
        public static final int preview_view = 2131230945;
        public static final int rectangle = 2131230956;
        public static final int viewfinder_view = 2131231048;
        public static final int window_wv = 2131231052;
        public static final int wv_toolbar_left_layout = 2131231055;
        public static final int wv_toolbar_right_layout = 2131231056;
    }

    public static final class layout {
        public static final int ejoy_crop_image_activity = 2131427371;
        public static final int ejoy_crop_image_view = 2131427372;
        public static final int fenvevio_activity_capture = 2131427373;
        public static final int fenvevio_blank_layout = 2131427374;
        public static final int fenvevio_float_browser_layout = 2131427375;
        public static final int fenvevio_modal_dialog = 2131427376;
        public static final int fenvevio_modal_permission_setting_child_item = 2131427377;
        public static final int fenvevio_modal_permission_setting_dialog = 2131427378;
        public static final int fenvevio_modal_permission_setting_group_item = 2131427379;
        public static final int fenvevio_progressbar_notification = 2131427380;
    }

    public static final class raw {
        public static final int beep = 2131558400;
        public static final int fenvevio_progressbar = 2131558403;
    }

    public static final class style {
        public static final int EjoyAgreementDialog = 2131689641;
        public static final int EjoyAgreementDialogHoneycomb = 2131689642;
        public static final int EjoyLingxiCloseBtnStyle = 2131689643;
        public static final int EjoyLingxiDialog = 2131689644;
        public static final int EjoyLingxiDialogTitleStyle = 2131689645;
        public static final int FenvevioNoAnimation = 2131689646;
        public static final int FenvevioNoAnimationAppTheme = 2131689647;
        public static final int LingxiBlankButtonStyle = 2131689648;
        public static final int LingxiGradientButtonStyle = 2131689649;
        public static final int WebView_Dialog_FullScreen = 2131689790;
        public static final int fenvevio_qrcode_activity_theme = 2131689876;
    }
}

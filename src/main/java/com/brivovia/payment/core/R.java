package com.brivovia.payment.core;

/**
 * 读取资源包的所有ID的类
 * 
 *
 */
public final class R {

	private R() {}

public static final class drawable {
public static final int bg_dialog_btn=0x7f070058;
public static final int bg_dialog_content=0x7f070059;
public static final int bg_header_bar=0x7f07005a;
public static final int bg_progress_dialog_content=0x7f07005b;
public static final int bg_round_btn=0x7f07005c;
public static final int design_dialog_bg=0x7f070090;
public static final int ic_network_error=0x7f0700b2;
public static final int ic_progress_dialog=0x7f0700b3;
public static final int title_back_icon=0x7f0700d3;
public static final int title_close_icon=0x7f0700d4;
public static final int webview_progressbar=0x7f0700d7;
}
public static final class id {

public static final int btn_back=0x7f080056;
public static final int btn_cancel=0x7f080057;
public static final int btn_confirm=0x7f080058;
public static final int btn_dialog=0x7f080059;
public static final int btn_exit=0x7f08005a;
public static final int btn_jump_fragment_one=0x7f08005b;
public static final int btn_retry=0x7f08005e;
public static final int fragment_content_container=0x7f0800ac;
public static final int fragment_header_container=0x7f0800ad;
public static final int iv_back=0x7f0800bb;
public static final int iv_close=0x7f0800bc;
public static final int iv_progress=0x7f0800bd;
public static final int ll_error=0x7f0800c6;
public static final int progress_bar=0x7f0800e7;
public static final int state_layout=0x7f080110;
public static final int tv=0x7f080136;
public static final int tv_content=0x7f080137;
public static final int tv_content_tips=0x7f080138;
public static final int tv_error_tips=0x7f080139;
public static final int tv_title=0x7f08013a;
public static final int v_divider=0x7f080143;
}
public static final class layout {
public static final int base_dialog_fragment_wrapper_normal=0x7f0b001c;
public static final int base_fragment_wrapper_normal=0x7f0b001d;
public static final int base_title_bar=0x7f0b001e;
public static final int common_alert_dialog=0x7f0b0026;
public static final int common_design_dialog=0x7f0b0027;
public static final int common_progress_dialog=0x7f0b0028;
public static final int dialog_fragment_one=0x7f0b002a;
public static final int main_fragment=0x7f0b0038;
public static final int page_webview=0x7f0b004e;
public static final int sub_fragment_one=0x7f0b0053;
}
}

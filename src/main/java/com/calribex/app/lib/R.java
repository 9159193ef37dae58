package com.calribex.app.lib;

import android.content.Context;

/** The SDK's resource ids, looked up by name in the host app's resources (conR). */
public final class R {
    public static Context conR;

    static int get(String name, String type) {
        return conR.getResources().getIdentifier(name, type, conR.getPackageName());
    }

    public static final class anim {
        public static int appear_to_left = get("appear_to_left", "anim");
        public static int appear_to_right = get("appear_to_right", "anim");
        public static int disappear_to_left = get("disappear_to_left", "anim");
        public static int disappear_to_right = get("disappear_to_right", "anim");
    }

    public static final class color {
        public static int TextColorGray = get("TextColorGray", "color");
    }

    public static final class drawable {
        public static int payeco_plugin_bomarr = get("payeco_plugin_bomarr", "drawable");
        public static int slt_btn_yellow_gray = get("slt_btn_yellow_gray", "drawable");
        public static int xmw_butbggray = get("xmw_butbggray", "drawable");
        public static int xmw_corner_blue = get("xmw_corner_blue", "drawable");
        public static int xmw_corner_gray = get("xmw_corner_gray", "drawable");
        public static int xmw_ic_next = get("xmw_ic_next", "drawable");
        public static int xmw_new_dropdown = get("xmw_new_dropdown", "drawable");
        public static int xmw_new_pullup = get("xmw_new_pullup", "drawable");
        public static int xmw_nomalbg = get("xmw_nomalbg", "drawable");
    }

    public static final class id {
        public static int account_item_layout = get("account_item_layout", "id");
        public static int account_item_text = get("account_item_text", "id");
        public static int account_options_list = get("account_options_list", "id");
        public static int alert_close = get("alert_close", "id");
        public static int auto_layout = get("auto_layout", "id");
        public static int auto_user = get("auto_user", "id");
        public static int back_page_login = get("back_page_login", "id");
        public static int back_page_register_name = get("back_page_register_name", "id");
        public static int back_page_register_phone = get("back_page_register_phone", "id");
        public static int btn_cancel = get("btn_cancel", "id");
        public static int btn_copy = get("btn_copy", "id");
        public static int btn_ok = get("btn_ok", "id");
        public static int change_phone_btn = get("change_phone_btn", "id");
        public static int change_success_btn = get("change_success_btn", "id");
        public static int cre_getcode = get("cre_getcode", "id");
        public static int del_account = get("del_account", "id");
        public static int dl_dialog_button_cancel1 = get("dl_dialog_button_cancel1", "id");
        public static int dl_dl_edit1 = get("dl_dl_edit1", "id");
        public static int dl_dl_edit2 = get("dl_dl_edit2", "id");
        public static int dl_dl_lin = get("dl_dl_lin", "id");
        public static int editHide = get("editHide", "id");
        public static int editHide1 = get("editHide1", "id");
        public static int find_back = get("find_back", "id");
        public static int find_back1 = get("find_back1", "id");
        public static int find_pay_password = get("find_pay_password", "id");
        public static int find_pwd = get("find_pwd", "id");
        public static int find_pwd_btn = get("find_pwd_btn", "id");
        public static int find_reset_login_password = get("find_reset_login_password", "id");
        public static int get_code = get("get_code", "id");
        public static int guest_login_bottom1 = get("guest_login_bottom1", "id");
        public static int guest_login_bottom2 = get("guest_login_bottom2", "id");
        public static int hasAccount = get("hasAccount", "id");
        public static int help_back = get("help_back", "id");
        public static int iv_close = get("iv_close", "id");
        public static int iv_game_icon = get("iv_game_icon", "id");
        public static int iv_icon = get("iv_icon", "id");
        public static int iv_user_icon = get("iv_user_icon", "id");
        public static int ll_bill = get("ll_bill", "id");
        public static int ll_change_pay_password = get("ll_change_pay_password", "id");
        public static int ll_change_phone = get("ll_change_phone", "id");
        public static int ll_charge = get("ll_charge", "id");
        public static int ll_content = get("ll_content", "id");
        public static int ll_gift = get("ll_gift", "id");
        public static int ll_kf = get("ll_kf", "id");
        public static int ll_kf_qq = get("ll_kf_qq", "id");
        public static int ll_pay = get("ll_pay", "id");
        public static int ll_pay_kf = get("ll_pay_kf", "id");
        public static int ll_pay_set = get("ll_pay_set", "id");
        public static int ll_pay_set_first = get("ll_pay_set_first", "id");
        public static int ll_prl = get("ll_prl", "id");
        public static int ll_psw_set = get("ll_psw_set", "id");
        public static int ll_regist_title = get("ll_regist_title", "id");
        public static int ll_repeat_psw = get("ll_repeat_psw", "id");
        public static int ll_reset_login_password = get("ll_reset_login_password", "id");
        public static int ll_root = get("ll_root", "id");
        public static int ll_root1 = get("ll_root1", "id");
        public static int ll_set = get("ll_set", "id");
        public static int ll_update_user = get("ll_update_user", "id");
        public static int ll_xmw_notice_bg = get("ll_xmw_notice_bg", "id");
        public static int login_close = get("login_close", "id");
        public static int login_view = get("login_view", "id");
        public static int login_view_guest = get("login_view_guest", "id");
        public static int lv = get("lv", "id");
        public static int more_dl = get("more_dl", "id");
        public static int more_dlimg = get("more_dlimg", "id");
        public static int new_pay_password = get("new_pay_password", "id");
        public static int new_reset_login_password = get("new_reset_login_password", "id");
        public static int onekey = get("onekey", "id");
        public static int pb = get("pb", "id");
        public static int prl = get("prl", "id");
        public static int prl_xf = get("prl_xf", "id");
        public static int re_name = get("re_name", "id");
        public static int re_pwd = get("re_pwd", "id");
        public static int register_btn = get("register_btn", "id");
        public static int register_phone = get("register_phone", "id");
        public static int register_phone_bottom_1 = get("register_phone_bottom_1", "id");
        public static int register_phone_bottom_2 = get("register_phone_bottom_2", "id");
        public static int register_user_bottom1 = get("register_user_bottom1", "id");
        public static int register_user_bottom2 = get("register_user_bottom2", "id");
        public static int register_view = get("register_view", "id");
        public static int rephone_btn = get("rephone_btn", "id");
        public static int rephone_code = get("rephone_code", "id");
        public static int rephone_number = get("rephone_number", "id");
        public static int rephone_pw = get("rephone_pw", "id");
        public static int rephone_send = get("rephone_send", "id");
        public static int reset_login_success_btn = get("reset_login_success_btn", "id");
        public static int rl_close = get("rl_close", "id");
        public static int rl_find_psw_title = get("rl_find_psw_title", "id");
        public static int rl_findtype_title = get("rl_findtype_title", "id");
        public static int rl_help_title = get("rl_help_title", "id");
        public static int rl_next = get("rl_next", "id");
        public static int rl_regist_phone_title = get("rl_regist_phone_title", "id");
        public static int rl_update_user = get("rl_update_user", "id");
        public static int rl_welcome = get("rl_welcome", "id");
        public static int show_welcome_cnum = get("show_welcome_cnum", "id");
        public static int switch_btn = get("switch_btn", "id");
        public static int tip_close = get("tip_close", "id");
        public static int tip_message = get("tip_message", "id");
        public static int tv_1 = get("tv_1", "id");
        public static int tv_11 = get("tv_11", "id");
        public static int tv_12 = get("tv_12", "id");
        public static int tv_13 = get("tv_13", "id");
        public static int tv_14 = get("tv_14", "id");
        public static int tv_15 = get("tv_15", "id");
        public static int tv_16 = get("tv_16", "id");
        public static int tv_2 = get("tv_2", "id");
        public static int tv_3 = get("tv_3", "id");
        public static int tv_4 = get("tv_4", "id");
        public static int tv_5 = get("tv_5", "id");
        public static int tv_6 = get("tv_6", "id");
        public static int tv_agreement = get("tv_agreement", "id");
        public static int tv_agreement2 = get("tv_agreement2", "id");
        public static int tv_amount = get("tv_amount", "id");
        public static int tv_back = get("tv_back", "id");
        public static int tv_change = get("tv_change", "id");
        public static int tv_change_phone = get("tv_change_phone", "id");
        public static int tv_change_psw = get("tv_change_psw", "id");
        public static int tv_charge = get("tv_charge", "id");
        public static int tv_close = get("tv_close", "id");
        public static int tv_code = get("tv_code", "id");
        public static int tv_connect_kf = get("tv_connect_kf", "id");
        public static int tv_content = get("tv_content", "id");
        public static int tv_g_content = get("tv_g_content", "id");
        public static int tv_get_code = get("tv_get_code", "id");
        public static int tv_gg = get("tv_gg", "id");
        public static int tv_gift_content = get("tv_gift_content", "id");
        public static int tv_gift_time = get("tv_gift_time", "id");
        public static int tv_gift_title = get("tv_gift_title", "id");
        public static int tv_gift_use = get("tv_gift_use", "id");
        public static int tv_kf = get("tv_kf", "id");
        public static int tv_lb = get("tv_lb", "id");
        public static int tv_mm_coin = get("tv_mm_coin", "id");
        public static int tv_mm_text = get("tv_mm_text", "id");
        public static int tv_name = get("tv_name", "id");
        public static int tv_next = get("tv_next", "id");
        public static int tv_null = get("tv_null", "id");
        public static int tv_order_id = get("tv_order_id", "id");
        public static int tv_pay = get("tv_pay", "id");
        public static int tv_phone = get("tv_phone", "id");
        public static int tv_psw_des = get("tv_psw_des", "id");
        public static int tv_psw_des2 = get("tv_psw_des2", "id");
        public static int tv_resume = get("tv_resume", "id");
        public static int tv_sdk_name = get("tv_sdk_name", "id");
        public static int tv_sdk_version = get("tv_sdk_version", "id");
        public static int tv_set_info = get("tv_set_info", "id");
        public static int tv_status = get("tv_status", "id");
        public static int tv_status_des = get("tv_status_des", "id");
        public static int tv_text01 = get("tv_text01", "id");
        public static int tv_text02 = get("tv_text02", "id");
        public static int tv_time = get("tv_time", "id");
        public static int tv_title = get("tv_title", "id");
        public static int tv_user = get("tv_user", "id");
        public static int tv_user_name = get("tv_user_name", "id");
        public static int tv_xf_null = get("tv_xf_null", "id");
        public static int tv_xmb = get("tv_xmb", "id");
        public static int tv_xmw = get("tv_xmw", "id");
        public static int tv_xmwhelp_back = get("tv_xmwhelp_back", "id");
        public static int tv_zd = get("tv_zd", "id");
        public static int tv_zf_text = get("tv_zf_text", "id");
        public static int tv_zx = get("tv_zx", "id");
        public static int up_iv_icon = get("up_iv_icon", "id");
        public static int update_user_btn = get("update_user_btn", "id");
        public static int user_view = get("user_view", "id");
        public static int userlogin_bottom1 = get("userlogin_bottom1", "id");
        public static int userlogin_bottom2 = get("userlogin_bottom2", "id");
        public static int userlogin_bottom3 = get("userlogin_bottom3", "id");
        public static int wb_content = get("wb_content", "id");
        public static int webview = get("webview", "id");
        public static int wel_iv_icon = get("wel_iv_icon", "id");
        public static int wv_pay = get("wv_pay", "id");
        public static int xm_btn = get("xm_btn", "id");
        public static int xmw_exit_image = get("xmw_exit_image", "id");
        public static int xmw_findtypeview = get("xmw_findtypeview", "id");
        public static int xmw_help = get("xmw_help", "id");
        public static int xmw_helptencentnum = get("xmw_helptencentnum", "id");
        public static int xmw_new_psw = get("xmw_new_psw", "id");
        public static int xmw_new_psw_again = get("xmw_new_psw_again", "id");
        public static int xmw_new_user = get("xmw_new_user", "id");
        public static int xmw_old_phone = get("xmw_old_phone", "id");
        public static int xmw_phone = get("xmw_phone", "id");
        public static int xmw_phonefind = get("xmw_phonefind", "id");
        public static int xmw_phonefindview = get("xmw_phonefindview", "id");
        public static int xmw_ss_pwd = get("xmw_ss_pwd", "id");
        public static int xmw_ss_user = get("xmw_ss_user", "id");
        public static int xmw_xmt_msg = get("xmw_xmt_msg", "id");
        public static int xmwhelp_back = get("xmwhelp_back", "id");
        public static int xmwhelp_view = get("xmwhelp_view", "id");
        public static int xmwqiehuan = get("xmwqiehuan", "id");
        public static int xmwtipa = get("xmwtipa", "id");
        public static int xmwtuichu = get("xmwtuichu", "id");
    }

    public static final class layout {
        public static int account_item = get("account_item", "layout");
        public static int account_option = get("account_option", "layout");
        public static int act_web = get("act_web", "layout");
        public static int h5_pay_dialog = get("h5_pay_dialog", "layout");
        public static int item_gg = get("item_gg", "layout");
        public static int item_gift = get("item_gift", "layout");
        public static int item_lv = get("item_lv", "layout");
        public static int item_order = get("item_order", "layout");
        public static int item_zx = get("item_zx", "layout");
        public static int notice_dialog = get("notice_dialog", "layout");
        public static int xmt_view = get("xmt_view", "layout");
        public static int xmw_act_gift_detail = get("xmw_act_gift_detail", "layout");
        public static int xmw_c_pay = get("xmw_c_pay", "layout");
        public static int xmw_c_real_name_auth = get("xmw_c_real_name_auth", "layout");
        public static int xmw_c_screenshot = get("xmw_c_screenshot", "layout");
        public static int xmw_c_user = get("xmw_c_user", "layout");
        public static int xmw_c_webview = get("xmw_c_webview", "layout");
        public static int xmw_c_wkdialog = get("xmw_c_wkdialog", "layout");
        public static int xmw_gift_dialog = get("xmw_gift_dialog", "layout");
        public static int xmw_user_center = get("xmw_user_center", "layout");
        public static int xmw_user_comment = get("xmw_user_comment", "layout");
        public static int xmw_user_land = get("xmw_user_land", "layout");
        public static int xmw_user_port = get("xmw_user_port", "layout");
        public static int xmw_user_update = get("xmw_user_update", "layout");
        public static int xmwalert_exit_layout = get("xmwalert_exit_layout", "layout");
        public static int xmwlogo_view = get("xmwlogo_view", "layout");
        public static int xmwprogressdialog = get("xmwprogressdialog", "layout");
        public static int xmwtip_layout = get("xmwtip_layout", "layout");
    }

    public static final class style {
        public static int SDK_Mydialog = get("SDK_Mydialog", "style");
        public static int xmw_AlertDialog_new = get("xmw_AlertDialog_new", "style");
    }
}

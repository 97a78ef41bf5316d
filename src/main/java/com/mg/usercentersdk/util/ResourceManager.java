/*
 * Looks up, by name, the ids of the SDK's layouts, strings, style and two dimensions within the
 * host app's package. The results are kept in public static fields for the dialogs to read.
 * Lookups use Resources.getIdentifier, so a missing layout, string or style leaves its field at 0
 * instead of failing. The two dimensions are converted to pixels immediately. init must run with
 * an activity that belongs to the package holding these resources.
 */
package com.mg.usercentersdk.util;

import android.app.Activity;
import android.content.res.Resources;

/**
 * 按名称从应用资源中查找SDK界面用到的布局、文字、样式和尺寸。
 * init 之前这些 id 都是 0。
 */
public class ResourceManager {
    // 布局
    public static int mg_sdk_login_dialog_xml;
    public static int mg_sdk_register_dialog_xml;
    public static int mg_sdk_visitor_dialog_xml;
    public static int mg_sdk_existing_account_login_dialog_xml;
    public static int mg_sdk_login_dialog_userlist_xml;
    public static int mg_sdk_bind_email_dialog_xml;
    public static int mg_sdk_anti_addition_dialog_xml;

    // 文字
    public static int mg_sdk_login_success;
    public static int mg_sdk_register_success;
    public static int mg_sdk_network_hint;
    public static int mg_sdk_observe_term;
    public static int mg_sdk_username_password_no_null;
    public static int mg_sdk_string_message_code_has_send;
    public static int mg_sdk_bind_mobile_success_hint;
    public static int login_view_bind_email_get_code;
    public static int login_view_bind_email_sent_code;
    public static int mg_sdk_anti_addition_no_null;
    public static int mg_sdk_anti_addition_success;
    public static int mg_sdk_anti_addition_failed;

    // 对话框样式
    public static int mg_sdk_dialog_style;

    // 对话框宽度(像素): 竖屏 / 横屏
    public static int mg_sdk_dialog_layout_width;
    public static int mg_sdk_hint_dialog_layout_width_orientation;

    /**
     * Kept from init so id can resolve names without an activity argument; id must not run before
     * init sets them.
     */
    private static Resources res;
    private static String pkg;

    public static void init(Activity activity) {
        res = activity.getResources();
        pkg = activity.getPackageName();

        // A missing layout, string or style id stays 0, and the failure only appears later, when
        // that id is inflated or read.
        mg_sdk_login_dialog_xml = id("mg_sdk_login_dialog", "layout");
        mg_sdk_register_dialog_xml = id("mg_sdk_register_dialog", "layout");
        mg_sdk_visitor_dialog_xml = id("mg_sdk_visitor_dialog", "layout");
        mg_sdk_existing_account_login_dialog_xml = id("mg_sdk_existing_account_login_dialog", "layout");
        mg_sdk_login_dialog_userlist_xml = id("mg_sdk_login_dialog_userlist", "layout");
        mg_sdk_bind_email_dialog_xml = id("mg_sdk_bind_email_dialog", "layout");
        mg_sdk_anti_addition_dialog_xml = id("mg_sdk_anti_addition_dialog", "layout");

        mg_sdk_login_success = id("mg_sdk_login_success", "string");
        mg_sdk_register_success = id("mg_sdk_register_success", "string");
        mg_sdk_network_hint = id("mg_sdk_network_hint", "string");
        mg_sdk_observe_term = id("mg_sdk_observe_term", "string");
        mg_sdk_username_password_no_null = id("mg_sdk_username_password_no_null", "string");
        mg_sdk_string_message_code_has_send = id("mg_sdk_string_message_code_has_send", "string");
        mg_sdk_bind_mobile_success_hint = id("mg_sdk_bind_mobile_success_hint", "string");
        login_view_bind_email_get_code = id("login_view_bind_email_get_code", "string");
        login_view_bind_email_sent_code = id("login_view_bind_email_sent_code", "string");
        mg_sdk_anti_addition_no_null = id("mg_sdk_anti_addition_no_null", "string");
        mg_sdk_anti_addition_success = id("mg_sdk_anti_addition_success", "string");
        mg_sdk_anti_addition_failed = id("mg_sdk_anti_addition_failed", "string");

        mg_sdk_dialog_style = id("mg_sdk_dialog_style", "style");

        // getDimensionPixelSize rounds the dimension to whole pixels; if the dimen is missing, its
        // id is 0 and the call throws Resources.NotFoundException, stopping init here.
        mg_sdk_dialog_layout_width = res.getDimensionPixelSize(id("mg_sdk_dialog_layout_width", "dimen"));
        mg_sdk_hint_dialog_layout_width_orientation = res.getDimensionPixelSize(id("mg_sdk_hint_dialog_layout_width_orientation", "dimen"));
    }

    private static int id(String name, String type) {
        // Returns 0 when no resource with that name and type exists in pkg, for example a misspelt
        // name.
        return res.getIdentifier(name, type, pkg);
    }
}

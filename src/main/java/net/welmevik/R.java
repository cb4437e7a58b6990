package net.welmevik;

/**
 * automatically generated assist class to allow compile-time checking and
 * labeling of project resources.
 *
 */
public final class R {
    public static final class attr {
    }

    public static final class color {
        public static final int dark_color = 0x7f060001;
        public static final int error_message = 0x7f060003;
        public static final int light_color = 0x7f060002;
        public static final int main_back_color = 0x7f060004;
        public static final int white_text = 0x7f060000;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f020000;
        public static final int login_button = 0x7f020001;
    }

    public static final class id {
        public static final int TextView01 = 0x7f0a0023;
        public static final int TextView02 = 0x7f0a0018;
        public static final int TextView03 = 0x7f0a001a;
        public static final int TextView04 = 0x7f0a001c;
        public static final int TextView05 = 0x7f0a001e;
        public static final int billing_supported = 0x7f0a000d;
        public static final int buy_button = 0x7f0a000e;
        public static final int config_edit_nickname = 0x7f0a002b;
        public static final int config_for_welmevik = 0x7f0a002d;
        public static final int config_logout = 0x7f0a002c;
        public static final int description = 0x7f0a0004;
        public static final int device_nickname_button1 = 0x7f0a0003;
        public static final int device_nickname_editText1 = 0x7f0a0002;
        public static final int device_nickname_textView1 = 0x7f0a0001;
        public static final int item_choices = 0x7f0a000f;
        public static final int item_name = 0x7f0a0006;
        public static final int item_quantity = 0x7f0a0007;
        public static final int linearLayout1 = 0x7f0a0000;
        public static final int log = 0x7f0a0014;
        public static final int main_button1 = 0x7f0a000c;
        public static final int main_footer_textView1 = 0x7f0a000a;
        public static final int main_footer_textView2 = 0x7f0a000b;
        public static final int main_textView_welmevik = 0x7f0a0009;
        public static final int main_textView_email = 0x7f0a0008;
        public static final int owned_items = 0x7f0a0012;
        public static final int payload_edit_button = 0x7f0a0010;
        public static final int payload_text = 0x7f0a0005;
        public static final int purchase_button_restore_transaction = 0x7f0a0024;
        public static final int purchase_button_subscription = 0x7f0a0017;
        public static final int purchase_button_test102 = 0x7f0a0019;
        public static final int purchase_button_test103 = 0x7f0a001b;
        public static final int purchase_button_test104 = 0x7f0a001d;
        public static final int purchase_button_test105 = 0x7f0a001f;
        public static final int purchase_button_upload = 0x7f0a0022;
        public static final int purchase_description_text_view = 0x7f0a0020;
        public static final int purchase_textView1 = 0x7f0a0016;
        public static final int purchase_textView2 = 0x7f0a0021;
        public static final int restore_button = 0x7f0a0013;
        public static final int subscriptions_edit_button = 0x7f0a0011;
        public static final int terminal_lock = 0x7f0a0025;
        public static final int terminal_lock_editText_password = 0x7f0a0028;
        public static final int terminal_lock_release_button = 0x7f0a0029;
        public static final int terminal_lock_simple = 0x7f0a002a;
        public static final int terminal_lock_textView_explane = 0x7f0a0027;
        public static final int terminal_lock_textView_title = 0x7f0a0026;
        public static final int text_purchase_information = 0x7f0a0015;
    }

    public static final class layout {
        public static final int device_nickname = 0x7f030000;
        public static final int edit_payload = 0x7f030001;
        public static final int item_row = 0x7f030002;
        public static final int main = 0x7f030003;
        public static final int main_not_login = 0x7f030004;
        public static final int purchase = 0x7f030005;
        public static final int purchase2 = 0x7f030006;
        public static final int terminal_lock = 0x7f030007;
        public static final int terminal_lock_simple = 0x7f030008;
    }

    public static final class menu {
        public static final int menu = 0x7f090000;
    }

    public static final class raw {
        public static final int fire_pager = 0x7f050000;
    }

    public static final class string {
        public static final int about_welmevik = 0x7f070012;
        public static final int alarm_alert_dialog_message = 0x7f070013;
        public static final int app_name = 0x7f070000;
        public static final int billing_not_supported_message = 0x7f070033;
        public static final int billing_not_supported_title = 0x7f070032;
        public static final int buy = 0x7f070029;
        public static final int cannot_connect_message = 0x7f070031;
        public static final int cannot_connect_title = 0x7f070030;
        public static final int complete_first_login = 0x7f070008;
        public static final int config_btn_edit_nickname = 0x7f07001e;
        public static final int config_btn_for_welmevik = 0x7f070021;
        public static final int config_btn_for_http_header = 0x7f070022;
        public static final int config_btn_logout = 0x7f070020;
        public static final int config_btn_purchase = 0x7f07001f;
        public static final int device_nickname_button1 = 0x7f07000b;
        public static final int device_nickname_complete = 0x7f07000c;
        public static final int device_nickname_textView1 = 0x7f07000a;
        public static final int edit_payload = 0x7f07002b;
        public static final int edit_payload_accept = 0x7f07003d;
        public static final int edit_payload_clear = 0x7f07003e;
        public static final int edit_payload_title = 0x7f07003f;
        public static final int edit_subscriptions = 0x7f07002d;
        public static final int error_message = 0x7f070023;
        public static final int footer_textView1 = 0x7f070010;
        public static final int footer_textView2 = 0x7f070011;
        public static final int help_url = 0x7f070036;
        public static final int item_android_test_purchased = 0x7f070027;
        public static final int item_welmevik_test001 = 0x7f070024;
        public static final int item_welmevik_test002 = 0x7f070025;
        public static final int item_welmevik_test101 = 0x7f070026;
        public static final int item_name = 0x7f070038;
        public static final int item_quantity = 0x7f070039;
        public static final int item_row = 0x7f07003a;
        public static final int items_for_sale = 0x7f070028;
        public static final int items_you_own = 0x7f07002c;
        public static final int learn_more = 0x7f070037;
        public static final int login = 0x7f07000d;
        public static final int logout = 0x7f07000e;
        public static final int main_button_login = 0x7f070001;
        public static final int main_button_logout = 0x7f070005;
        public static final int main_location_setting_message = 0x7f070004;
        public static final int main_textView1 = 0x7f070006;
        public static final int main_textView2 = 0x7f070007;
        public static final int main_textView_login_message_1 = 0x7f070002;
        public static final int main_textView_login_message_2 = 0x7f070003;
        public static final int payload_text = 0x7f07003c;
        public static final int purchase_able_information = 0x7f070014;
        public static final int purchase_button_restore_transaction = 0x7f07001d;
        public static final int purchase_button_subscription = 0x7f070016;
        public static final int purchase_button_upload = 0x7f07001b;
        public static final int purchase_description_after = 0x7f070018;
        public static final int purchase_description_before = 0x7f070017;
        public static final int purchase_discription_subscription = 0x7f070015;
        public static final int purchase_purchased_information = 0x7f070019;
        public static final int purchase_restore_transaction = 0x7f07001c;
        public static final int purchase_upload = 0x7f07001a;
        public static final int recent_transactions = 0x7f07002e;
        public static final int recommend_login_message = 0x7f070009;
        public static final int restore_transaction = 0x7f07002f;
        public static final int restoring_transactions = 0x7f07003b;
        public static final int select_item = 0x7f07002a;
        public static final int subscriptions_not_supported_message = 0x7f070035;
        public static final int subscriptions_not_supported_title = 0x7f070034;
        public static final int terminal_lock_editText_hint = 0x7f070042;
        public static final int terminal_lock_explane = 0x7f070041;
        public static final int terminal_lock_password_ng = 0x7f070044;
        public static final int terminal_lock_release_button = 0x7f070043;
        public static final int terminal_lock_title = 0x7f070040;
        public static final int wait_for_load = 0x7f07000f;
    }

    public static final class style {
        public static final int AppTheme = 0x7f080000;
    }

    public static final class xml {
        public static final int device_admin = 0x7f040000;
    }
}

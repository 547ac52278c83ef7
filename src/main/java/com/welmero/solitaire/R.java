package com.welmero.solitaire;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;
        public static int ic_launcher_round = 2131427329;
        public static int ic_stat_ic_notification = 2131427330;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131558428;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131558436;
        public static int default_notification_channel_id = 2131558456;
        public static int default_notification_channel_name = 2131558457;
        public static int default_web_client_id = 2131558458;
        public static int exit_str = 2131558460;
        public static int fcm_message = 2131558465;
        public static int gcm_defaultSenderId = 2131558466;
        public static int google_api_key = 2131558468;
        public static int google_app_id = 2131558469;
        public static int google_crash_reporting_api_key = 2131558470;
        public static int google_storage_bucket = 2131558471;
        public static int msg_subscribe_failed = 2131558472;
        public static int project_id = 2131558487;

        private string() {
        }
    }
}

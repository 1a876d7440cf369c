package tal.auth.fusion.tal_device_sdk;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int tal_device_app_name = 2131558690;
        public static final int tal_device_data_parse_error = 2131558691;
        public static final int tal_device_net_error = 2131558692;
        public static final int tal_device_server_error = 2131558693;
        public static final int tray__authority = 2131558711;

        private string() {
        }
    }
}

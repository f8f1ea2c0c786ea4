package com.selmetec.palmtaxi.sdk;

public final class R {
    public static final class string {
        public static final int palmtaxi_error_format = 2131230882;
        public static final int palmtaxi_error_network = 2131230883;
        public static final int palmtaxi_error_runtime = 2131230884;
        public static final int palmtaxi_error_server_error = 2131230885;
        public static final int palmtaxi_error_timeout = 2131230886;
        public static final int palmtaxi_error_unknown = 2131230887;
        public static final int palmtaxi_error_wrong_request = 2131230888;
    }
}

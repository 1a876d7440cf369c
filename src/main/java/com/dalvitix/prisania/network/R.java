package com.dalvitix.prisania.network;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int net_config_profile = 2131755010;

        private xml() {
        }
    }
}

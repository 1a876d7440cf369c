package com.prisania.dpbase;

public final class R {
    private R() {}

    public static final class id {
        public static final int android_settings_container = 0x7F08003F;
        public static final int android_settings_layout    = 0x7F080040;

        private id() {}
    }

    public static final class layout {
        public static final int layout_android_settings = 0x7F0B0035;

        private layout() {}
    }

    public static final class xml {
        public static final int android_settings = 0x7F100000;

        private xml() {}
    }

    public static final class style {
        public static final int Theme_PrisaNia_DPBaseAndroidSettings = 0x7F0E0175;

        private style() {}
    }
}

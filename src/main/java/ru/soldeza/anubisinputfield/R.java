package ru.soldeza.anubisinputfield;

public final class R {
    private R() {}

    public static final class id {
        public static final int popup = 0x7f0800e0;
        private id() {}
    }

    public static final class layout {
        public static final int popup = 0x7f0b003f;
        private layout() {}
    }
}

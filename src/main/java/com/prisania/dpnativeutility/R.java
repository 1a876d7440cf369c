package com.prisania.dpnativeutility;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int cancel_button = 2131230797;
        public static final int listViewOptions = 2131230901;
        public static final int listview_item_text = 2131230903;
        public static final int message = 2131230921;
        public static final int title = 2131231075;

        private id() {
        }
    }

    public static final class layout {
        public static final int bottom_sheet_modal = 2131427357;
        public static final int listview_layout = 2131427382;

        private layout() {
        }
    }

    public static final class style {
        public static final int Theme_PrisaNia_NativeActionSheet_Transparent_NoActionBar = 2131624310;

        private style() {
        }
    }
}

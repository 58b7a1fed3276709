package com.welmeria.reddidnt;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int xposedscope = 0x7f010000;
    }

    public static final class color {
        private color() {}

        public static int black = 0x7f030002;
        public static int purple_200 = 0x7f030007;
        public static int purple_500 = 0x7f030008;
        public static int purple_700 = 0x7f030009;
        public static int splash_background_dark = 0x7f03000a;
        public static int splash_background_light = 0x7f03000b;
        public static int teal_200 = 0x7f03000c;
        public static int teal_700 = 0x7f03000d;
        public static int white = 0x7f030010;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_app_icon = 0x7f050000;
        public static int ic_app_logo = 0x7f050001;
        public static int ic_launcher_background = 0x7f050008;
        public static int ic_launcher_background_new = 0x7f050009;
        public static int ic_launcher_foreground = 0x7f05000a;
        public static int ic_launcher_monochrome = 0x7f05000b;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0a0001;
        public static int xposed_description = 0x7f0a0059;
    }

    public static final class style {
        private style() {}

        public static int Theme_Reddidnt = 0x7f0b000a;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f0d0000;
        public static int data_extraction_rules = 0x7f0d0001;
    }
}

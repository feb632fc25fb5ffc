package com.mivenia.famchat;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int icon_bg_end = 2130837508;
        public static int icon_bg_start = 2130837509;
        public static int icon_neon_cyan = 2130837510;
        public static int icon_neon_pink = 2130837511;
        public static int icon_neon_purple = 2130837512;
        public static int mivenia_bg = 2130837517;
        public static int mivenia_green = 2130837518;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2130968582;
        public static int ic_launcher_foreground = 2130968583;
        public static int verified = 2130968597;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131230720;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131296257;
    }
    public static final class style {
        private style() {}
        public static int Theme_MiveniaFamChat = 2131361800;
    }
    public static final class xml {
        private xml() {}
        public static int network_security_config = 2131492864;
    }
}

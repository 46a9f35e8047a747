package com.landenia.app.main;

public final class R {
    public static final class id {
        public static final int main     = 0x7a040000;
        public static final int content_child = 0x7a040001;
    }

    public static final class layout {
        public static final int cocos_activity_main = 0x7a020000;
    }

    public static final class string {
        public static final int app_name = 0x7a030000;
    }
}

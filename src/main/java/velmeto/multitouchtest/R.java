package velmeto.multitouchtest;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int main_bg=0x7f020001;
        public static final int screen_bg=0x7f020002;
    }
    public static final class id {
        public static final int ad=0x7f050008;
        public static final int counter=0x7f050005;
        public static final int lines=0x7f050000;
        public static final int multi_touch=0x7f050007;
        public static final int numbers=0x7f050001;
        public static final int phone=0x7f050003;
        public static final int phone_name=0x7f050004;
        public static final int size=0x7f050002;
        public static final int start_text=0x7f050006;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello=0x7f040001;
    }
}

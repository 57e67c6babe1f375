package app.defender.mobileapp;

public final class R {
    public static final class color {
        public static final int red=0x7f080003;
    }
    public static final class drawable {
        public static final int icon=0x7f020008;
    }
    public static final class layout {
        public static final int main=0x7f030009;
    }
    public static final class raw {

        public static final int devstore=0x7f050001;
        
        public static final int streamlinestore=0x7f050002;
    }
    public static final class string {
        public static final int app_name=0x7f090009;
        public static final int hello=0x7f090012;
    }
}

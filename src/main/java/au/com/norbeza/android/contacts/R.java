package au.com.norbeza.android.contacts;

/**
 * Auto-generated R file to refer to resources in project. This file is
 * generated from the resources in the res/ directory.
 *
 */
public final class R {
    public static final class string {
        public static final int app_name=0x7f070042;
        public static final int hello=0x7f0700a8;
    }
    public static final class layout {
        public static final int main=0x7f030054;
    }
    public static final class drawable {
        public static final int icon=0x7f020078;
    }
}

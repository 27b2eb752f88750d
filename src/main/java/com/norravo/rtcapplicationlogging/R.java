package com.norravo.rtcapplicationlogging;

/**
 *
 *  Do not modify the contents of this file.
 *
 */

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f070062;
    }

    public static final class string {
        public static final int app_name=0x7f0c001d;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f0d0007;
        public static final int AppTheme=0x7f0d0008;
    }
}

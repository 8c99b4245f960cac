package com.weltenix.smsshare2.util;

/**
 * The app's resources read through this name, in the shape of R; each refers to the one generated R.
 */
public final class R {

    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int no_anim = com.weltenix.smsshare2.R.anim.no_anim;
        public static final int open_as_dialog = com.weltenix.smsshare2.R.anim.open_as_dialog;
    }

    public static final class array {
        private array() {
        }

        public static final int avatar_colors = com.weltenix.smsshare2.R.array.avatar_colors;
    }

    public static final class id {
        private id() {
        }

        public static final int subtitle = com.weltenix.smsshare2.R.id.subtitle;
        public static final int title = com.weltenix.smsshare2.R.id.title;
    }

    public static final class layout {
        private layout() {
        }

        public static final int item_suggestion = com.weltenix.smsshare2.R.layout.item_suggestion;
    }

    public static final class string {
        private string() {
        }

        public static final int app_version_str = com.weltenix.smsshare2.R.string.app_version_str;
        public static final int play_store_not_connected = com.weltenix.smsshare2.R.string.play_store_not_connected;
    }
}

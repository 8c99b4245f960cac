package app;

/**
 * The app's resources read through this name, in the shape of R; each refers to the one generated R.
 */
public final class R {

    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int delivered = com.weltenix.smsshare2.R.string.delivered;
        public static final int error = com.weltenix.smsshare2.R.string.error;
        public static final int name_and_others = com.weltenix.smsshare2.R.string.name_and_others;
        public static final int read = com.weltenix.smsshare2.R.string.read;
        public static final int received = com.weltenix.smsshare2.R.string.received;
        public static final int sent = com.weltenix.smsshare2.R.string.sent;
    }
}

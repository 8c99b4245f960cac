/*
 * Holds one raw resource id, msalConfig, with the same value as its R.raw field.
 */
package res;

/**
 * The app's raw resources read through this name; each refers to the one generated R.
 */
public final class ConfigRes {

    private ConfigRes() {
    }

    public static final int msalConfig = com.weltenix.smsshare2.R.raw.msalConfig;
}

/*
 * Exposes the xml resource id remoteConfigDefaults from the generated R.
 */
package app.ids;

/**
 * The app's xml resources read through this name; each refers to the one generated R.
 */
public final class XmlRes {

    private XmlRes() {
    }

    public static final int remoteConfigDefaults = com.weltenix.smsshare2.R.xml.remoteConfigDefaults;
}

/*
 * Describes one promoted app and uses the package manager to check whether that app is installed
 * and whether its required package is present. A null requiredPackage counts as a requirement that
 * is always met.
 */
package app.promo;

import android.content.Context;

import com.weltenix.smsshare2.util.SmsShareUtils;

public class PromoApp {
    public final String packageName;
    /**
     * String resource ids for the menu title and the promo summary text.
     */
    public final int titleRes;
    public final int summaryRes;
    public final String requiredPackage;

    public PromoApp(String packageName, int titleRes, int summaryRes, String requiredPackage) {
        this.packageName = packageName;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.requiredPackage = requiredPackage;
    }

    public boolean isRequirementMet(Context context) {
        return requiredPackage == null || SmsShareUtils.isPackageInstalled(requiredPackage, context.getPackageManager());
    }

    public boolean isInstalled(Context context) {
        return SmsShareUtils.isPackageInstalled(packageName, context.getPackageManager());
    }
}

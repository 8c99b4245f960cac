/*
 * Promotes the apps in promoApps from inside the running app, always skipping the entry whose
 * package is the running app itself. It adds menu items that open each app or its store page, and
 * it labels not-installed entries in the popup menu once that menu is shown. It also shows a
 * dismissable banner for the first eligible app. Dismissals are stored in the default shared
 * preferences under one key per package: markTooltipShown writes that key and isTooltipShown reads
 * it.
 */
package app.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ids.IdGroupThree;

import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.SmsShareUtils;

import java.lang.reflect.Method;

public class PromoHelper {

    /**
     * Every helper below walks this array in order, and showPromo uses the first eligible entry
     * only.
     */
    public static final PromoApp[] promoApps = new PromoApp[]{
            new PromoApp("com.example.messagesaver", IdGroupThree.promoAppTitle, IdGroupThree.promoAppSummary, null)
    };

    public static void addOtherAppsMenu(Activity activity, Menu menu) {
        String packageName = activity.getApplicationContext().getPackageName();
        for (PromoApp promoApp : promoApps) {
            if (!promoApp.packageName.equals(packageName)) {
                // A click launches the app or opens its store page through launchApp.
                menu.add(promoApp.titleRes).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        launchApp(activity, promoApp);
                        return true;
                    }
                });
            }
        }
    }

    // Looks up the root view of the currently shown popup through the hidden WindowManagerGlobal API.
    private static View findPopupView() {
        try {
            Class wmgClz = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = wmgClz.getMethod("getInstance");
            Object wmg = getInstance.invoke(null);

            Method getViewRootNames = wmgClz.getMethod("getViewRootNames");
            Method getRootView = wmgClz.getMethod("getRootView", String.class);

            String[] viewRootNames = (String[]) getViewRootNames.invoke(wmg);
            // The first root whose name contains "Popup" is returned; a failing reflective call,
            // such as a missing method, is logged and gives null.
            for (String viewRootName : viewRootNames) {
                View rootView = (View) getRootView.invoke(wmg, viewRootName);
                if (viewRootName.contains("Popup")) {
                    return rootView;
                }
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return null;
    }

    /**
     * Depth-first search that returns the first leaf whose getText result equals text exactly;
     * view groups themselves never match. A leaf without getText, or a null root (root.getClass()
     * fails there), throws inside the try and counts as no match.
     */
    private static View findViewWithText(View root, String text) {
        if (root instanceof ViewGroup) {
            ViewGroup groupRoot = (ViewGroup) root;
            for (int i = 0; i < groupRoot.getChildCount(); i++) {
                View v = findViewWithText(groupRoot.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        } else {
            try {
                Method getText = root.getClass().getMethod("getText");
                if (getText != null) {
                    String actualText = (String) getText.invoke(root);
                    if (actualText.equals(text)) {
                        return root;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Starts the app when it is installed and has a launch intent; otherwise, including an
     * installed app with no launchable activity, opens the store details page for the package.
     */
    private static void launchApp(Context context, PromoApp promoApp) {
        boolean installed = SmsShareUtils.isPackageInstalled(promoApp.packageName, context.getPackageManager());
        if (installed) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(promoApp.packageName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
                return;
            }
        }
        SmsShareUtils.openUrl(context, "https://play.google.com/store/apps/details?id=" + promoApp.packageName);
    }

    public static void showTooltipsDelayed(Activity activity, int toolbarId, Menu menu) {
        // A Handler built here runs the lookup 100 ms later on the calling thread's looper, so it
        // can see a popup that appears after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup popupView = (ViewGroup) findPopupView();
                    String notInstalled = activity.getString(IdGroupThree.notInstalled);
                    String packageName = activity.getApplicationContext().getPackageName();
                    for (PromoApp promoApp : promoApps) {
                        if (!promoApp.packageName.equals(packageName)) {
                            if (!promoApp.isInstalled(activity)) {
                                View menuView = findViewWithText(popupView, activity.getString(promoApp.titleRes));
                                // Without a popup, or without a view showing the title, the search
                                // yields null and the entry is skipped.
                                if (menuView == null) {
                                    continue;
                                }
                                // The label is placed with a RelativeLayout BELOW rule, so only
                                // titles that sit in a RelativeLayout get one.
                                if (!(menuView.getParent() instanceof RelativeLayout)) {
                                    continue;
                                }
                                RelativeLayout parent = (RelativeLayout) menuView.getParent();
                                // Checking for an existing label keeps repeated calls from
                                // stacking duplicate labels under the same item.
                                if (findViewWithText(parent, notInstalled) == null) {
                                    TextView tooltipView = new TextView(activity);
                                    tooltipView.setText(notInstalled);
                                    tooltipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.BELOW, menuView.getId());
                                    parent.addView(tooltipView, params);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a popup root that is not a ViewGroup, is logged and the
                    // remaining entries are skipped.
                    AppLog.logException(e);
                }
            }
        }, 100);
    }

    private static void markTooltipShown(Context context, PromoApp promoApp) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("app_tooltip_shown_" + promoApp.packageName, true);
        edit.apply();
    }

    /**
     * Returns true after wiring and showing the banner for the first app that is not this app, is
     * not installed, has its requirement met and was not dismissed; if no app qualifies it returns
     * false and leaves the container untouched.
     */
    public static boolean showPromo(final Context context, final View container, TextView summary, View closeLink) {
        String packageName = context.getApplicationContext().getPackageName();
        for (final PromoApp promoApp : promoApps) {
            if (!promoApp.packageName.equals(packageName) &&
                    !promoApp.isInstalled(context) &&
                    promoApp.isRequirementMet(context) &&
                    !isTooltipShown(context, promoApp)) {
                summary.setText(promoApp.summaryRes);
                closeLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is stored before hiding, so this app's banner is not offered
                        // again.
                        markTooltipShown(context, promoApp);
                        container.setVisibility(View.GONE);
                    }
                });
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchApp(context, promoApp);
                    }
                });
                container.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    private static boolean isTooltipShown(Context context, PromoApp promoApp) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // False until markTooltipShown has written the key for this package.
        return prefs.getBoolean("app_tooltip_shown_" + promoApp.packageName, false);
    }
}

/*
 * Builds the single AppFeatures instance by reflection from a class name stored in a string
 * resource and keeps it in a static field. init wraps load, logging and swallowing failures, while
 * getFeatures returns whatever was last stored, which is null before a successful load.
 */
package app;

import android.content.Context;

import app.ids.IdGroupThree;

import com.weltenix.smsshare2.util.AppLog;

public class FeaturesLoader {

    /**
     * Null until a load succeeds; a later failed load leaves the previous instance in place.
     */
    private static AppFeatures features;

    public static AppFeatures getFeatures() {
        return features;
    }

    public static AppFeatures init(Context context) {
        try {
            features = load(context);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logException(e);
        }
        return features;
    }

    // Instantiates the features class named by a string resource, preferring a Context constructor
    public static AppFeatures load(Context context) {
        try {
            try {
                Class clazz = Class.forName(context.getString(IdGroupThree.featuresClassName));
                //noinspection unchecked
                features = (AppFeatures) clazz.getConstructor(android.content.Context.class).newInstance(context);
            } catch (Exception e) {
                try {
                    Class clazz = Class.forName(context.getString(IdGroupThree.featuresClassName));
                    //noinspection unchecked
                    features = (AppFeatures) clazz.getConstructor().newInstance();
                } catch (Exception e1) {
                    // Rethrows the Context-constructor failure, not the no-arg one.
                    throw e;
                }
            }
            return features;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Caller inference makes T a RuntimeException, so checked exceptions escape undeclared.
        throw (T) thrown;
    }
}

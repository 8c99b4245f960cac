/*
 * Keeps one ObjectBox store for the whole process, built once from EntityModelDefinition with the
 * application context. getBoxStore returns null until initialize has run, and later initialize
 * calls do nothing.
 */
package com.weltenix.smsshare2.messagesweb.db;

import android.content.Context;

import io.objectbox.BoxStore;

public class BoxStoreHolder {
    private static BoxStore boxStore;

    public static BoxStore getBoxStore() {
        return boxStore;
    }

    public static void initialize(Context context) {
        if (boxStore == null) {
            boxStore = EntityModelDefinition.createBoxStoreBuilder()
                    .name("smsshare")
                    .androidContext(context.getApplicationContext())
                    .build();
        }
    }
}

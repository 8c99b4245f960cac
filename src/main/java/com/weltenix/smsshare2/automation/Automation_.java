/*
 * Describes the Automation entity to ObjectBox: its class and name, a Property object for each
 * stored field, which field is the primary key, how to read that key and how to create cursors.
 * Each Property pairs its position in allProperties with a property id. AutomationCursor uses
 * these ids as column numbers when writing, and queries use the Property objects to refer to
 * fields. The two converter-backed properties are stored as strings, while the entity holds a List
 * and a HashMap.
 */
package com.weltenix.smsshare2.automation;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.HashMap;
import java.util.List;

/**
 * Properties for entity "Automation".
 */
public final class Automation_ implements EntityInfo<Automation> {

    public static final Class<Automation> entityClass = Automation.class;

    public static final CursorFactory<Automation> cursorFactory = new AutomationCursor.AutomationCursorFactory();

    @Internal
    static final AutomationIdGetter idGetter = new AutomationIdGetter();

    // Must be initialized before the properties below, which reference it.
    public static final Automation_ entityInfo = new Automation_();

    /**
     * The arguments are ordinal, property id, Java type and name; the extra true marks dbId as the
     * id property that primaryKeyProperty refers to.
     */
    public static final Property<Automation> dbIdProperty = new Property<>(entityInfo, 0, 1, long.class, "dbId", true, "dbId");

    public static final Property<Automation> idProperty = new Property<>(entityInfo, 1, 2, String.class, "id");

    public static final Property<Automation> nameProperty = new Property<>(entityInfo, 2, 3, String.class, "name");

    public static final Property<Automation> daysProperty = new Property<>(entityInfo, 3, 4, int[].class, "days");

    public static final Property<Automation> formatProperty = new Property<>(entityInfo, 4, 5, int.class, "format");

    public static final Property<Automation> timeProperty = new Property<>(entityInfo, 5, 6, int.class, "time");

    public static final Property<Automation> waitForWifiProperty = new Property<>(entityInfo, 6, 7, boolean.class, "waitForWifi");

    public static final Property<Automation> doNotRunOnLowBatteryProperty = new Property<>(entityInfo, 7, 8, boolean.class, "doNotRunOnLowBattery");

    public static final Property<Automation> onlyWhenChargingProperty = new Property<>(entityInfo, 8, 9, boolean.class, "onlyWhenCharging");

    public static final Property<Automation> waitForIdleProperty = new Property<>(entityInfo, 9, 10, boolean.class, "waitForIdle");

    public static final Property<Automation> conversationIdsProperty = new Property<>(entityInfo, 10, 11, String[].class, "conversationIds");

    public static final Property<Automation> shareTypeProperty = new Property<>(entityInfo, 11, 12, int.class, "shareType");

    public static final Property<Automation> addMediaProperty = new Property<>(entityInfo, 12, 13, boolean.class, "addMedia");

    public static final Property<Automation> isRestorableProperty = new Property<>(entityInfo, 13, 14, boolean.class, "isRestorable");

    public static final Property<Automation> shouldZipProperty = new Property<>(entityInfo, 14, 15, boolean.class, "shouldZip");

    public static final Property<Automation> repeatModeProperty = new Property<>(entityInfo, 15, 16, int.class, "repeatMode");

    public static final Property<Automation> schedulingIdProperty = new Property<>(entityInfo, 16, 17, String.class, "schedulingId");

    public static final Property<Automation> savePathsProperty = new Property<>(entityInfo, 17, 18, String[].class, "savePaths");

    public static final Property<Automation> saveTypesProperty = new Property<>(entityInfo, 18, 19, int[].class, "saveTypes");

    /**
     * Stored as a String and converted to and from the entity's List by SaveLocationsConverter.
     */
    public static final Property<Automation> saveLocationsProperty = new Property<>(entityInfo, 19, 20, String.class, "saveLocations", false, "saveLocations", Automation.SaveLocationsConverter.class, List.class);

    public static final Property<Automation> backupsToKeepProperty = new Property<>(entityInfo, 20, 21, int.class, "backupsToKeep");

    /**
     * The ordinal and the property id differ here (21 and 24): the ordinal follows the array
     * position, while AutomationCursor writes this field under id 24.
     */
    public static final Property<Automation> permanentlyDeleteBackupsProperty = new Property<>(entityInfo, 21, 24, boolean.class, "permanentlyDeleteBackups");

    /**
     * Ordinal 22 and property id 22; stored through OldBackupsConverter as a String, while the
     * entity holds a HashMap.
     */
    public static final Property<Automation> backupIdsProperty = new Property<>(entityInfo, 22, 22, String.class, "backupIds", false, "backupIds", Automation.OldBackupsConverter.class, HashMap.class);

    /**
     * Listed in ordinal order from 0 to 22, so each Property's ordinal equals its index in this
     * array.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Automation>[] allProperties = new Property[]{
            dbIdProperty,
            idProperty,
            nameProperty,
            daysProperty,
            formatProperty,
            timeProperty,
            waitForWifiProperty,
            doNotRunOnLowBatteryProperty,
            onlyWhenChargingProperty,
            waitForIdleProperty,
            conversationIdsProperty,
            shareTypeProperty,
            addMediaProperty,
            isRestorableProperty,
            shouldZipProperty,
            repeatModeProperty,
            schedulingIdProperty,
            savePathsProperty,
            saveTypesProperty,
            saveLocationsProperty,
            backupsToKeepProperty,
            permanentlyDeleteBackupsProperty,
            backupIdsProperty
    };

    public static final Property<Automation> primaryKeyProperty = dbIdProperty;

    @Override
    public Class<Automation> getEntityClass() {
        return entityClass;
    }

    @Override
    public int getEntityId() {
        return 7;
    }

    @Override
    public String getEntityName() {
        return "Automation";
    }

    @Override
    public String getDbName() {
        // The stored entity name is the same as the Java class name.
        return "Automation";
    }

    @Override
    public Property<Automation>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<Automation> getIdProperty() {
        return primaryKeyProperty;
    }

    @Override
    public IdGetter<Automation> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<Automation> getCursorFactory() {
        return cursorFactory;
    }

    /**
     * Reads dbId directly; AutomationCursor.getId uses it, and getIdGetter returns it.
     */
    @Internal
    static final class AutomationIdGetter implements IdGetter<Automation> {

        @Override
        public long getId(Automation object) {
            return object.dbId;
        }
    }
}

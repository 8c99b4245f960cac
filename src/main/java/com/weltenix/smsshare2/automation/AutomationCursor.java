/*
 * Writes Automation entities into the ObjectBox store. put reads each stored field and pairs it
 * with its property id from the constants taken from Automation_. The fields are passed to the
 * native cursor in a fixed series of collect calls: the first carries PUT_FLAG_FIRST, and the last
 * carries the entity's dbId with PUT_FLAG_COMPLETE and returns the id the store assigned, which is
 * written back into dbId. The destination list and the backup id map go through the converters
 * declared on Automation, and booleans are sent as 1 or 0.
 */
package com.weltenix.smsshare2.automation;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Queue;

/**
 * CURSOR class for Automation.
 */
public final class AutomationCursor extends Cursor<Automation> {

    /**
     * Each cursor has one converter of each kind and reuses it on every put.
     */
    private final Automation.SaveLocationsConverter saveLocationsConverter =
            new Automation.SaveLocationsConverter();

    private final Automation.OldBackupsConverter backupIdsConverter =
            new Automation.OldBackupsConverter();

    private static final Automation_.AutomationIdGetter idGetter =
            Automation_.idGetter;

    /**
     * These are property ids, not ordinals: idColumn is 2 and permanentlyDeleteBackupsColumn is
     * 24, as declared in Automation_.
     */
    private static final int idColumn = Automation_.idProperty.id;
    private static final int nameColumn = Automation_.nameProperty.id;
    private static final int daysColumn = Automation_.daysProperty.id;
    private static final int formatColumn = Automation_.formatProperty.id;
    private static final int timeColumn = Automation_.timeProperty.id;
    private static final int waitForWifiColumn = Automation_.waitForWifiProperty.id;
    private static final int doNotRunOnLowBatteryColumn = Automation_.doNotRunOnLowBatteryProperty.id;
    private static final int onlyWhenChargingColumn = Automation_.onlyWhenChargingProperty.id;
    private static final int waitForIdleColumn = Automation_.waitForIdleProperty.id;
    private static final int conversationIdsColumn = Automation_.conversationIdsProperty.id;
    private static final int shareTypeColumn = Automation_.shareTypeProperty.id;
    private static final int addMediaColumn = Automation_.addMediaProperty.id;
    private static final int isRestorableColumn = Automation_.isRestorableProperty.id;
    private static final int shouldZipColumn = Automation_.shouldZipProperty.id;
    private static final int repeatModeColumn = Automation_.repeatModeProperty.id;
    private static final int schedulingIdColumn = Automation_.schedulingIdProperty.id;
    private static final int savePathsColumn = Automation_.savePathsProperty.id;
    private static final int saveTypesColumn = Automation_.saveTypesProperty.id;
    private static final int saveLocationsColumn = Automation_.saveLocationsProperty.id;
    private static final int backupsToKeepColumn = Automation_.backupsToKeepProperty.id;
    private static final int permanentlyDeleteBackupsColumn = Automation_.permanentlyDeleteBackupsProperty.id;
    private static final int backupIdsColumn = Automation_.backupIdsProperty.id;

    public AutomationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Automation_.entityInfo, boxStore);
    }

    @Override
    public long getId(Automation entity) {
        return idGetter.getId(entity);
    }

    /**
     * @return The entity ID.
     */
    @Override
    public long put(Automation entity) {
        // An object field passes its column id only when its value is non-null. A null field gets
        // 0, the same id that fills the unused slots below, so no value is written for it.
        int id_ = 0;
        String id = entity.id;
        id_ = id != null ? idColumn : 0;

        String name = entity.name;
        int name_ = name != null ? nameColumn : 0;

        int[] days = entity.days;
        int days_ = days != null ? daysColumn : 0;

        String schedulingId = entity.schedulingId;
        int schedulingId_ = schedulingId != null ? schedulingIdColumn : 0;

        List<AutomationDestination> saveLocations = entity.saveLocations;
        int saveLocations_ = saveLocations != null ? saveLocationsColumn : 0;

        String[] conversationIds = entity.conversationIds;
        int conversationIds_ = conversationIds != null ? conversationIdsColumn : 0;

        String[] savePaths = entity.savePaths;
        int savePaths_ = savePaths != null ? savePathsColumn : 0;

        HashMap<Integer, Queue<String>> backupIds = entity.backupIds;
        int backupIds_ = backupIds != null ? backupIdsColumn : 0;

        int[] saveTypes = entity.saveTypes;
        int saveTypes_ = saveTypes != null ? saveTypesColumn : 0;

        // Only this first call carries PUT_FLAG_FIRST; the calls in between use flag 0 and key 0.
        collectIntArray(cursor, 0, PUT_FLAG_FIRST, days_, days);
        collectIntArray(cursor, 0, 0, saveTypes_, saveTypes);
        collectStringArray(cursor, 0, 0, conversationIds_, conversationIds);
        collectStringArray(cursor, 0, 0, savePaths_, savePaths);

        // saveLocations is turned into JSON here; a null list stays null, and its column id is
        // already 0.
        collect400000(cursor, 0, 0,
                id_, id,
                name_, name,
                schedulingId_, schedulingId,
                saveLocations_, saveLocations != null ? saveLocationsConverter.convertToDatabaseValue(saveLocations) : null);

        // Slots this entity does not need are filled with id 0 and a null or 0 value.
        collect313311(cursor, 0, 0,
                backupIds_, backupIds != null ? backupIdsConverter.convertToDatabaseValue(backupIds) : null,
                0, null,
                0, null,
                0, null,
                formatColumn, entity.format,
                timeColumn, entity.time,
                shareTypeColumn, entity.shareType,
                repeatModeColumn, entity.repeatMode,
                backupsToKeepColumn, entity.backupsToKeep,
                waitForWifiColumn, entity.waitForWifi ? 1 : 0,
                0, 0,
                0, 0);

        collect004000(cursor, 0, 0,
                doNotRunOnLowBatteryColumn, entity.doNotRunOnLowBattery ? 1 : 0,
                onlyWhenChargingColumn, entity.onlyWhenCharging ? 1 : 0,
                waitForIdleColumn, entity.waitForIdle ? 1 : 0,
                addMediaColumn, entity.addMedia ? 1 : 0);

        // Only this call supplies the real key: dbId 0 asks the store for a new id, and any other
        // value overwrites that object.
        long __assignedId = collect004000(cursor, entity.dbId, PUT_FLAG_COMPLETE,
                isRestorableColumn, entity.isRestorable ? 1 : 0,
                shouldZipColumn, entity.shouldZip ? 1 : 0, permanentlyDeleteBackupsColumn, entity.permanentlyDeleteBackups ? 1 : 0,
                0, 0);

        // Writing the id back lets later calls such as Automation.saveBackupIds find the row by
        // dbId.
        entity.dbId = __assignedId;

        return __assignedId;
    }

    /**
     * The factory is exposed as Automation_.cursorFactory so the store can open an
     * AutomationCursor for each transaction.
     */
    @Internal
    static final class AutomationCursorFactory implements CursorFactory<Automation> {
        @Override
        public Cursor<Automation> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new AutomationCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}

/*
 * Writes Participant objects into ObjectBox with one native collect call and copies the returned
 * id into dbId. Participant has no relations, so put does nothing else.
 */
package com.weltenix.smsshare2.messagesweb.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class ParticipantCursor extends Cursor<Participant> {
    private static final Participant_.ParticipantIdGetter idGetter = Participant_.__ID_GETTER;


    private final static int nameId = Participant_.nameProperty.id;

    private final static int phoneId = Participant_.phoneProperty.id;

    @Override
    public final long getId(Participant entity) {
        return idGetter.getId(entity);
    }

    public ParticipantCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, Participant_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(Participant entity) {
        String name = entity.name;
        int __id2 = name != null ? nameId : 0;
        String phone = entity.phone;
        int __id3 = phone != null ? phoneId : 0;
        // Name and phone go with their column ids only when non-null, and with id 0 otherwise,
        // like the padding slots. For example, a participant with a name but a null phone sends
        // nameId and the name, then 0 and null.
        long id = collect313311(this.cursor, entity.dbId, 3, __id2, name, __id3, phone, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0);
        entity.dbId = id;
        return id;
    }

    @Internal
    static final class ParticipantCursorFactory implements CursorFactory<Participant> {
        @Override
        public Cursor<Participant> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ParticipantCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}

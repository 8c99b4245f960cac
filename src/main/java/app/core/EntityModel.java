/*
 * Describes the ObjectBox schema for six entities and hands it to a BoxStoreBuilder. buildModel
 * first records the model-wide last entity, index and relation ids. It then calls one define
 * method per entity and serializes the result to bytes. Each define method gives its entity an
 * id/uid pair and a last property id, then adds each property with its stored name, type code,
 * id/uid pair, flags and, where indexed, an index id/uid. createBoxStoreBuilder wraps those bytes
 * and registers the generated entity-info object for each of the same six entities. The uids are
 * how ObjectBox matches entities and properties in an existing database, so changing any pair
 * changes which stored data a field maps to.
 */
package app.core;

import com.weltenix.smsshare2.automation.Automation_;
import com.weltenix.smsshare2.automation.CloudAccount_;
import com.weltenix.smsshare2.smsdb.database.entities.AttachmentEntity_;
import com.weltenix.smsshare2.smsdb.database.entities.ExtraConversationData_;
import com.weltenix.smsshare2.smsdb.database.entities.MessageEntity_;
import com.weltenix.smsshare2.smsdb.database.entities.RecipientEntity_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Builds the ObjectBox model of the app's entities.
 */
public class EntityModel {
    /**
     * The last property id (8) repeats the id and uid of data, which has the highest property id
     * here. data is declared after uri (id 4) and before creationDate (id 5), so property ids need
     * not follow declaration order.
     */
    private static void defineAttachmentEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AttachmentEntity");
        entityBuilder.id(6, 5455920108148892876L).lastPropertyId(8, 5276882583113594110L);
        entityBuilder.flags(1);
        entityBuilder.property("dbId", 6).id(1, 4246694960741052364L).flags(1);
        entityBuilder.property("fileName", 9).id(2, 43892833251353814L);
        entityBuilder.property("contentType", 9).id(3, 4765026654355689455L);
        entityBuilder.property("uri", 9).id(4, 5783393019891454774L).flags(2);
        entityBuilder.property("data", 9).id(8, 5276882583113594110L).flags(2);
        entityBuilder.property("creationDate", 10).id(5, 5587456941262251830L);
        entityBuilder.property("exact", 1).id(6, 378216232348622232L);
        // A relation property takes the target entity name (MessageEntity) and a relation name
        // (message), and carries its own index, id 9.
        entityBuilder.property("messageId", "MessageEntity", "message", 11).id(7, 8328048463307002116L).flags(1544).indexId(9, 4110414463510625007L);
        entityBuilder.entityDone();
    }

    /**
     * The last property id of 24 comes from permanentlyDeleteBackups, which is declared before
     * backupIds (id 22). The value must equal the highest property id in the entity, not the last
     * one declared.
     */
    private static void defineAutomationEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Automation");
        entityBuilder.id(7, 1071036452068432891L).lastPropertyId(24, 4160733217517342447L);
        entityBuilder.flags(1);
        entityBuilder.property("dbId", 6).id(1, 789278354414413145L).flags(1);
        // Index id 10 on this string property is the highest index id in the model, which is why
        // lastIndexId in buildModel is set to 10 with the same uid.
        entityBuilder.property("id", 9).id(2, 3692700456670601996L).flags(2048).indexId(10, 3860712799668146964L);
        entityBuilder.property("name", 9).id(3, 1647120304295359776L);
        entityBuilder.property("days", 26).id(4, 5290941197321268442L);
        entityBuilder.property("format", 5).id(5, 6929075425370215500L);
        entityBuilder.property("time", 5).id(6, 3358244205238362754L);
        entityBuilder.property("waitForWifi", 1).id(7, 6503163481386699404L);
        entityBuilder.property("doNotRunOnLowBattery", 1).id(8, 6802818264648437679L);
        entityBuilder.property("onlyWhenCharging", 1).id(9, 1965282468315945266L);
        entityBuilder.property("waitForIdle", 1).id(10, 4944823039583966739L);
        entityBuilder.property("conversationIds", 30).id(11, 2632740783436766244L);
        entityBuilder.property("shareType", 5).id(12, 3070862357140342080L);
        entityBuilder.property("addMedia", 1).id(13, 4835305661380634933L);
        entityBuilder.property("isRestorable", 1).id(14, 4695663315937676929L);
        entityBuilder.property("shouldZip", 1).id(15, 9166389555024726163L);
        entityBuilder.property("repeatMode", 5).id(16, 7404992568956665864L);
        entityBuilder.property("schedulingId", 9).id(17, 8420742112442745600L);
        entityBuilder.property("savePaths", 30).id(18, 3115336095593784870L);
        entityBuilder.property("saveTypes", 26).id(19, 8708575623881922655L);
        entityBuilder.property("saveLocations", 9).id(20, 6762095772418669735L).flags(2);
        entityBuilder.property("backupsToKeep", 5).id(21, 2951664424664471045L);
        entityBuilder.property("permanentlyDeleteBackups", 1).id(24, 4160733217517342447L);
        entityBuilder.property("backupIds", 9).id(22, 705098553298772317L).flags(2);
        entityBuilder.entityDone();
    }

    /**
     * Entity id 8 and its uid are the highest entity id in the model, so buildModel's lastEntityId
     * repeats exactly this pair.
     */
    private static void defineCloudAccountEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CloudAccount");
        entityBuilder.id(8, 586951196626624910L).lastPropertyId(5, 8108333116242752799L);
        entityBuilder.flags(1);
        entityBuilder.property("dbId", 6).id(1, 4295028287214166861L).flags(1);
        entityBuilder.property("storageType", 5).id(2, 186045405270676480L);
        entityBuilder.property("accountName", 9).id(3, 8857525609176121987L);
        entityBuilder.property("accountId", 9).id(4, 1274221935344667068L);
        entityBuilder.property("credentials", 9).id(5, 8108333116242752799L);
        entityBuilder.entityDone();
    }

    /**
     * The flag-1 key property of this entity is named id rather than dbId. Names such as
     * ConversationId are the stored names, so renaming one means keeping its id/uid pair.
     */
    private static void defineExtraConversationDataEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ExtraConversationData");
        entityBuilder.id(2, 1926922009267497830L).lastPropertyId(4, 186754669427037891L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 3453805739425018532L).flags(1);
        entityBuilder.property("ConversationId", 9).id(2, 4654920370631684681L).flags(2080).indexId(3, 4472455933835309548L);
        entityBuilder.property("lastUpdateTime", 10).id(3, 9034404057584330286L);
        entityBuilder.property("loadedToEnd", 1).id(4, 186754669427037891L);
        entityBuilder.entityDone();
    }

    /**
     * Declares two indexes: id 6 on conversationId, and id 7 on the recipientId relation to
     * RecipientEntity.
     */
    private static void defineMessageEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MessageEntity");
        entityBuilder.id(4, 6479643525984521122L).lastPropertyId(12, 3669969344402672097L);
        entityBuilder.flags(1);
        entityBuilder.property("dbId", 6).id(1, 1048904898986817493L).flags(1);
        entityBuilder.property("conversationId", 9).id(2, 7739702863714883375L).flags(2048).indexId(6, 2579366623889259709L);
        entityBuilder.property("id", 9).id(3, 4626321556591093332L);
        entityBuilder.property("text", 9).id(4, 5035416827238700225L);
        entityBuilder.property("subject", 9).id(5, 3722592951668274146L);
        entityBuilder.property("link", 9).id(6, 5291794885004219025L);
        entityBuilder.property("data", 9).id(7, 7309539462889593061L);
        entityBuilder.property("date", 10).id(8, 7288838406007561301L);
        entityBuilder.property("isOut", 1).id(9, 5496788239278998552L);
        entityBuilder.property("number", 9).id(10, 7549612443110260750L);
        entityBuilder.property("recipientId", "RecipientEntity", "recipient", 11).id(11, 7949086833249277428L).flags(1544).indexId(7, 7744162332018435167L);
        entityBuilder.entityDone();
    }

    /**
     * customName, customPhone and customImage take property ids 7, 8 and 9 although they are
     * declared among the earlier ones. lastPropertyId 9 therefore comes from customImage.
     */
    private static void defineRecipientEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("RecipientEntity");
        entityBuilder.id(5, 8876403821085981413L).lastPropertyId(9, 3961079565469338896L);
        entityBuilder.flags(1);
        entityBuilder.property("dbId", 6).id(1, 7501191812445522613L).flags(1);
        entityBuilder.property("name", 9).id(2, 6036041293070287378L);
        entityBuilder.property("phone", 9).id(3, 4419056057298397372L);
        entityBuilder.property("customName", 9).id(7, 4895212513449212240L);
        entityBuilder.property("customPhone", 9).id(8, 2761714605914775908L);
        entityBuilder.property("id", 9).id(4, 7047409279396726055L).flags(2080).indexId(8, 381270835073407637L);
        entityBuilder.property("image", 23).id(5, 293971233093165649L).flags(2);
        entityBuilder.property("customImage", 23).id(9, 3961079565469338896L).flags(2);
        entityBuilder.property("imageUrl", 9).id(6, 6379182203516178623L);
        entityBuilder.entityDone();
    }

    /**
     * The builder is created from the serialized model, and then each entity's generated info
     * object is registered through its own static field. The set registered here matches the six
     * entities defined in buildModel.
     */
    public static BoxStoreBuilder createBoxStoreBuilder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(buildModel());
        builder.entity(AttachmentEntity_.instance);
        builder.entity(Automation_.entityInfo);
        builder.entity(CloudAccount_.INSTANCE);
        builder.entity(ExtraConversationData_.instance);
        builder.entity(MessageEntity_.instance);
        builder.entity(RecipientEntity_.__INSTANCE);
        return builder;
    }

    /**
     * The entity ids used below are 6, 7, 8, 2, 4 and 5, so the last entity id is 8
     * (CloudAccount). The index ids are 9, 10, 3, 6, 7 and 8, so the last index id is 10
     * (Automation).
     */
    private static byte[] buildModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(8, 586951196626624910L);
        modelBuilder.lastIndexId(10, 3860712799668146964L);
        // Records the model's last relation id and uid. The define methods below add relations
        // only as properties, through the four-argument property calls.
        modelBuilder.lastRelationId(1, 7841411733070446266L);

        defineAttachmentEntity(modelBuilder);
        defineAutomationEntity(modelBuilder);
        defineCloudAccountEntity(modelBuilder);
        defineExtraConversationDataEntity(modelBuilder);
        defineMessageEntity(modelBuilder);
        defineRecipientEntity(modelBuilder);

        // Serializes the finished model into the byte array that createBoxStoreBuilder passes to
        // the BoxStoreBuilder constructor.
        return modelBuilder.build();
    }
}

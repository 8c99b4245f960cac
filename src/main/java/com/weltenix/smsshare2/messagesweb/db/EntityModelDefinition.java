/*
 * Builds the binary ObjectBox model for Conversation, Message and Participant, and a
 * BoxStoreBuilder that uses it. Each entity, property and relation carries a numeric id and a uid.
 * The last-used ids recorded here must match the highest ids in use. All of these numbers must
 * also agree with Conversation_, Message_ and Participant_.
 */
package com.weltenix.smsshare2.messagesweb.db;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class EntityModelDefinition {
    private static void putConversationEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder conversationEntityBuilder = modelBuilder.entity("Conversation");
        // The last property id is 5 with the uid of date, the highest property declared below.
        conversationEntityBuilder.id(1, 1920857079548944881L).lastPropertyId(5, 4660677769669760418L);
        conversationEntityBuilder.flags(1);
        conversationEntityBuilder.property("dbId", 6).id(1, 7655355739925852555L).flags(1);
        conversationEntityBuilder.property("title", 9).id(2, 9086427553255807937L);
        conversationEntityBuilder.property("snippet", 9).id(3, 7235454598428579579L);
        conversationEntityBuilder.property("link", 9).id(4, 436682756184355375L);
        conversationEntityBuilder.property("date", 10).id(5, 4660677769669760418L);
        // Relation 1 targets entity 3 with Participant's uid, matching participantsRelation in
        // Conversation_.
        conversationEntityBuilder.relation("participants", 1, 1007347665700529853L, 3, 282935288971774631L);
        // Relation 2 targets entity 2 with Message's uid, matching messagesRelation.
        conversationEntityBuilder.relation("messages", 2, 7442457033533486670L, 2, 5403063036462282017L);
        conversationEntityBuilder.entityDone();
    }

    private static void putMessageEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder messageEntityBuilder = modelBuilder.entity("Message");
        messageEntityBuilder.id(2, 5403063036462282017L).lastPropertyId(6, 6648909458563296840L);
        messageEntityBuilder.flags(1);
        messageEntityBuilder.property("id", 6).id(1, 4940303855887654259L).flags(1);
        messageEntityBuilder.property("body", 9).id(2, 7707873333400349743L);
        messageEntityBuilder.property("date", 10).id(3, 4918410797982456703L);
        messageEntityBuilder.property("read", 1).id(4, 2834626340174241277L);
        messageEntityBuilder.property("isOut", 1).id(5, 4692872320559084206L);
        messageEntityBuilder.property("phone", 9).id(6, 6648909458563296840L);
        messageEntityBuilder.entityDone();
    }

    private static void putParticipantEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder participantEntityBuilder = modelBuilder.entity("Participant");
        participantEntityBuilder.id(3, 282935288971774631L).lastPropertyId(3, 8165032683947506060L);
        participantEntityBuilder.flags(1);
        participantEntityBuilder.property("dbId", 6).id(1, 4321995681059635096L).flags(1);
        participantEntityBuilder.property("name", 9).id(2, 1088349254931579260L);
        participantEntityBuilder.property("phone", 9).id(3, 8165032683947506060L);
        participantEntityBuilder.entityDone();
    }

    /**
     * Registers each entity's EntityInfo so the store can create cursors through their factories;
     * BoxStoreHolder adds the name and context before calling build.
     */
    public static BoxStoreBuilder createBoxStoreBuilder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(buildModel());
        builder.entity(Conversation_.__INSTANCE);
        builder.entity(Message_.__INSTANCE);
        builder.entity(Participant_.__INSTANCE);
        return builder;
    }

    private static byte[] buildModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last-used entity id 3 is Participant and relation id 2 is messages, so a new entity
        // or relation needs a higher id here. The last index id is 0 because no property is
        // indexed.
        modelBuilder.lastEntityId(3, 282935288971774631L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(2, 7442457033533486670L);

        putConversationEntity(modelBuilder);
        putMessageEntity(modelBuilder);
        putParticipantEntity(modelBuilder);

        return modelBuilder.build();
    }
}

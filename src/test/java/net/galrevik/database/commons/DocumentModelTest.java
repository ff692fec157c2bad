/*
 * Checks that document-backed models survive being written to a Mongo Document, serialized to JSON
 * and read back into a fresh instance. models builds one populated instance of each model along
 * with a supplier of an empty one. The round trip compares the documents both sides produce, not
 * the objects themselves. A second test checks that Finder.uniqueIdFinder builds a one-key filter
 * whose value equals the uniqueId a model stores.
 */
package net.galrevik.database.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Stream;

import com.mongodb.MongoClientSettings;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.modules.clan.model.Color;
import net.galrevik.modules.clan.model.DatabaseClan;
import net.galrevik.modules.clan.model.InviteType;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import org.bson.BsonDocument;
import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

public class DocumentModelTest {

    /**
     * Fixed ids make every run produce the same documents.
     */
    private static final UUID PLAYER = UUID.fromString("3f2a3e0c-7d6b-4c1e-9a55-0b8f0d5c2a11");
    private static final UUID OTHER = UUID.fromString("9c1d7b2e-2f4a-4e8b-b3d1-5a6e7f809012");

    /**
     * Most models get non-default values in several fields, so a field lost in the round trip
     * changes the compared document. PunishmentPlayer only sets its uniqueId.
     */
    static Stream<Arguments> models() {
        Statistics statistics = new Statistics();
        statistics.setUniqueId(PLAYER);
        statistics.set("bedwars", 5, StatisticsType.KILLS, StatisticsDuration.DAY);
        Friends friends = new Friends();
        friends.setUniqueId(PLAYER);
        friends.getFriendList().add(OTHER);
        friends.getRequested().add(UUID.fromString("0e9f1a2b-3c4d-4e5f-8a7b-6c5d4e3f2a1b"));
        DatabaseClan clan = new DatabaseClan();
        clan.setId(4);
        clan.setName("Galaxy");
        clan.setTag("GLX");
        clan.setLeader(PLAYER);
        clan.setColor(Color.DARK_BLUE);
        clan.setLevel(2);
        clan.setXp(150);
        clan.setInviteType(InviteType.PRIVATE);
        // Members and ranks are given as nested Documents and go through the round trip as stored.
        clan.setMembers(new Document(PLAYER.toString(), 1));
        clan.setRanks(new Document("1", new Document("name", "Leader")));
        Party party = new Party();
        party.setId(9);
        party.setCachedLeader(PLAYER);
        party.setPublicParty(true);
        party.getMembers().put(PLAYER, PartyRankType.LEADER);
        party.getMembers().put(OTHER, PartyRankType.MEMBER);
        PunishmentPlayer punishmentPlayer = new PunishmentPlayer();
        punishmentPlayer.setUniqueId(PLAYER);
        return Stream.of(
                Arguments.of(statistics, (Supplier<DocumentCommon<Document>>) Statistics::new),
                Arguments.of(friends, (Supplier<DocumentCommon<Document>>) Friends::new),
                Arguments.of(clan, (Supplier<DocumentCommon<Document>>) DatabaseClan::new),
                Arguments.of(party, (Supplier<DocumentCommon<Document>>) Party::new),
                Arguments.of(punishmentPlayer, (Supplier<DocumentCommon<Document>>) PunishmentPlayer::new));
    }

    @ParameterizedTest
    @MethodSource("models")
    public void modelRoundTripsThroughItsStoredDocument(DocumentCommon<Document> model, Supplier<DocumentCommon<Document>> empty) {
        // Serializing to JSON and parsing back means fromDocument only sees what survives JSON,
        // not the objects the model put in.
        Document stored = Document.parse(model.createDocument().toJson());

        DocumentCommon<Document> read = empty.get().fromDocument(stored);

        // fromDocument must return an instance of the model's own class; equal createDocument
        // output then covers every field the model writes.
        assertSame(model.getClass(), read.getClass());
        assertEquals(model.createDocument(), read.createDocument());
    }

    @Test
    public void uniqueIdFinderSelectsTheKeyModelsStore() {
        Friends friends = new Friends();
        friends.setUniqueId(PLAYER);
        Document stored = friends.createDocument();

        // Rendered with the driver's default codec registry so the filter's keys and values can be
        // inspected.
        BsonDocument filter = Finder.uniqueIdFinder("uniqueId", PLAYER).toBson()
                .toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry());

        // A single key means the filter matches on uniqueId alone. Its string value must equal
        // what Friends stored, which holds only if the id is stored as a string.
        assertEquals(1, filter.size());
        assertEquals(stored.get("uniqueId"), filter.getString("uniqueId").getValue());
    }
}

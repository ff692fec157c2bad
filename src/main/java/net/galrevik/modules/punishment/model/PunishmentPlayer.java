/*
 * Holds all punishments, warns and notes of one player, keyed by unique id, and converts them to
 * and from a BSON document. Each child entry is read with this player as its parent, ids for new
 * punishments come from the highest existing id, and updateCache pushes the whole object into the
 * player's Redis copy.
 */
package net.galrevik.modules.punishment.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

@Getter
@Setter
public class PunishmentPlayer extends DocumentCommon<Document> {

    private UUID uniqueId;
    private List<Punishment> punishments = new ArrayList<>();
    private List<Warn> warns = new ArrayList<>();
    private List<Note> notes = new ArrayList<>();

    public APIPlayer getApiPlayer() {
        return Core.getInstance().getAPIPlayer(this.uniqueId);
    }

    /**
     * Returns the highest punishment id plus one, or 1 when there are none; for ids 3 and 7 it
     * returns 8, so gaps below the maximum are never reused.
     */
    public int nextId() {
        return this.punishments.stream().mapToInt(Punishment::getId).max().orElse(0) + 1;
    }

    public List<Punishment> getActivePunishments(PunishmentType type) {
        return this.punishments.stream().filter(punishment -> punishment.getType() == type && punishment.isActive()).collect(Collectors.toList());
    }

    /**
     * When several active punishments of one type exist, the first in list order is returned; null
     * means none.
     */
    public Punishment getActivePunishment(PunishmentType type) {
        List<Punishment> active = getActivePunishments(type);
        return active.isEmpty() ? null : active.get(0);
    }

    public boolean hasActivePunishment(PunishmentType type) {
        return getActivePunishment(type) != null;
    }

    public void updateCache() {
        // Dereferences the API player of the stored unique id, so that id must resolve to one; the
        // Redis copy takes this object, is written to Redis, then updated, in that order.
        RedisPunishmentPlayer redisPunishmentPlayer = getApiPlayer().getRedisPunishmentPlayer();
        redisPunishmentPlayer.setDocumentObject(this);
        redisPunishmentPlayer.updateToRedis();
        redisPunishmentPlayer.update();
    }

    @Override
    public PunishmentPlayer readFromDocument(Document document) {
        this.uniqueId = UUID.fromString(document.getString("uniqueId"));
        // The lists are replaced before reading, so a second read does not append to entries from
        // an earlier one.
        this.punishments = new ArrayList<>();
        this.warns = new ArrayList<>();
        this.notes = new ArrayList<>();
        // Expects the uniqueId, punishments, warns and notes keys that createDocument writes; each
        // child reads its own sub-document with this player as its parent.
        document.getList("punishments", Document.class).forEach(d -> this.punishments.add(new Punishment(this).readFromDocument(d)));
        document.getList("warns", Document.class).forEach(d -> this.warns.add(new Warn(this).readFromDocument(d)));
        document.getList("notes", Document.class).forEach(d -> this.notes.add(new Note(this).readFromDocument(d)));
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document()
                .append("uniqueId", this.uniqueId.toString())
                .append("punishments", this.punishments.stream().map(Punishment::createDocument).collect(Collectors.toList()))
                .append("warns", this.warns.stream().map(Warn::createDocument).collect(Collectors.toList()))
                .append("notes", this.notes.stream().map(Note::createDocument).collect(Collectors.toList()));
    }
}

/*
 * Describes one game map. Its stored metadata (name, display name, builder, location collection
 * name, icon material, schematic type, settings) goes to and from the maps collection through
 * createDocument, readFromDocument and update. Alongside it is runtime state that is never saved:
 * the world, a border with its radius handler, holograms, and creator locations scanned from named
 * armor stands by loadDefaultMapMarker. getLocation prefers a scanned marker in group 0 and
 * otherwise uses the stored location collection, so markers only take effect once they have been
 * scanned.
 */
package net.galrevik.gameapi.map;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import com.mongodb.BasicDBObject;
import com.mongodb.client.model.UpdateOptions;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.gameapi.locations.utils.LocationCollection;
import net.galrevik.gameapi.map.creataor.MapSchematicType;
import net.galrevik.gameapi.map.event.MapMarkerScannedEvent;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.WorldUtils;
import net.galrevik.xversions.XMaterial;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

@Getter
@Setter
public class Map extends DocumentCommon<Document> {

    private String name;
    private String displayName;
    private String builder;
    private String locationCollectionName;
    private XMaterial material = XMaterial.MAP;
    private MapSchematicType schematicType = MapSchematicType.NONE;
    private Document settings = new Document();
    private World world;
    private Location boarder;
    private int boarderRadius;
    private RadiusEventHandler radiusEventHandler;
    /**
     * Marker positions grouped first by marker id and then by armor stand name;
     * loadDefaultMapMarker fills it, and getLocations returns this same map, not a copy.
     */
    private final HashMap<Integer, HashMap<String, Location>> creatorLocations = new HashMap<>();
    private final List<Hologram> holograms = new ArrayList<>();
    /**
     * Entities that marker scanning skips and leaves in the world.
     */
    private final List<Entity> ignore = new ArrayList<>();

    public HashMap<Integer, HashMap<String, Location>> getLocations() {
        return this.creatorLocations;
    }

    public boolean hasSetting(String key) {
        return this.settings.containsKey(key);
    }

    /**
     * LARGE and SMALL accept up to 8 teams, DOUBLE exactly 2, SINGLE and SMALL_SINGLE exactly 1,
     * and any other type every count; for example, 4 teams on a DOUBLE map gives false.
     */
    public boolean isSupportedSize(int teams) {
        switch (this.schematicType) {
            case LARGE:
            case SMALL:
                return teams <= 8;
            case DOUBLE:
                return teams == 2;
            case SINGLE:
            case SMALL_SINGLE:
                return teams == 1;
            default:
                return true;
        }
    }

    /**
     * Uses the cached world's real name if there is one, otherwise the map name.
     */
    public String getWorldName() {
        return this.world != null ? this.world.getName() : this.name;
    }

    public void importWorld() {
        WorldUtils.importWorld(this.getWorldName());
    }

    public World getWorld() {
        // Bukkit returns null when no world with the map's name is loaded, so this stays null
        // until the world is imported or cached.
        return this.world != null ? this.world : Bukkit.getWorld(this.name);
    }

    public World getWorld(boolean importWorld) {
        if (importWorld) this.importWorld();
        return this.getWorld();
    }

    /**
     * With cache set, the result is stored even when it is null, replacing any world cached
     * before.
     */
    public World getWorld(boolean importWorld, boolean cache) {
        World world = this.getWorld(importWorld);
        if (cache) this.world = world;
        return world;
    }

    public LocationCollection getLocationCollection() {
        return Core.getInstance().getAdapterHandler().getLocationAdapter().getModel(Finder.stringFinder("name", this.locationCollectionName));
    }

    public Location getLocationDirect(String id) {
        return this.getLocationCollection().getLocation(id);
    }

    public Location getLocation(String id) {
        // A scanned marker in group 0 takes priority over the location collection entry with the
        // same id.
        if (this.hasCreatorLocation(0, id)) return this.getCreatorLocation(0, id);
        return this.getLocationDirect(id);
    }

    public boolean hasCreatorLocation(int id, String name) {
        return this.creatorLocations.containsKey(id) && this.creatorLocations.get(id).containsKey(name);
    }

    /**
     * Returns null both when the group is missing and when the group lacks the name.
     */
    public Location getCreatorLocation(int id, String name) {
        if (!this.creatorLocations.containsKey(id)) return null;
        return this.creatorLocations.get(id).get(name);
    }

    public Location getDefaultCreatorLocation(String name) {
        return this.getCreatorLocation(0, name);
    }

    /**
     * The hologram copies the stand's position and name, is shown to everyone at once, and is kept
     * so buildHolograms can show it again to a single player.
     */
    public void addHologram(ArmorStand armorStand) {
        Hologram hologram = new Hologram(armorStand.getLocation(), armorStand.getCustomName());
        hologram.broadcast();
        this.holograms.add(hologram);
    }

    public void buildHolograms(BukkitAPIPlayer player) {
        this.holograms.forEach(hologram -> hologram.display(player.getPlayer()));
    }

    /**
     * Center and radius are updated on every call, but the RadiusEventHandler is created and
     * registered only on the first call; later calls keep that handler, which holds this map.
     */
    public void setBoarder(Location boarder, int boarderRadius) {
        this.boarder = boarder;
        this.boarderRadius = boarderRadius;
        if (this.radiusEventHandler != null) return;
        this.radiusEventHandler = new RadiusEventHandler(this);
        Core.getInstance().bukkit().getListenerProvider().register(this.radiusEventHandler);
    }

    public void loadDefaultMapMarker(int id, int radius) {
        this.loadDefaultMapMarker(id, radius, true);
    }

    public void loadDefaultMapMarker(int id, int radius, boolean loadChunks) {
        // Scans around (0, 100, 0) in the map's world, importing the world first.
        World world = this.getWorld(true);
        this.loadDefaultMapMarker(new Location(world, 0, 100, 0), id, radius, loadChunks, world);
    }

    public void loadDefaultMapMarker(Location center, int id, int radius, boolean loadChunks) {
        this.loadDefaultMapMarker(center, id, radius, loadChunks, center.getWorld());
    }

    public void loadDefaultMapMarker(Location center, int id, int radius, boolean loadChunks, World world) {
        // A null world falls back to importing the map's world. A null center or a radius of 0 or
        // less scans every entity in that world instead of a square of chunks.
        if (world == null) world = this.getWorld(true);
        HashMap<String, Location> locations = this.creatorLocations.computeIfAbsent(id, key -> new HashMap<>());
        Collection<Entity> entities = new ArrayList<>();
        // The square is measured in chunks around the center's chunk, so radius 2 covers 5 by 5,
        // or 25 chunks; with loadChunks, each chunk is loaded before its entities are read.
        if (center != null && radius > 0) {
            Chunk chunk = center.getChunk();
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    Chunk around = world.getChunkAt(chunk.getX() + x, chunk.getZ() + z);
                    if (loadChunks) around.load();
                    for (Entity entity : around.getEntities()) entities.add(entity);
                }
            }
        } else {
            entities.addAll(world.getEntities());
        }
        // All candidates are gathered before any of them is removed, and only named armor stands
        // not in ignore qualify. Listeners receive the event before the marker is recorded and can
        // cancel it to keep the stand in place. Otherwise the stand's name is mapped to its
        // location, replacing an earlier marker with the same name in this group, and the stand is
        // removed.
        for (Entity entity : entities) {
            if (!(entity instanceof ArmorStand) || entity.getCustomName() == null || this.ignore.contains(entity)) continue;
            MapMarkerScannedEvent event = new MapMarkerScannedEvent(this, entity, locations);
            Core.getInstance().callEvent(event);
            if (event.isCancelled()) continue;
            locations.put(entity.getCustomName(), entity.getLocation());
            entity.remove();
        }
    }

    public void update() {
        // Upserts by name: $set overwrites the stored fields with the output of createDocument,
        // and a map not yet in the collection is inserted.
        Core.getInstance().getMongoConnection().getDatabase().getCollection(MapAdapter.COLLECTION)
                .updateOne(Finder.stringFinder("name", this.name).toBson(), new BasicDBObject("$set", this.createDocument()), new UpdateOptions().upsert(true));
    }

    /**
     * Enums are written by name so readFromDocument can restore them with valueOf.
     */
    public Document createDocument() {
        return new Document("name", this.name)
                .append("displayName", this.displayName)
                .append("builder", this.builder)
                .append("locationCollectionName", this.locationCollectionName)
                .append("material", this.material.name())
                .append("schematicType", this.schematicType.name())
                .append("settings", this.settings);
    }

    /**
     * Plain string fields become null when their key is missing, while material, schematic type
     * and settings keep their defaults unless present. An unknown enum name makes valueOf throw
     * IllegalArgumentException. Returns this, so new Map().readFromDocument(doc) works as one
     * expression.
     */
    public Map readFromDocument(Document document) {
        this.name = document.getString("name");
        this.displayName = document.getString("displayName");
        this.builder = document.getString("builder");
        this.locationCollectionName = document.getString("locationCollectionName");
        if (document.containsKey("material")) this.material = XMaterial.valueOf(document.getString("material"));
        if (document.containsKey("schematicType")) this.schematicType = MapSchematicType.valueOf(document.getString("schematicType"));
        if (document.containsKey("settings")) this.settings = document.get("settings", Document.class);
        return this;
    }

}

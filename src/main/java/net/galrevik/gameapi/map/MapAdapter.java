/*
 * Caches Map objects by name in front of the maps collection. loadMap always reads from MongoDB
 * and refreshes the cache, getMap checks the cache first, and reloadAllMaps rebuilds the cache
 * from every stored document. The style variants try the name with the style's map prefix first
 * and fall back to the bare name.
 */
package net.galrevik.gameapi.map;

import java.util.HashMap;

import lombok.Getter;
import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.GameAdapter;
import net.galrevik.gameapi.GameStyle;
import net.galrevik.serverapi.Core;

import org.bson.Document;

@Getter
public class MapAdapter extends GameAdapter<Map> {

    public static final String COLLECTION = "maps";

    private final HashMap<String, Map> maps = new HashMap<>();

    public MapAdapter(GameAPI gameAPI) {
        super(gameAPI);
    }

    private Document find(String name) {
        return Core.getInstance().getMongoConnection().getDatabase().getCollection(COLLECTION)
                .find(Finder.stringFinder("name", name).toBson()).first();
    }

    public boolean exists(String name) {
        // The cache is checked first, so a cached map counts as existing without a database query.
        return this.maps.containsKey(name) || this.find(name) != null;
    }

    public Map loadMap(String name) {
        Document document = this.find(name);
        // A missing document returns null and leaves the cache unchanged.
        if (document == null) return null;
        Map map = new Map().readFromDocument(document);
        this.maps.put(name, map);
        return map;
    }

    public Map loadMap(String name, GameStyle style) {
        // For example, with prefix "x_" and name "Castle", "x_Castle" is loaded if it is in the
        // cache or the database, and "Castle" otherwise.
        if (this.exists(style.getMapPrefix() + name)) return this.loadMap(style.getMapPrefix() + name);
        return this.loadMap(name);
    }

    public Map getMap(String name) {
        if (this.maps.containsKey(name)) return this.maps.get(name);
        return this.loadMap(name);
    }

    public Map getMap(String name, GameStyle style) {
        if (this.exists(style.getMapPrefix() + name)) return this.getMap(style.getMapPrefix() + name);
        return this.getMap(name);
    }

    public void reloadAllMaps() {
        // The cache is cleared first, so maps deleted from the database also disappear from it.
        this.maps.clear();
        for (Document document : Core.getInstance().getMongoConnection().getDatabase().getCollection(COLLECTION).find()) {
            Map map = new Map().readFromDocument(document);
            this.maps.put(map.getName(), map);
        }
    }

}

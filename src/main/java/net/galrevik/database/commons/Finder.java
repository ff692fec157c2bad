/*
 * Pairs a field name with a value and turns the pair into a MongoDB equality filter through
 * toBson. The map and location lookups use it to select documents by their name field.
 */
package net.galrevik.database.commons;

import java.util.UUID;

import com.mongodb.client.model.Filters;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.bson.conversions.Bson;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class Finder {

    private final String key;
    private final Object value;

    public static Finder of(String key, Object value) {
        return new Finder(key, value);
    }

    public static Finder stringFinder(String key, String value) {
        return new Finder(key, value);
    }

    public static Finder integerFinder(String key, Integer value) {
        return new Finder(key, value);
    }

    /**
     * The UUID is kept as its string form, so it matches documents that store ids as strings, as
     * Statistics.createDocument does; a null uniqueId throws a NullPointerException here.
     */
    public static Finder uniqueIdFinder(String key, UUID uniqueId) {
        return new Finder(key, uniqueId.toString());
    }

    public Bson toBson() {
        return Filters.eq(this.key, this.value);
    }
}

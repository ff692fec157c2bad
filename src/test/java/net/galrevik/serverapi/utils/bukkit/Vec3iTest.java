/*
 * Tests that Vec3i instances with equal coordinates collapse into one entry of a hash set.
 */
package net.galrevik.serverapi.utils.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class Vec3iTest {

    @Test
    public void equalVectorsAreOneKey() {
        Set<Vec3i> vectors = new HashSet<>();
        vectors.add(new Vec3i(4, 64, -2));
        vectors.add(new Vec3i(4, 64, -2));
        // A size of one means equals and hashCode agree for vectors with the same coordinates.
        assertEquals(1, vectors.size());
    }
}

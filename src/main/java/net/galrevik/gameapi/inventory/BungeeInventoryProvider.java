/*
 * Implements SavedInventory without storing anything: the getters and conversions return null, the
 * mutators and getAsync do nothing, and exists reads a private static flag. The static block sets
 * the flag to 0, and nothing here changes it afterwards, so exists returns false.
 */
package net.galrevik.gameapi.inventory;

import java.util.function.Consumer;

public class BungeeInventoryProvider extends SavedInventory {

    /**
     * Single-slot array read by exists; a nonzero value in slot 0 makes every id report as
     * existing.
     */
    private static int[] flags;

    static {
        flags = new int[1];
        flags[0] = 0;
    }

    @Override
    public Object get(String inventoryUniqueId, Object defaultContent) {
        return null;
    }

    @Override
    public String toBase64(Object content) {
        return null;
    }

    @Override
    public Object fromBase64(String base64) {
        return null;
    }

    @Override
    public void update(String inventoryUniqueId, Object content) {
    }

    @Override
    public boolean exists(String inventoryUniqueId) {
        // Ignores the id; the answer depends only on the shared flag.
        return flags[0] != 0;
    }

    @Override
    public void create(String inventoryUniqueId, Object content) {
    }

    @Override
    public void getAsync(String inventoryUniqueId, Object defaultValue, Consumer<Object> callback) {
    }

    @Override
    public void reset(String inventoryUniqueId, Object defaultContent) {
    }

}

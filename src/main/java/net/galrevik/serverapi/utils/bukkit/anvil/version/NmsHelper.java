package net.galrevik.serverapi.utils.bukkit.anvil.version;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Interface of methods which are version specific.
 *
 */
public interface NmsHelper {

    NmsHelper INSTANCE = new DefNmsHelper();

    //Packet communication
    void sendPacketCloseWindow(Player player, int containerId);
    void sendPacketOpenWindow(Player player, int containerId);
    //Helpers
    void handleInventoryCloseEvent(Player player);
    void setActiveContainerDefault(Player player);
    void setActiveContainer(Player player, Object container);
    void setActiveContainerId(Object container, int containerId);
    void addActiveContainerSlotListener(Object container, Player player);
    //Wrapping & Unwrapping // Unwrap container
    Inventory toBukkitInventory(Object container);
    // Create new container
    Object newContainerAnvil(Player player);
    int getNextContainerId(Player player);


}

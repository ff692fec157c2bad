/*
 * Builds an anvil screen for one player and reports what they type when they click the output
 * slot. The constructor drives a sequence of NmsHelper calls to create, fill and open the anvil
 * container. It then registers a ListenUp listener that watches clicks and closes on that one
 * inventory. A click on a non-empty output slot passes its name to the ClickHandler, may rename
 * the item, and then calls closeInventory. The shared open flag makes closeInventory run at most
 * once per instance, and closeInventory also unregisters the listener.
 */
package net.galrevik.serverapi.utils.bukkit.anvil;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.version.NmsHelper;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AnvilGui {

    /**
     * Index 0 holds 0 and index 1 holds 1, so comparing them with zero yields false and true; the
     * static block at the end of the class fills the array before any instance exists.
     */
    private static int[] flags;
    private final Player holder;
    private final int containerId;
    private final Inventory inventory;
    private final ListenUp listener = new ListenUp();
    /**
     * Starts false and turns true only as the last constructor step, so closeInventory does
     * nothing until the window is fully set up.
     */
    private boolean open = flags[0] != 0;
    private final ClickHandler clickHandler;
    private final ItemStack insert;
    private final NmsHelper nms;

    public AnvilGui(final BukkitAPIPlayer player, final String text,
                    final ClickHandler clickHandler) {
        this(player.getPlayer(), text, clickHandler);
    }

    /**
     * The order matters: the player is bound to this GUI, the item is built, the current container
     * is reset, the listener is registered, and only then is the anvil container created, opened
     * under a fresh id and made active.
     */
    public AnvilGui(final Player player, final String text,
                    final ClickHandler clickHandler) {
        this.holder = player;
        this.clickHandler = clickHandler;
        // Storing this instance on the BukkitAPIPlayer lets closeInventory later clear that
        // reference, but only while it still points here.
        Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId()).setAnvilGui(this);
        final ItemStack emptySword = XMaterial.PAPER.parseItem();
        final ItemMeta meta = emptySword.getItemMeta();
        meta.setDisplayName(text);
        emptySword.setItemMeta(meta);
        this.insert = emptySword;
        this.nms = NmsHelper.INSTANCE;
        this.nms.handleInventoryCloseEvent(player);
        this.nms.setActiveContainerDefault(player);
        Bukkit.getPluginManager().registerEvents(listener, Core.getInstance().bukkit().getPlugin());
        final Object container = this.nms.newContainerAnvil(player);
        this.inventory = this.nms.toBukkitInventory(container);
        // Slot.INPUT_LEFT evaluates to 0, so the paper named with the given text goes into the
        // first input slot.
        this.inventory.setItem(Slot.INPUT_LEFT, insert);
        // The same id is sent in the open-window packet, set on the container and later sent in
        // the close-window packet, so it is kept in a field.
        this.containerId = this.nms.getNextContainerId(player);
        this.nms.sendPacketOpenWindow(player, containerId);
        this.nms.setActiveContainer(player, container);
        this.nms.setActiveContainerId(container, containerId);
        this.nms.addActiveContainerSlotListener(container, player);
        this.open = flags[1] != 0;
    }

    /**
     * Clearing open before any NMS call makes a nested or repeated call return at the guard.
     */
    public void closeInventory(final boolean openNew) {
        int openFlag = this.open ? 1 : 0;
        if (isZero(openFlag)) return;
        this.open = flags[0] != 0;
        try {
            int openNewFlag = openNew ? 1 : 0;
            // The close listener passes true, which skips handleInventoryCloseEvent; the click
            // path passes false, so that call is made.
            if (isZero(openNewFlag)) {
                this.nms.handleInventoryCloseEvent(holder);
            }
            this.nms.setActiveContainerDefault(holder);
            this.nms.sendPacketCloseWindow(holder, containerId);
            BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(this.holder.getUniqueId());
            // The player's reference is cleared only if it is still this GUI, so a newer GUI that
            // replaced it is left in place.
            if(isNotNull(apiPlayer.getAnvilGui())) {
                if(isSameRef(apiPlayer.getAnvilGui(), this)) {
                    apiPlayer.setAnvilGui(null);
                }
            }
        } catch (Exception exception) {
            // the listener is unregistered below in any case
        }
        // This runs even when a step above throws, so a failed close still stops the listener.
        HandlerList.unregisterAll(listener);
    }

    private static boolean isZero(int i) {
        return i == 0;
    }

    private static boolean isSameRef(Object arg0, Object arg1) {
        return arg0 == arg1;
    }

    private static boolean isNotNull(Object arg) {
        return arg != null;
    }

    private static void initFlags() {
        flags = new int[2];
        flags[0] = 0;
        flags[1] = 1;
    }

    /**
     * Returning a non-null string renames the clicked output item to it; returning null leaves the
     * item as it was. The GUI closes in both cases.
     */
    public interface ClickHandler {
        String onClick(final Player player, final String name);
    }

    public static class Slot {

        private static int[] slotValues;
        public static final int INPUT_LEFT;
        public static final int INPUT_RIGHT;
        public static final int OUTPUT;

        private static void initSlotValues() {
            slotValues = new int[3];
            // Worked out: 36^102 is 66 and 33^69 is 100, and 66 & ~100 is 2, so OUTPUT is 2. In
            // slotValues[2], 5^85 and 60^108 are both 80, so INPUT_LEFT is 0.
            slotValues[0] = (36 ^ 102) & ~(33 ^ 69);
            slotValues[1] = 1;
            slotValues[2] = (5 ^ 85) & ~(60 ^ 108);
        }

        static {
            initSlotValues();
            OUTPUT = slotValues[0];
            INPUT_RIGHT = slotValues[1];
            INPUT_LEFT = slotValues[2];
        }

    }

    private class ListenUp implements Listener {

        private static int[] values;

        static {
            initValues();
        }

        @EventHandler
        public void onInventoryClick(final InventoryClickEvent event) {
            int sameInventory = event.getInventory().equals(AnvilGui.this.inventory) ? 1 : 0;
            if (isNonZero(sameInventory)) {
                // values[0] is 1, so every click in this anvil is cancelled and no item can be
                // moved.
                event.setCancelled(values[0] != 0);
                final Player clicker = (Player) event.getWhoClicked();
                if (isEqual(event.getRawSlot(), Slot.OUTPUT)) {
                    final ItemStack clicked = AnvilGui.this.inventory.getItem(event.getRawSlot());
                    // An empty or air output slot means nothing to report, so the click is ignored
                    // without closing.
                    if (!isNotNull(clicked) || isSameRef(clicked.getType(), Material.AIR)) {
                        return;
                    }
                    final ClickHandler clickHandler = AnvilGui.this.clickHandler;
                    String s;
                    // The item's display name is what the handler receives; an item without meta
                    // falls back to its material name.
                    if (clicked.hasItemMeta()) {
                        s = clicked.getItemMeta().getDisplayName();
                    } else {
                        s = clicked.getType().toString();
                    }
                    String response = clickHandler.onClick(clicker, s);
                    if (isNotNull(response)) {
                        ItemMeta meta = clicked.getItemMeta();
                        meta.setDisplayName(response);
                        clicked.setItemMeta(meta);
                        AnvilGui.this.inventory.setItem(Slot.OUTPUT, clicked);
                        clicker.updateInventory();
                    }
                    // values[2] is 0, so openNew is false and closeInventory also calls
                    // handleInventoryCloseEvent.
                    AnvilGui.this.closeInventory(values[2] != 0);
                }
            }
        }

        @EventHandler
        public void onInventoryClose(final InventoryCloseEvent event) {
            int sameInventory = event.getInventory().equals(AnvilGui.this.inventory) ? 1 : 0;
            if (isNonZero(sameInventory)) {
                if (AnvilGui.this.open) {
                    // values[0] is 1, so openNew is true. The guard on open skips this when
                    // closeInventory already ran from a click.
                    AnvilGui.this.closeInventory(values[0] != 0);
                }
                // Clearing the inventory keeps the paper and the output item out of the player's
                // hands after closing.
                event.getInventory().clear();
            }
        }

        private static boolean isNotNull(Object arg) {
            return arg != null;
        }

        private static boolean isSameRef(Object arg0, Object arg1) {
            return arg0 == arg1;
        }

        private static boolean isNonZero(int i) {
            return i != 0;
        }

        private static boolean isEqual(int i, int j) {
            return i == j;
        }

        private static void initValues() {
            values = new int[3];
            values[0] = 1;
            values[1] = 2;
            values[2] = 0;
        }

    }

    static {
        initFlags();
    }

}

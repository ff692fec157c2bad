/*
 * Builds a per-player chest-style menu on a Bukkit inventory and ties each placed ItemStack to a
 * click callback. A constructor creates the inventory with a title made from the player's
 * inventory prefix plus the placeholder-replaced name, and registers the handler in a static map
 * keyed by player UUID. The setItem, addItem and fill methods place items and record their
 * callbacks. The onClick, onClose and onMove methods take events passed in to them, since none is
 * annotated as an event handler here; onClick cancels disallowed clicks and runs the matching
 * callback.
 */
package net.galrevik.serverapi.utils.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryHandler implements Listener {

    /**
     * Clicks are left uncancelled only when this is true and the clicked slot is also listed in
     * allowedClickSlots.
     */
    @Getter
    @Setter
    private boolean mayClick;
    @Deprecated
    @Getter
    @Setter
    private Inventory inventory;
    @Getter
    private String name;
    /**
     * Holds one handler per player; building a new handler for the same UUID replaces the earlier
     * entry.
     */
    @Getter
    private static HashMap<UUID, InventoryHandler> handlers;
    @Getter
    private final BukkitAPIPlayer apiPlayer;
    @Setter
    @Getter
    private Consumer<InventoryCloseEvent> onClose;
    @Getter
    private Consumer<InventoryOpenEvent> onOpen;
    @Setter
    @Getter
    private Consumer<InventoryMoveItemEvent> onMoveItem;
    @Getter
    @Setter
    private boolean rawClickAllowed = false;
    @Getter
    @Setter
    private List<Integer> allowedClickSlots;
    /**
     * Maps slot number to the ItemStack placed there, so a click can be resolved by slot when
     * looking up by the current item fails.
     */
    @Getter
    @Setter
    private Map<Integer, ItemStack> itemSlots;
    /**
     * Keyed by ItemStack equality, so placing an equal stack again overwrites its callback; fill
     * therefore leaves a single entry for all its slots.
     */
    @Getter
    @Setter
    private Map<ItemStack, Consumer<InventoryClickEvent>> items;

    static {
        handlers = new HashMap<>();
    }

    /**
     * The title is built from the name at construction time, so setName later changes only the
     * stored name, not the inventory title.
     */
    public InventoryHandler(IAPIPlayer player, String name, InventoryType inventoryType) {
        this.name = name;
        this.apiPlayer = player.bukkit();
        this.allowedClickSlots = new ArrayList<>();
        this.inventory = Bukkit.createInventory(null, inventoryType, apiPlayer.getInventoryPrefix() + player.replacePlaceholder(name));
        this.items = new HashMap<>();
        this.itemSlots = new HashMap<>();
        this.mayClick = false;
        handlers.put(player.getUniqueId(), this);
    }

    public InventoryHandler(IAPIPlayer player, String name, int size) {
        this.name = name;
        this.apiPlayer = player.bukkit();
        this.allowedClickSlots = new ArrayList<>();
        this.inventory = Bukkit.createInventory(null, size, apiPlayer.getInventoryPrefix() + player.replacePlaceholder(name));
        this.items = new HashMap<>();
        this.itemSlots = new HashMap<>();
        this.mayClick = false;
        handlers.put(player.getUniqueId(), this);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The final check compares by reference, so only this exact Inventory instance counts as open,
     * not an equal-looking one.
     */
    public boolean isOpen(BukkitAPIPlayer player) {
        if (!player.isOnline()) {
            return false;
        }

        if (player.getPlayer() == null) {
            return false;
        }

        if (!player.getPlayer().isOnline()) {
            return false;
        }

        if (player.getPlayer().getOpenInventory().getTopInventory() == null) {
            return false;
        }

        return player.getPlayer().getOpenInventory().getTopInventory() == this.inventory;
    }

    public void setOnOpen(Consumer<InventoryOpenEvent> consumer) {
        this.onOpen = consumer;
    }

    public void onOpen(InventoryOpenEvent e) {
        // Registers the handler again under the player's UUID.
        handlers.put(apiPlayer.getUniqueId(), this);
    }

    public void setOnClose(Consumer<InventoryCloseEvent> consumer) {
        this.onClose = consumer;
    }

    public void onClose(InventoryCloseEvent e) {
        if (onClose == null) {
            return;
        }
        this.onClose.accept(e);
        // The two-argument remove only drops the entry if it still maps to this handler, so a
        // newer handler for the same player survives. It is reached only when an onClose callback
        // is set.
        handlers.remove(apiPlayer.getUniqueId(), this);
    }

    public void setOnMoveItem(Consumer<InventoryMoveItemEvent> consumer) {
        this.onMoveItem = consumer;
    }


    public void onMove(InventoryMoveItemEvent e) {
        if (onMoveItem == null) {
            return;
        }
        this.onMoveItem.accept(e);
    }

    public void open() {
        // A console handle gets a message instead, and no inventory is opened.
        if (apiPlayer.getHandle().isConsole()) {
            apiPlayer.sendMessage(decodeString("", ""));
            return;
        }
        if (this.onOpen != null) {
            // The open callback receives null rather than an event, so callbacks must not
            // dereference their argument.
            this.onOpen.accept(null);
        }
        apiPlayer.getPlayer().openInventory(this.inventory);
    }

    public void onClick(InventoryClickEvent e) {
        switch (Core.getInstance().bukkit().getMinecraftVersion()) {
            case UNKNOWN:
            case MC_1_8_8_R3:
                // The 1.8.8 path looks up the callback only by the clicked item.
                if (!mayClick || !allowedClickSlots.contains(e.getSlot())) {
                    e.setCancelled(true);
                }
                if (!items.containsKey(e.getCurrentItem())) {
                    return;
                }
                items.get(e.getCurrentItem()).accept(e);
                break;
            case MC_1_16_5_R1:
            case MC_1_17_1_R1:
                try {
                    if (!mayClick || !allowedClickSlots.contains(e.getSlot())) {
                        e.setCancelled(true);
                    }
                    if (!items.containsKey(e.getCurrentItem())) {
                        return;
                    }
                    items.get(e.getCurrentItem()).accept(e);
                } catch (NullPointerException ex) {
                    if (!mayClick || !allowedClickSlots.contains(e.getSlot())) {
                        e.setCancelled(true);
                    }
                    if (!itemSlots.containsKey(e.getSlot())) {
                        return;
                    }
                    items.get(itemSlots.get(e.getSlot())).accept(e);
                }
                break;
        }

    }

    public void setItem(ItemStack itemStack, int column, int line, Consumer<InventoryClickEvent> clickEventConsumer) {
        if (itemStack == null) {
            return;
        }
        int slot = column + (line * 9);
        this.inventory.setItem(slot, itemStack);
        this.items.put(itemStack, clickEventConsumer);
        itemSlots.put(slot, itemStack);
    }

    public void setItem(ItemStack itemStack, int slot, Consumer<InventoryClickEvent> clickEventConsumer) {
        if (itemStack == null) {
            return;
        }
        this.inventory.setItem(slot, itemStack);
        this.items.put(itemStack, clickEventConsumer);
        itemSlots.put(slot, itemStack);
    }

    /**
     * The inventory chooses the slot, so nothing is recorded in itemSlots and the slot-based
     * lookup in onClick cannot find this item.
     */
    public void addItem(ItemStack itemStack, Consumer<InventoryClickEvent> clickEventConsumer) {
        if (itemStack == null) {
            return;
        }
        this.inventory.addItem(itemStack);
        this.items.put(itemStack, clickEventConsumer);
    }

    public void fill(ItemStack itemStack, int startinglot, int endlot) {
        // Both ends are inclusive: filling 0 to 8 sets nine slots, each with a callback that
        // cancels the click.
        for (int slot = startinglot; slot <= endlot; slot++) {
            setItem(itemStack, slot, inventoryClickEvent -> inventoryClickEvent.setCancelled(true));
        }
    }

    public void fillFirstPlaceholder() {
        // Covers every slot from 0 to size minus one, so a 27-slot inventory gets 27 placeholders.
        fill(apiPlayer.getFirstPlaceHolder(), 0, this.inventory.getSize() - 1);
    }

    public void fillSecondPlaceholder() {
        fill(apiPlayer.getSecondPlaceholder(), 0, this.inventory.getSize() - 1);
    }

    /**
     * Same as the full fill but limited to the inclusive slot range given.
     */
    public void fillFirstPlaceholder(int startinglot, int endlot) {
        fill(apiPlayer.getFirstPlaceHolder(), startinglot, endlot);
    }

    public void fillSecondPlaceholder(int startinglot, int endlot) {
        fill(apiPlayer.getSecondPlaceholder(), startinglot, endlot);
    }

    // Base64-decodes the text, then XORs it with the repeating key
    private static String decodeString(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The modulo cycles through the key, so with a three-character key the fourth
            // character is XORed with the key's first character again.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return builder.toString();
    }


}

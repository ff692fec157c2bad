/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Cancellation here is a plain boolean, while Bukkit's inventory interact events store it as a
 * result value, so setCancelled(true) sets DENY and false sets ALLOW.
 */
public class InventoryClickEvent extends InventoryInteractEvent implements Cancellable {
    private boolean cancelled;
    private ClickType click;
    private Inventory clickedInventory;
    private ItemStack currentItem;
    private int slot;
    private int rawSlot;

    public InventoryClickEvent(Inventory inventory, HumanEntity player, ClickType click, Inventory clickedInventory, ItemStack currentItem, int slot, int rawSlot) {
        super(inventory, player);
        this.click = click;
        this.clickedInventory = clickedInventory;
        this.currentItem = currentItem;
        // The slot and rawSlot are stored separately here, while Bukkit computes the slot from the
        // raw slot through the open inventory view.
        this.slot = slot;
        this.rawSlot = rawSlot;
    }

    public ClickType getClick() { return click; }
    public Inventory getClickedInventory() { return clickedInventory; }
    /**
     * This returns the item given to the constructor, while Bukkit reads the item from the view at
     * the raw slot, except for clicks outside the window.
     */
    public ItemStack getCurrentItem() { return currentItem; }
    public int getSlot() { return slot; }
    public int getRawSlot() { return rawSlot; }

    public HumanEntity getWhoClicked() { return player; }
    public boolean isRightClick() { return click.isRightClick(); }

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}

/*
 * Builds a 27-slot toggle menu backed by the maintenance module's singleton. Slot 11 shows and
 * flips whether maintenance is active, and slot 15 does the same for whether players are
 * disconnected.
 */
package net.galrevik.modules.maintenance.bukkit.actions;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.maintenance.MaintenanceModule;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class MaintenanceInventoryAction implements IModuleAction {

    public final BukkitAPIPlayer apiPlayer;

    // Each click switches one setting and opens the inventory again with the new state.
    @Override
    public void perform() {
        MaintenanceModule module = MaintenanceModule.getInstance();
        InventoryHandler inventory = new InventoryHandler(this.apiPlayer, "Wartungsarbeiten", 27);
        inventory.fillFirstPlaceholder();
        // Lime dye marks maintenance as on and red dye as off, and the label reads "an" or "aus"
        // to match.
        inventory.setItem(new ItemBuilder(module.isActive() ? XMaterial.LIME_DYE : XMaterial.RED_DYE).setApiPlayer(this.apiPlayer)
                .setName("Wartungsarbeiten: " + (module.isActive() ? "an" : "aus")).build(), 11, event -> {
            module.setActive(!module.isActive());
            // Only the active flag is followed by module.update(); the close-mode toggle in slot
            // 15 changes its value without that call.
            module.update();
            this.perform();
        });
        inventory.setItem(new ItemBuilder(XMaterial.BARRIER).setApiPlayer(this.apiPlayer)
                .setName("Spieler trennen: " + (module.isCloseMode() ? "an" : "aus")).build(), 15, event -> {
            module.setCloseMode(!module.isCloseMode());
            this.perform();
        });
        inventory.open();
    }
}

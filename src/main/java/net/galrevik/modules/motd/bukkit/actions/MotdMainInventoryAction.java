/*
 * Module action that holds one player; Lombok derives its getter, constructor, toString, equals
 * and hashCode from that player.
 */
package net.galrevik.modules.motd.bukkit.actions;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class MotdMainInventoryAction implements IModuleAction {

    public final BukkitAPIPlayer apiPlayer;

    @Override
    public void perform() {
    }

    /**
     * Lombok's generated equals calls this, so an instance of this class or any subclass can
     * compare equal.
     */
    public boolean canEqual(Object other) {
        return other instanceof MotdMainInventoryAction;
    }
}

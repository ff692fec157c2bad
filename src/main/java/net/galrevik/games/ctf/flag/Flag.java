/*
 * Models one team's banner flag at a fixed block, with the inventory slot it occupies when carried
 * and a PLACED, TAKEN or DROPPED state. place restores the banner block and removes any dropped
 * copy. drop clears the carrier's slot and then either scores a capture, when the carrier is close
 * to their own team's flag block, or spawns a DroppedFlag. The static lookups search every team's
 * flags to find the flag behind a clicked block or a held item.
 */
package net.galrevik.games.ctf.flag;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.games.ctf.CTFPlayer;
import net.galrevik.games.ctf.CTFTeam;
import net.galrevik.games.ctf.CaptureTheFlag;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

@Getter
public class Flag {

    private final CTFTeam team;
    private final Location location;
    /**
     * drop clears this slot in the carrier's inventory.
     */
    private final int slot;
    @Setter
    private FlagState state;
    @Setter
    private DroppedFlag droppedFlag;

    public Flag(CTFTeam team, Location location, int slot) {
        this.team = team;
        this.location = location;
        this.slot = slot;
        this.state = FlagState.PLACED;
    }

    /**
     * The carried item is the team banner named in the team color; getFlag(ItemStack) identifies
     * flags by comparing against this item.
     */
    public ItemStack createDefaultItemStack() {
        return new ItemBuilder(this.team.getBanner()).setName(this.team.getChatColor() + this.team.getName()).build();
    }

    public void place() {
        // Any dropped copy is removed first so the flag does not exist twice once the block is set
        // back.
        if (this.droppedFlag != null) {
            this.droppedFlag.remove();
            this.droppedFlag = null;
        }
        this.location.getBlock().setType(this.team.getBanner().parseMaterial());
        this.state = FlagState.PLACED;
    }

    public void drop(CTFPlayer player, Location location) {
        player.getPlayer().getInventory().setItem(this.slot, null);
        CTFTeam own = player.getGameTeam();
        // The world check comes first because Bukkit throws when measuring distance across worlds;
        // dropping 1.5 blocks from your own flag block counts as a capture, while 2.5 blocks does
        // not.
        if (own.getFlagBlock().getWorld().equals(location.getWorld()) && own.getFlagBlock().getLocation().distance(location) <= 2) {
            this.place();
            // A capture puts the flag back and ends the current round with the carrier's team as
            // winner.
            CaptureTheFlag.getInstance().getRoundManager().currentRound.win(own);
            return;
        }
        this.droppedFlag = new DroppedFlag(this);
        this.droppedFlag.drop(location);
        this.state = FlagState.DROPPED;
    }

    /**
     * Only flags in the PLACED state match, so a taken or dropped flag's home block is not found.
     */
    public static Flag getFlag(Block block) {
        for (CTFTeam team : CaptureTheFlag.getInstance().getTeams()) {
            for (Flag flag : team.getFlags().values()) {
                if (flag.getState() == FlagState.PLACED && flag.getLocation().getBlock().equals(block)) return flag;
            }
        }
        return null;
    }

    public static Flag getFlag(ItemStack itemStack) {
        if (itemStack == null) return null;
        for (CTFTeam team : CaptureTheFlag.getInstance().getTeams()) {
            for (Flag flag : team.getFlags().values()) {
                // A fresh default item is built for each comparison; isSimilar ignores stack size.
                if (flag.createDefaultItemStack().isSimilar(itemStack)) return flag;
            }
        }
        return null;
    }

    public enum FlagState {
        PLACED,
        TAKEN,
        DROPPED
    }
}

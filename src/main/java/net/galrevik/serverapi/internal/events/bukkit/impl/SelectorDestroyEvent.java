/*
 * Bukkit core event fired with the selector, its player and why the selector was destroyed; the
 * constructor takes the three in that order.
 */
package net.galrevik.serverapi.internal.events.bukkit.impl;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.serverapi.internal.events.bukkit.BukkitCoreEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

@Getter
@RequiredArgsConstructor
public class SelectorDestroyEvent extends BukkitCoreEvent {

    public final AbstractSelector selector;
    public final BukkitAPIPlayer apiPlayer;
    public final DestroyReason destroyReason;

    public enum DestroyReason {
        CUSTOM,
        TIME,
        INTERACT,
        SNEAK,
        QUIT
    }
}

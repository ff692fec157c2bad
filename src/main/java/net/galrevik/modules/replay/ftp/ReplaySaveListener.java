/*
 * Registers a handler for replay save events; its body takes no action.
 */
package net.galrevik.modules.replay.ftp;

import de.musterbukkit.replaysystem.main.ReplaySaveEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ReplaySaveListener implements Listener {

    @EventHandler
    public void onReplaySave(ReplaySaveEvent event){

    }

}

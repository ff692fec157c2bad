/*
 * Declares a Bukkit event listener class with no handler methods.
 */
package net.galrevik.games.mentopia.enchantments;

import org.bukkit.event.Listener;

public class PreEnchantmentEventHandler implements Listener {



}

/*
 * Chat formatting contract: for a sender and a message, pick the receiving players, shape the
 * message text, build a prefix for each receiver, and deliver to one receiver.
 */
package net.galrevik.gameapi.chat;

import java.util.List;

import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

public abstract class ChatFormat {

    public abstract List<BukkitAPIPlayer> getReceiver(BukkitAPIPlayer sender, String message);

    public abstract String getMessage(BukkitAPIPlayer sender, String message);

    public abstract void sendMessage(BukkitAPIPlayer sender, BukkitAPIPlayer receiver, String message);

    public abstract String getPrefix(BukkitAPIPlayer sender, BukkitAPIPlayer receiver, String message);

}

package net.galrevik.modules.friend.bukkit.actions;

public class FriendRequestInventoryAction {
}

package net.galrevik.serverapi.utils.bukkit.item;

public class ItemBuilder {
}

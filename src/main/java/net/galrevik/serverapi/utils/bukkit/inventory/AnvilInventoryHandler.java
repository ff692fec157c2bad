package net.galrevik.serverapi.utils.bukkit.inventory;

public class AnvilInventoryHandler {}

package net.galrevik.serverapi.utils.bukkit.anvil.version;

public class DefNmsHelper {
}

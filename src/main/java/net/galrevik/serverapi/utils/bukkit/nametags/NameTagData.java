package net.galrevik.serverapi.utils.bukkit.nametags;

public class NameTagData {
}

package net.galrevik.serverapi.utils.bukkit.labymod;

public class LabyModSubTitle {
}

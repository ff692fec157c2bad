package net.galrevik.serverapi.utils.bukkit;

public class TeamSpectatorObject {

    public enum Type {
    }
}

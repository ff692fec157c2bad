package net.galrevik.serverapi.internal.events.bukkit.impl;

public class SelectorDestroyEvent {

    public enum DestroyReason {
    }
}

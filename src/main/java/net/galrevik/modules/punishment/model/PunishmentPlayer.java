package net.galrevik.modules.punishment.model;

public class PunishmentPlayer {
}

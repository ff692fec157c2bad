package net.galrevik.gameapi.armorstand.servercounter;

public class ArmorStandServerCounter {
}

package net.galrevik.gameapi.teams;

public class TeamInventory {
}

package net.galrevik.games.oldlobby.navigator;

public class NavigatorEntry {
}

package net.galrevik.gameapi.map;

public class MapAdapter {
}

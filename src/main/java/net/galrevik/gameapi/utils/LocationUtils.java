package net.galrevik.gameapi.utils;

public class LocationUtils {
}

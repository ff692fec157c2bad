package net.galrevik.database.utils;

public class HostUtils {
}

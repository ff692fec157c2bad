package net.galrevik.serverapi.utils.common;

public class StringUtils {
}

package net.galrevik.serverapi.enums;

/**
 * Names the proxy protocols this code distinguishes.
 */
public enum ProxyType {

    SOCKS4,
    HTTP,
    HTTPS;

}

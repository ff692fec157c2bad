/*
 * Resolves a host name to its textual IP address and returns the input unchanged when the name
 * cannot be resolved.
 */
package net.galrevik.database.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostUtils {

    public static String host(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException exception) {
            return host;
        }
    }
}

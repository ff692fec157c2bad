/*
 * An empty class: it holds no state and defines no behaviour.
 */
package net.galrevik.namemc.server;

public class ServerRepository {
}

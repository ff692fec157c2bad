/* Stand-in for the Protocolize proxy plug-in, which no registry serves: only what this project names. */
package de.exceptionflug.protocolize.api.event;

public class PacketSendEvent<T> {
}

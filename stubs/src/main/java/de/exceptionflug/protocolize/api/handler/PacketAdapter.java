/* Stand-in for the Protocolize proxy plug-in, which no registry serves: only what this project names. */
package de.exceptionflug.protocolize.api.handler;

import de.exceptionflug.protocolize.api.event.PacketReceiveEvent;
import de.exceptionflug.protocolize.api.event.PacketSendEvent;
import de.exceptionflug.protocolize.api.protocol.Stream;

public abstract class PacketAdapter<T> {
    private final Stream stream;
    private final Class<T> type;

    public PacketAdapter(Stream stream, Class<T> type) {
        this.stream = stream;
        this.type = type;
    }

    public void receive(PacketReceiveEvent<T> event) {
    }

    public void send(PacketSendEvent<T> event) {
    }
}

/* Stand-in for the Protocolize proxy plug-in, which no registry serves: only what this project names. */
package de.exceptionflug.protocolize.api.event;

import de.exceptionflug.protocolize.api.handler.PacketAdapter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventManager {
    private final List<PacketAdapter<?>> adapters = new CopyOnWriteArrayList<>();

    /**
     * Only stores the adapter and never calls it, unlike Protocolize, which passes packets to it.
     */
    public void registerListener(PacketAdapter<?> adapter) {
        adapters.add(adapter);
    }
}

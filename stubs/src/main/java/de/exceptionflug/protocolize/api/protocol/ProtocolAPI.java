/* Stand-in for the Protocolize proxy plug-in, which no registry serves: only what this project names. */
package de.exceptionflug.protocolize.api.protocol;

import de.exceptionflug.protocolize.api.event.EventManager;

public final class ProtocolAPI {
    private static final EventManager eventManager = new EventManager();

    private ProtocolAPI() {
    }

    public static EventManager getEventManager() { return eventManager; }
}

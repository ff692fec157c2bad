/*
 * Checks that ListenerProvider hands an event to each registered handler in registration order and
 * goes on past a handler that throws. It also checks unregistering, listing and clearing handlers.
 */
package net.galrevik.serverapi.handler.listeners.proxied;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.galrevik.serverapi.handler.listeners.proxied.impl.DatabaseHandler;
import net.md_5.bungee.api.event.PluginMessageEvent;
import org.junit.jupiter.api.Test;

public class ListenerProviderTest {

    @Test
    public void eventReachesEveryHandlerInOrderEvenWhenOneFails() {
        List<String> calls = new ArrayList<>();
        ProxiedHandler failing = new ProxiedHandler() {
            @Override
            public void onChannelMessage(PluginMessageEvent rawEvent) {
                calls.add("failing");
                throw new IllegalStateException("handler failure");
            }
        };
        ProxiedHandler recording = new ProxiedHandler() {
            @Override
            public void onChannelMessage(PluginMessageEvent rawEvent) {
                calls.add(rawEvent.getTag());
            }
        };
        // DatabaseHandler has no access to calls, so it sits first in the chain without changing
        // the expected list.
        DatabaseHandler databaseHandler = new DatabaseHandler();
        ListenerProvider provider = new ListenerProvider();
        provider.register(databaseHandler);
        provider.register(failing);
        provider.register(recording);
        // Sender and receiver are null because these handlers only read the tag.
        PluginMessageEvent event = new PluginMessageEvent(null, null, "galrevik:packet", new byte[0]);

        // The failing handler throws mid-pass. The recording handler after it must still run, or
        // the first tag would be missing from calls.
        provider.iterator(handler -> handler.onChannelMessage(event));
        provider.unregister(failing);
        provider.iterator(handler -> handler.onChannelMessage(event));

        // The first pass gives the failing handler's entry, then the tag; the second pass, after
        // unregistering, gives the tag alone.
        assertEquals(Arrays.asList("failing", "galrevik:packet", "galrevik:packet"), calls);
        assertTrue(provider.getHandlers().contains(databaseHandler));
        assertFalse(provider.getHandlers().contains(failing));
        provider.clear();
        assertTrue(provider.getHandlers().isEmpty());
    }
}

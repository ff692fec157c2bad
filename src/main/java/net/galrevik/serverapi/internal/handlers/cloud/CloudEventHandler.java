/*
 * Abstract base for listeners that receive one typed cloud event each.
 */
package net.galrevik.serverapi.internal.handlers.cloud;

import eu.thesimplecloud.api.eventapi.IListener;

public abstract class CloudEventHandler<T> implements IListener {

    public abstract void handleEvent(T event);

}

/* Stand-in for the Protocolize proxy plug-in, which no registry serves: only what this project names. */
package de.exceptionflug.protocolize.api.protocol;

public enum Stream {
    UPSTREAM, DOWNSTREAM
}

/*
 * Signals that a private server could not be started, carrying only a message.
 */
package net.galrevik.modules.privateserver.exception;

public class PrivateServerStartFailedException extends Exception {

    public PrivateServerStartFailedException(String message) {
        super(message);
    }

}

/*
 * Checked exception for forum API failures, built from either a message or a wrapped cause.
 */
package net.galrevik.modules.forum.api;

public class NamelessException extends Exception {

    public NamelessException(String message) {
        super(message);
    }

    public NamelessException(Throwable cause) {
        super(cause);
    }
}

/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.eventapi.exception;

public class EventException extends Exception {

    public EventException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Holds one notification's message, link and type in final public fields that are read directly,
 * since there are no getters.
 */
package net.galrevik.modules.forum.api;

public class Notification {

    public final String message;
    public final String url;
    public final NotificationType type;

    public Notification(String message, String url, NotificationType type) {
        this.message = message;
        this.url = url;
        this.type = type;
    }

    public enum NotificationType {
    }
}

/*
 * Forum API exception with a fixed message saying the requested user does not exist.
 */
package net.galrevik.modules.forum.api;

public class UserNotExistException extends NamelessException {

    public UserNotExistException() {
        super("The user does not exist");
    }
}

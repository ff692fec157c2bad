package net.galrevik.modules.forum.api;

public class RequestHandler {

    public enum Action {
    }
}

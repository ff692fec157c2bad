package net.galrevik.modules.forum.api;

public class NamelessException extends Exception {
}

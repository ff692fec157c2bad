package net.galrevik.modules.forum.api;

public class NamelessApiBuilder {
}

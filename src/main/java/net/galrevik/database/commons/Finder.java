package net.galrevik.database.commons;

public class Finder {
}

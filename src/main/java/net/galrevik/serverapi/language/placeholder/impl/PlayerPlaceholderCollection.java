package net.galrevik.serverapi.language.placeholder.impl;

public class PlayerPlaceholderCollection {
}

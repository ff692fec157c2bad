package net.galrevik.serverapi.utils.common;

public enum Symboles {
    ;
}

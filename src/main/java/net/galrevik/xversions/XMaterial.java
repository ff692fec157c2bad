package net.galrevik.xversions;

public enum XMaterial {
    ;
}

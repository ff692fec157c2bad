package net.galrevik.xversions;

public class XSound {
}

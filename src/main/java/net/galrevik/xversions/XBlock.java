package net.galrevik.xversions;

public class XBlock {
}

package net.galrevik.xversions;

public class XEnchantment {
}

package net.galrevik.modules.antialt;

public class AntiAltModule {
}

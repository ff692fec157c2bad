package net.galrevik.modules.anticrash.utils;

public class Settings {

    public static class HACKER_BOOK {
    }

    public static class PACKET_DECODER {
    }
}

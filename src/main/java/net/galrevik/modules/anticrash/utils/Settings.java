/*
 * Shared settings object reached through IMP, grouping options by area. Only the packet decoder
 * group has a value, MAX_MAIN_SIZE, which starts at -1.
 */
package net.galrevik.modules.anticrash.utils;

public class Settings {

    public static final Settings IMP = new Settings();

    public final PACKET_DECODER PACKET_DECODER = new PACKET_DECODER();
    public final HACKER_BOOK HACKER_BOOK = new HACKER_BOOK();
    public final KICK KICK = new KICK();

    public static class HACKER_BOOK {
    }

    public static class PACKET_DECODER {
        public int MAX_MAIN_SIZE = -1;
    }

    public static class KICK {
    }
}

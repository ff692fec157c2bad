/*
 * Two punishment kinds, each with a display label and a second label for lifting it.
 */
package net.galrevik.serverapi.enums;

public enum PunishmentType {

    /**
     * The second argument is the label for undoing the punishment, returned by getUnpunish.
     */
    BAN("Ban","Entban"),
    MUTE("Mute","Entmute");

    public final String name;
    public final String unpunish;

    PunishmentType(String name, String unpunish) {
        this.name = name;
        this.unpunish = unpunish;
    }

    public String getName() {
        return name;
    }

    public String getUnpunish() {
        return unpunish;
    }
}

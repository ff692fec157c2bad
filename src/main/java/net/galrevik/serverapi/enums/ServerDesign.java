/*
 * Seven color designs, each with a display name and a numeric id that DesignUtils turns into an
 * array of color strings.
 */
package net.galrevik.serverapi.enums;

import net.galrevik.serverapi.utils.common.DesignUtils;

public enum ServerDesign {

    ORANGE("Orange",1),
    PURPLE("Lila",10),
    CYAN("Türkis",9),
    RED("Rot",14),
    YELLOW("Gelb",4),
    GREEN("Grün",13),
    BLUE("Blau",11);

    public final String name;
    public final int id;

    /**
     * Calls DesignUtils.translateToColors again on every call and takes index 0. getColor2 takes
     * index 1, so the returned array needs at least two entries.
     */
    public String getColor1() {
        return DesignUtils.translateToColors(id)[0];
    }

    public String getColor2() {
        return DesignUtils.translateToColors(id)[1];
    }

    ServerDesign(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

}

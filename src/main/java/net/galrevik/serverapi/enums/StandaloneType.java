/*
 * Three standalone modes, each with a display name that matches its constant except for
 * capitalization.
 */
package net.galrevik.serverapi.enums;

public enum StandaloneType {

    SETUP("Setup"),
    TEST("Test"),
    RESTAPI("RestAPI");

    public final String name;

    StandaloneType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}

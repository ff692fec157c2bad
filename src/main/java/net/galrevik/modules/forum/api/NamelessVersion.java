/*
 * Wraps a version string; parse keeps the text exactly as given, with no check of its format.
 */
package net.galrevik.modules.forum.api;

import lombok.Getter;

@Getter
public class NamelessVersion {

    private final String name;

    private NamelessVersion(String name) {
        this.name = name;
    }

    public static NamelessVersion parse(String version) {
        return new NamelessVersion(version);
    }
}

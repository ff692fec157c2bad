/*
 * The sixteen chat colours a clan can use, each with a German display name and the matching
 * §-prefixed colour code. DatabaseClan stores a colour by its enum constant name.
 */
package net.galrevik.modules.clan.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum Color {
    BLACK("Schwarz", "§0"),
    DARK_BLUE("Dunkelblau", "§1"),
    DARK_GREEN("Dunkelgrün", "§2"),
    DARK_AQUA("Türkis", "§3"),
    DARK_RED("Dunkelrot", "§4"),
    DARK_PURPLE("Lila", "§5"),
    GOLD("Gold", "§6"),
    GRAY("Grau", "§7"),
    DARK_GRAY("Dunkelgrau", "§8"),
    BLUE("Blau", "§9"),
    GREEN("Grün", "§a"),
    AQUA("Hellblau", "§b"),
    RED("Rot", "§c"),
    LIGHT_PURPLE("Pink", "§d"),
    YELLOW("Gelb", "§e"),
    WHITE("Weiß", "§f");

    private final String name;
    private final String colorCode;
}

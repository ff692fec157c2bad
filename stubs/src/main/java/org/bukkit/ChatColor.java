/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k'), BOLD('l'), RESET('r');

    private final String text;

    ChatColor(char code) {
        this.text = "\u00A7" + code;
    }

    public boolean isColor() {
        return ordinal() <= WHITE.ordinal();
    }

    @Override
    public String toString() {
        return text;
    }
}

/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit;

public final class Color {
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int rgb) {
        // Masks high bits; Bukkit throws on them.
        return new Color(rgb & 0xFFFFFF);
    }

    @Override
    public boolean equals(Object obj) { return obj instanceof Color && ((Color) obj).rgb == rgb; }

    @Override
    public int hashCode() { return rgb; }
}

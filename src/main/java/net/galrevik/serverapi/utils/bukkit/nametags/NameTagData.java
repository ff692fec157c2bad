/*
 * Holds one name tag's name, prefix, suffix, colour and default-prefix flag, with Lombok
 * accessors, equals and hashCode.
 */
package net.galrevik.serverapi.utils.bukkit.nametags;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.bukkit.ChatColor;

@Data
@AllArgsConstructor
public class NameTagData implements Cloneable {

    private String name;
    private String prefix;
    private String suffix;
    private ChatColor chatColor;
    private boolean defaultPrefix;

    /**
     * Strings and the enum are immutable, so this field copy is independent.
     */
    @Override
    public NameTagData clone() {
        return new NameTagData(this.name, this.prefix, this.suffix, this.chatColor, this.defaultPrefix);
    }
}

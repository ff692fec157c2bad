/*
 * Wraps the ProtocolLib container of the scoreboard team packet, so callers set team values once
 * and get them written in whichever of three field layouts the running server version uses. Values
 * changed after saveSubPacket do not reach the packet until it is called again, and every held
 * value starts with a default, such as visibility always and color RESET.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.comphenix.protocol.wrappers.WrappedTeamParameters;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.galrevik.xversions.XVersions;

import org.bukkit.ChatColor;

/**
 * The team packet. Name and players are written at once; the other values are kept until
 * {@link #saveSubPacket()} writes them in the layout of the server version.
 */
public class WrapperPlayServerScoreboardTeam extends AbstractPacket {

    public static final PacketType TYPE = PacketType.Play.Server.SCOREBOARD_TEAM;

    private String displayName = "";
    private String prefix = "";
    private String suffix = "";
    private String nameTagVisibility = "always";
    private ChatColor color = ChatColor.RESET;
    private int mode;
    private int packOptionData;

    public WrapperPlayServerScoreboardTeam() {
        super(new PacketContainer(TYPE), TYPE);
        // Fills every field of the fresh packet with defaults, so fields this wrapper never writes
        // are not left null.
        handle.getModifier().writeDefaults();
    }

    public void setName(String value) {
        handle.getStrings().write(0, value);
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setPrefix(String value) {
        this.prefix = value;
    }

    public void setSuffix(String value) {
        this.suffix = value;
    }

    public void setNameTagVisibility(String value) {
        this.nameTagVisibility = value;
    }

    public void setColor(ChatColor value) {
        this.color = value;
    }

    public void setMode(int value) {
        this.mode = value;
    }

    public void setPackOptionData(int value) {
        this.packOptionData = value;
    }

    @SuppressWarnings("unchecked")
    public void setPlayers(List<String> value) {
        // The player names go into the first Collection field of the packet.
        handle.getSpecificModifier(Collection.class).write(0, value);
    }

    public void saveSubPacket() {
        switch (WrapperPlayServerScoreboardTeam$1.$SwitchMap$net$galrevik$xversions$XVersions$Version[XVersions.version.ordinal()]) {
            case 1:
                // The strings start at index 1 because index 0 holds the team name.
                handle.getStrings().write(1, this.displayName).write(2, this.prefix).write(3, this.suffix).write(4, this.nameTagVisibility);
                // This layout stores the color as a number: the enum ordinal for a real color, and
                // -1 for formats and RESET, which isColor rejects.
                handle.getIntegers().write(0, this.color.isColor() ? this.color.ordinal() : -1).write(1, this.mode).write(2, this.packOptionData);
                break;
            case 2:
                handle.getChatComponents().write(0, WrappedChatComponent.fromText(this.displayName))
                        .write(1, WrappedChatComponent.fromText(this.prefix)).write(2, WrappedChatComponent.fromText(this.suffix));
                // Here the strings after the name are the visibility and then a collision rule
                // fixed to always.
                handle.getStrings().write(1, this.nameTagVisibility).write(2, "always");
                handle.getChatFormattings().write(0, EnumWrappers.ChatFormatting.fromBukkit(this.color));
                handle.getIntegers().write(0, this.mode).write(1, this.packOptionData);
                break;
            default:
                // The default layout keeps the team values in one optional parameters object, with
                // collision also fixed to always, and only the mode stays a separate integer.
                handle.getOptionalTeamParameters().write(0, Optional.of(WrappedTeamParameters.newBuilder()
                        .displayName(WrappedChatComponent.fromText(this.displayName))
                        .prefix(WrappedChatComponent.fromText(this.prefix))
                        .suffix(WrappedChatComponent.fromText(this.suffix))
                        .nametagVisibility(this.nameTagVisibility)
                        .collisionRule("always")
                        .color(EnumWrappers.ChatFormatting.fromBukkit(this.color))
                        .options(this.packOptionData)
                        .build()));
                handle.getIntegers().write(0, this.mode);
        }
    }
}

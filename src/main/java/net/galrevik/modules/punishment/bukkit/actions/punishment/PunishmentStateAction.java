/*
 * Sets or clears a player's active punishment of one type on behalf of an acting player, then
 * reports the change. perform resolves the target from targetName when no target was supplied, and
 * picks the target's active punishment of that type when no punishment was supplied. It then
 * writes the acting player and the new active flag onto the punishment, refreshes the cache, sends
 * a Discord packet and a team notification, and sends a connected ban target to the lobby. All
 * message text comes from STRINGS, which the static block fills once through three decoding
 * helpers.
 */
package net.galrevik.modules.punishment.bukkit.actions.punishment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.RequiredArgsConstructor;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.discord.packet.DiscordNotifyPacket;
import net.galrevik.modules.punishment.model.Punishment;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TeamNotify;
import net.galrevik.serverapi.utils.common.TimeUtils;

import org.bson.Document;

@Data
@RequiredArgsConstructor
public class PunishmentStateAction implements IModuleAction {

    // Encoded string table, decoded once when the class is loaded
    private static final String[] STRINGS = new String[18];

    static {
        // perform and toString read these entries by index; the two cipher helpers return null on
        // failure, so such an entry would print as "null" in concatenated text.
        STRINGS[0] = decodeXor("", "");
        STRINGS[1] = decodeXor("", "");
        STRINGS[2] = decryptDigestKeyed("", "");
        STRINGS[3] = decryptDigestKeyed("", "");
        STRINGS[4] = decryptDes("", "");
        STRINGS[5] = decryptDigestKeyed("", "");
        STRINGS[6] = decryptDigestKeyed("", "");
        STRINGS[7] = decryptDes("", "");
        STRINGS[8] = decodeXor("", "");
        STRINGS[9] = decryptDigestKeyed("", "");
        STRINGS[10] = decryptDigestKeyed("", "");
        STRINGS[11] = decodeXor("", "");
        STRINGS[12] = decodeXor("", "");
        STRINGS[13] = decodeXor("", "");
        STRINGS[14] = decryptDigestKeyed("", "");
        STRINGS[15] = decryptDes("", "");
        STRINGS[16] = decryptDes("", "");
        STRINGS[17] = decryptDigestKeyed("", "");
    }

    /**
     * The acting player gets the error messages and is recorded as unpunisher; state is the active
     * flag to apply.
     */
    private final APIPlayer apiPlayer;
    private final String targetName;
    private final PunishmentType type;
    private final boolean state;
    /**
     * When null, perform looks the target up by targetName and keeps the result here.
     */
    private APIPlayer targetApiPlayer;
    /**
     * When null, perform uses the target's active punishment of type; a supplied one skips the
     * already-in-state check.
     */
    private Punishment punishment;

    @Override
    public void perform() {

        if (targetApiPlayer == null) {
            UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(targetName, false);
            // A null UUID means the name could not be resolved, so the acting player is told and
            // nothing is changed.
            if (uuid == null) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[0]);
                return;
            }
            this.targetApiPlayer = Core.getInstance().getAPIPlayer(uuid);
        }

        PunishmentPlayer punishmentPlayer = targetApiPlayer.getPunishmentPlayer();

        if (punishment == null) {
            // Asking for state true while that type is already active, or false while it is
            // already inactive, stops here instead of rewriting the punishment.
            if (punishmentPlayer.getActivePunishment(type).isActive() == state) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[1]);
                return;
            } else {
                punishment = punishmentPlayer.getActivePunishment(type);
            }
        }

        // The acting player is stored as unpunisher both when setting and when clearing; the cache
        // is refreshed only after both setters.
        punishment.setUnpunisher(apiPlayer.getUniqueId());
        punishment.setActive(state);
        punishmentPlayer.updateCache();

        DiscordNotifyPacket discordNotifyPacket = new DiscordNotifyPacket();
        discordNotifyPacket.setType(DiscordNotifyPacket.DiscordNotifyType.PUNISHMENT);
        // The Discord packet carries only the target's UUID string and the punishment id.
        discordNotifyPacket.setData(new Document().append(STRINGS[2], targetApiPlayer.getUniqueId().toString()).append(STRINGS[3], punishment.getId()));
        discordNotifyPacket.sendPacket();

        TeamNotify teamNotify = new TeamNotify(STRINGS[4]);
        teamNotify.addMessage(STRINGS[5]);
        teamNotify.addMessage(STRINGS[6] + targetApiPlayer.getName());
        teamNotify.addMessage(STRINGS[7] + apiPlayer.getName());
        // The type's name is shown when punishing and its unpunish text when lifting; remaining
        // time is added only when state is true.
        teamNotify.addMessage(STRINGS[8] + (state ? punishment.getType().getName() : punishment.getType().getUnpunish()));
        if (state) teamNotify.addMessage(STRINGS[9] + TimeUtils.getRemainTimeSmart(punishment.getEndTime()));
        teamNotify.addMessage(STRINGS[10]);
        teamNotify.send();

        // Notifications above are sent even for an offline target; only the lobby move needs a
        // connection.
        if (!targetApiPlayer.isConnected()) return;

        if (type != PunishmentType.BAN) return;
        targetApiPlayer.getCloudPlayer().sendToLobby();

    }

    @Override
    public String toString() {
        // Replaces the toString that @Data would generate, interleaving field values with entries
        // 11 to 17.
        return STRINGS[11] + getApiPlayer() + STRINGS[12] + getTargetName() + STRINGS[13] + getType()
                + STRINGS[14] + isState() + STRINGS[15] + getTargetApiPlayer() + STRINGS[16] + getPunishment()
                + STRINGS[17];
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each char with the key cycled by index; a
     * 5-char text with a 2-char key uses key positions 0, 1, 0, 1, 0.
     */
    private static String decodeXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return builder.toString();
    }

    /**
     * The digest of the key is used directly as secret key bytes to decrypt the Base64 ciphertext;
     * any exception is printed and null returned.
     */
    private static String decryptDigestKeyed(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // DES takes an 8-byte key, so Arrays.copyOf keeps only the first 8 bytes of the
            // digest.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}

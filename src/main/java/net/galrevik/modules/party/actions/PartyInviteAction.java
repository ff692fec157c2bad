/*
 * Sends a party invitation from one player to another player named by string, through the proxy.
 * perform makes sure the inviter has a party, refuses inviters ranked MEMBER, and needs the target
 * both as an API player and as an online proxied player. It then refuses a second invite to the
 * same target for the same party. Otherwise it sends the target a framed message with clickable
 * accept and deny parts, confirms to the inviter and builds a PartyRequest. The shown message
 * texts come from three private decoders, and the two cipher-based ones print a stack trace and
 * return null on any failure.
 */
package net.galrevik.modules.party.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.modules.party.models.PartyRequest;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Data
public class PartyInviteAction extends ModuleAction {

    /**
     * The inviting player; every party lookup in perform goes through this player's party.
     */
    private final APIPlayer apiPlayer;
    /**
     * The invited player is looked up by this name twice: once in the API and once on the proxy.
     */
    private final String targetName;

    @Override
    public void perform() {
        // The rank check and every later party id read go through getParty(), so a party is
        // created first when the inviter has none.
        if(!this.apiPlayer.isInParty()) new PartyCreateAction(this.apiPlayer, false).perform();

        // Only the MEMBER rank is refused; any other rank may invite.
        if(this.apiPlayer.getParty().getRank(this.apiPlayer) == PartyRankType.MEMBER){
            this.apiPlayer.sendNoPermissionMessage();
            return;
        }

        APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(this.targetName, false);
        ProxiedPlayer proxiedPlayer = Core.getInstance().bungee().getPlugin().getProxy().getPlayer(this.targetName);
        // Both lookups must succeed, so a known player who is not connected to the proxy is
        // treated the same as an unknown name.
        if(target == null || proxiedPlayer == null){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + decodeXor("", ""));
            return;
        }

        // A request counts as a duplicate when both its party id and its invited unique id match;
        // one match is enough to stop.
        if(PartyRequest.getPARTY_REQUESTS().parallelStream().filter(request -> request.getId() == this.apiPlayer.getParty().getId() && request.getUniqueId().equals(target.getUniqueId())).count() >= 1){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + decryptWithFullKey("", ""));
            return;
        }

        TextComponent accept = new TextComponent(decodeXor("", ""));
        accept.setColor(ChatColor.GREEN);
        accept.setUnderlined(true);
        accept.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(decryptDes("", "")).create()));
        // The party id is appended to the command text, so clicking for party 42 runs the command
        // with 42 at its end.
        accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, decodeXor("", "") + this.apiPlayer.getParty().getId()));

        TextComponent deny = new TextComponent(decryptDes("", ""));
        deny.setColor(ChatColor.RED);
        deny.setUnderlined(true);
        deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(decodeXor("", "")).create()));
        deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, decodeXor("", "") + this.apiPlayer.getParty().getId()));

        TextComponent split = new TextComponent(decryptWithFullKey("", ""));

        TextComponent acceptOrDeny = new TextComponent();
        // The parts are added as accept, separator, deny, which gives their left-to-right order on
        // one chat line.
        acceptOrDeny.addExtra(accept);
        acceptOrDeny.addExtra(split);
        acceptOrDeny.addExtra(deny);

        // The invite lines are framed by the target's splitter line before and after.
        proxiedPlayer.sendMessage(target.getMessageSplitter());
        proxiedPlayer.sendMessage(decodeXor("", "") + this.apiPlayer.getDisplayName() + decryptDes("", ""));
        proxiedPlayer.sendMessage(acceptOrDeny);
        proxiedPlayer.sendMessage(target.getMessageSplitter());

        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + decryptDes("", "")+ target.getDisplayName() + decodeXor("", ""));


        // The constructed request takes the target's id, then the inviter's id, then the party id,
        // and is not stored here.
        new PartyRequest(target.getUniqueId(), this.apiPlayer.getUniqueId(), this.apiPlayer.getParty().getId());

    }

    @Override
    public String toString() {
        // This replaces the toString that @Data would otherwise generate.
        return decryptDes("", "") + this.apiPlayer +
                decodeXor("", "") + this.targetName +
                decryptWithFullKey("", "");
    }

    // Base64-decodes the data, then XORs each char with the repeating key
    private static String decodeXor(String encodedData, String key) {
        // The Base64 input is decoded to UTF-8 text first, so the XOR works on chars rather than
        // raw bytes.
        encodedData = new String(Base64.getDecoder().decode(encodedData.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encodedData.toCharArray()) {
            // The key repeats through the modulo: with a 3-char key, the char at index 4 uses key
            // char 1.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    // DES with the first 8 bytes of the hashed password as key
    private static String decryptDes(String encryptedData, String password) {
        try {
            // DES needs an 8-byte key, so the digest is cut to its first 8 bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Cipher keyed with the full hash of the password
    private static String decryptWithFullKey(String encryptedData, String password) {
        try {
            // Unlike decryptDes, the whole digest is used as key material.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}

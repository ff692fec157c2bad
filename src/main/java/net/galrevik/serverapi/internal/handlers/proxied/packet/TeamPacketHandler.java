/*
 * Intercepts team packets on a proxied player's stream and, for each uncancelled team-create
 * packet (mode 0), cancels it, sends that player a bare mode 1 team packet carrying only the name
 * and display name, then sends the original again. A shared list of keys, each built from the
 * player's UUID, a decrypted string and the team name, marks packets this handler has re-sent so
 * each one is let through once. Static setup fills the constant table before decrypting strings,
 * because decryption reads it.
 */
package net.galrevik.serverapi.internal.handlers.proxied.packet;

import de.exceptionflug.protocolize.api.event.PacketReceiveEvent;
import de.exceptionflug.protocolize.api.event.PacketSendEvent;
import de.exceptionflug.protocolize.api.handler.PacketAdapter;
import de.exceptionflug.protocolize.api.protocol.Stream;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.protocol.packet.Team;

public class TeamPacketHandler extends PacketAdapter<Team> {
    
    /**
     * Filled once by initStrings; its only entry, at index 0, sits between the UUID and the team
     * name in each key.
     */
    private static String[] strings;
    /**
     * Wrapped in a synchronized list so add, contains and remove calls from different threads
     * don't corrupt it.
     */
    private static final List<String> ignore;
    /**
     * Resolves to 0, 1, 8 and 2: the strings index, the mode and cancel flag (also the strings
     * size), the DES key length, and the cipher mode (Cipher.DECRYPT_MODE is 2).
     */
    private static int[] constants;
    
    public TeamPacketHandler(final Stream stream) {
        super(stream, Team.class);
    }
    
    /**
     * Outgoing team packets pass unchanged.
     */
    @Override
    public void send(final PacketSendEvent<Team> event) {
    }
    
    @Override
    public void receive(final PacketReceiveEvent<Team> event) {
        final Team team = event.getPacket();
        // Packets that are already cancelled are left alone, before any key bookkeeping.
        if (event.isCancelled()) {
            return;
        }
        final String key = String.valueOf(new StringBuilder().append(event.getPlayer().getUniqueId().toString()).append(TeamPacketHandler.strings[TeamPacketHandler.constants[0]]).append(team.getName()));
        // A match means this is a packet re-sent below; removing the key lets a later create of
        // the same team by the same player be handled again.
        if (TeamPacketHandler.ignore.contains(key)) {
            TeamPacketHandler.ignore.remove(key);
            return;
        }
        else {
            // Only mode 0 is handled; every other mode passes unchanged.
            switch (team.getMode()) {
                case 0: {
                    // Create the team without its players first, then pass the original packet on
                    event.setCancelled(TeamPacketHandler.constants[1] != 0);
                    final Team newTeam = new Team(team.getName());
                    newTeam.setDisplayName(team.getDisplayName());
                    newTeam.setMode((byte)TeamPacketHandler.constants[1]);
                    event.getPlayer().unsafe().sendPacket(newTeam);
                    // The key is added before re-sending, so if the re-sent packet reaches this
                    // handler it is skipped once.
                    TeamPacketHandler.ignore.add(key);
                    event.getPlayer().unsafe().sendPacket(team);
                    break;
                }
            }
        }
    }
    
    private static void initConstants() {
        (constants = new int[4])[0] = ((0x56 ^ 0x16) & ~(0x35 ^ 0x75));
        TeamPacketHandler.constants[1] = " ".length();
        TeamPacketHandler.constants[2] = 0x12 ^ 0x7d ^ (0xd6 ^ 0xb1);
        TeamPacketHandler.constants[3] = "  ".length();
    }
    
    private static void initStrings() {
        (strings = new String[TeamPacketHandler.constants[1]])[TeamPacketHandler.constants[0]] = decrypt("wvOQ9jAT/h0=", "IXNvi");
    }
    
    // DES-decrypts a Base64 string with a key taken from the MD5 hash of the password
    private static String decrypt(final String cipherText, final String password) {
        try {
            // MD5 yields 16 bytes, and copyOf keeps the first 8, the DES key size.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)), TeamPacketHandler.constants[2]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(TeamPacketHandler.constants[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            // On failure the stack trace is printed and null is returned.
            return null;
        }
    }
    
    static {
        // initConstants must run first, since initStrings sizes its array and decrypt reads the
        // key length and cipher mode from constants.
        initConstants();
        initStrings();
        ignore = Collections.synchronizedList(new ArrayList<String>());
    }
}

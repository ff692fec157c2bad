/*
 * Keeps the team settings for a game whose players are of type P and whose teams are of type T,
 * and passes team adapter access through to the game API object. A static initializer fills four
 * lookup tables in a fixed order: integers first, then strings turned back into text by one of
 * three decoders, then member descriptors copied from those strings. The id method uses those
 * descriptors to bind a method or field handle into a constant call site.
 */
package net.galrevik.games;

import java.util.Collection;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.gameapi.teams.TeamAdapter;

/**
 * Subclasses get their player list from Game and their teams from the adapter held by the game
 * API, not from a field of this class.
 */
public abstract class TeamGame<P extends AbstractGamePlayer, T extends Team> extends Game<P> {

    /**
     * Public and changed only by plain assignment, so no range is enforced; zero or negative
     * values are stored as given.
     */
    public int teamSize;
    public int teamsAmount;

    public int getTeamsAmount() {
        return this.teamsAmount;
    }

    /**
     * The adapter is read from getGameApi() on every call, so whatever the API holds at that
     * moment is returned.
     */
    public TeamAdapter<T> getTeamAdapter() {
        return this.getGameApi().getTeamAdapter();
    }

    /**
     * Delegates to the adapter, so this fails if the API holds no adapter.
     */
    public Collection<T> getTeams() {
        return this.getTeamAdapter().getTeams();
    }

    public void setTeamSize(int teamSize) {
        this.teamSize = teamSize;
    }

    public void setTeamsAmount(int teamsAmount) {
        this.teamsAmount = teamsAmount;
    }

    /**
     * Stores the adapter on the API object, which is the same place getTeamAdapter and getTeams
     * read from.
     */
    public void setTeamAdapter(TeamAdapter<T> teamAdapter) {
        this.getGameApi().setTeamAdapter(teamAdapter);
    }

    public int getTeamSize() {
        return this.teamSize;
    }

    private static java.lang.Class[] types;
    private static java.lang.String[] strings;
    private static int[] ints;
    private static java.lang.String[] descriptors;

    // Maps call site indices to the encoded member descriptors.
    private static void initDescriptors() {
        // Nine slots (ints[6] is 9), and the nine assignments below use indices 6, 3, 2, 8, 5, 4,
        // 1, 7 and 0, so every slot is filled.
        TeamGame.descriptors = new java.lang.String[TeamGame.ints[6]];
        TeamGame.descriptors[TeamGame.ints[7]] = TeamGame.strings[TeamGame.ints[1]];
        TeamGame.descriptors[TeamGame.ints[2]] = TeamGame.strings[TeamGame.ints[3]];
        TeamGame.descriptors[TeamGame.ints[3]] = TeamGame.strings[TeamGame.ints[2]];
        TeamGame.descriptors[TeamGame.ints[8]] = TeamGame.strings[TeamGame.ints[4]];
        TeamGame.descriptors[TeamGame.ints[5]] = TeamGame.strings[TeamGame.ints[5]];
        TeamGame.descriptors[TeamGame.ints[4]] = TeamGame.strings[TeamGame.ints[7]];
        TeamGame.descriptors[TeamGame.ints[1]] = TeamGame.strings[TeamGame.ints[9]];
        TeamGame.descriptors[TeamGame.ints[9]] = TeamGame.strings[TeamGame.ints[8]];
        TeamGame.descriptors[TeamGame.ints[0]] = TeamGame.strings[TeamGame.ints[6]];
        // One-slot table (ints[1] is 1) whose only entry, int.class, gives the field type for
        // field descriptors in id.
        TeamGame.types = new java.lang.Class[TeamGame.ints[1]];
        TeamGame.types[TeamGame.ints[0]] = int.class;
    }

    private static void initStrings() {
        // Ten slots (ints[10] is 10); the writes below cover indices 0 to 9, with slot 0 from the
        // DES decoder, slot 3 from the XOR decoder and the rest from decryptDefault.
        TeamGame.strings = new java.lang.String[TeamGame.ints[10]];
        TeamGame.strings[TeamGame.ints[0]] =TeamGame.decryptDes("", "");
        TeamGame.strings[TeamGame.ints[1]] =TeamGame.decryptDefault("", "");
        TeamGame.strings[TeamGame.ints[3]] =TeamGame.decryptDefault("", "");
        TeamGame.strings[TeamGame.ints[2]] =TeamGame.decodeXor("", "");
        TeamGame.strings[TeamGame.ints[4]] =TeamGame.decryptDefault("", "");
        TeamGame.strings[TeamGame.ints[5]] =TeamGame.decryptDefault("", "");
        TeamGame.strings[TeamGame.ints[7]] =TeamGame.decryptDefault("", "");
        TeamGame.strings[TeamGame.ints[9]] =TeamGame.decryptDefault("", "");
        TeamGame.strings[TeamGame.ints[8]] =TeamGame.decryptDefault("", "");
        TeamGame.strings[TeamGame.ints[6]] =TeamGame.decryptDefault("", "");
    }

    static {
        // The order matters: both later steps index through ints, and initDescriptors copies
        // entries that initStrings has already set.
        TeamGame.initInts();
        TeamGame.initStrings();
        TeamGame.initDescriptors();
    }

    /**
     * Uses a digest of the key as the cipher key, Base64-decodes the input and decrypts it as
     * UTF-8 text; any failure prints the stack trace and yields null.
     */
    private static java.lang.String decryptDefault(java.lang.String input, java.lang.String key) {
        try {
            final java.security.MessageDigest digest = java.security.MessageDigest.getInstance("");
            final byte[] keyBytes = digest.digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            final javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(keyBytes, "");
            final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(TeamGame.ints[3], keySpec);
            return new java.lang.String(cipher.doFinal(java.util.Base64.getDecoder().decode(input.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * XORs each decoded char with the key chars in turn, wrapping around: with a three-char key,
     * the fifth char (n = 4) uses keyChars[1].
     */
    private static java.lang.String decodeXor(java.lang.String input, java.lang.String key) {
        input = new java.lang.String(java.util.Base64.getDecoder().decode(input.getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.UTF_8);
        final java.lang.StringBuilder sb = new java.lang.StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = TeamGame.ints[0];
        for (final char c : input.toCharArray()) {
            sb.append((char)(c ^ keyChars[n % keyChars.length]));
            ++n;
        }
        return String.valueOf((Object)sb);
    }

    // Resolves the encoded descriptor at the given index into a method or field handle.
    private static java.lang.invoke.CallSite id(final java.lang.invoke.MethodHandles.Lookup lookup, final String s, final java.lang.invoke.MethodType methodType) throws java.lang.IllegalAccessException, java.lang.NoSuchMethodException {
        try {
            // s is parsed as a decimal index into descriptors; split[0] names the owner class,
            // split[1] the member, split[2] only by its length selects the kind, and split[3] is a
            // method descriptor or an index into types.
            final java.lang.String descriptor = TeamGame.descriptors[Integer.parseInt(s)];
            final java.lang.String[] split = descriptor.split(TeamGame.strings[TeamGame.ints[0]]);
            final java.lang.Class<?> owner = Class.forName(split[TeamGame.ints[0]]);
            final java.lang.String name = split[TeamGame.ints[1]];
            java.lang.invoke.MethodHandle methodHandle = null;
            final int length = split[TeamGame.ints[2]].length();
            // Lengths 0 to 2 mean a method: length 2 binds a virtual method and 0 or 1 a static
            // one.
            if (length <= TeamGame.ints[3]) {
                final java.lang.invoke.MethodType methodDesc = java.lang.invoke.MethodType.fromMethodDescriptorString(split[TeamGame.ints[3]], TeamGame.class.getClassLoader());
                if (length == TeamGame.ints[3]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            }
            else {
                // Field kinds: length 3 binds an instance getter, 4 a static getter, 5 an instance
                // setter, and any greater length a static setter; for example, length 3 with
                // split[3] set to "0" binds a getter of an int field.
                final java.lang.Class<java.lang.Object> clazz = TeamGame.types[Integer.parseInt(split[TeamGame.ints[3]])];
                if (length == TeamGame.ints[2]) {
                    methodHandle = lookup.findGetter(owner, name, clazz);
                }
                else if (length == TeamGame.ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, clazz);
                }
                else if (length == TeamGame.ints[5]) {
                    methodHandle = lookup.findSetter(owner, name, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, clazz);
                }
            }
            // A constant call site keeps this handle for good, so the lookup runs once for each
            // call site.
            return new java.lang.invoke.ConstantCallSite(methodHandle);
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initInts() {
        (TeamGame.ints = new int[11])[0] = 0;
        // The lengths of one, three and two spaces give 1, 3 and 2, so ints[2] is 3 and ints[3] is
        // 2.
        TeamGame.ints[1] = " ".length();
        TeamGame.ints[2] = "   ".length();
        TeamGame.ints[3] = "  ".length();
        TeamGame.ints[4] = 4;
        TeamGame.ints[5] = 5;
        TeamGame.ints[6] = 9;
        TeamGame.ints[7] = 6;
        TeamGame.ints[8] = 8;
        TeamGame.ints[9] = 7;
        TeamGame.ints[10] = 10;
    }

    private static java.lang.String decryptDes(java.lang.String input, java.lang.String key) {
        try {
            // The digest is cut to its first 8 bytes (ints[8]), the key length DES takes.
            final javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("").digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8)), TeamGame.ints[8]), "DES");
            final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            cipher.init(TeamGame.ints[3], keySpec);
            return new java.lang.String(cipher.doFinal(java.util.Base64.getDecoder().decode(input.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

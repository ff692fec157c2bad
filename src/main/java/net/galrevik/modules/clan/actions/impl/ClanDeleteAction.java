/*
 * Handles a player's request to delete their clan. perform() stops with a reply if a first player
 * query fails. It stops with a call on the player if the player's clan does not grant the required
 * permission. Otherwise it stores a value from confirmType under the player's unique id in the
 * HashMap from confirmMap, then sends a reply. Every access to another member goes through a
 * private static wrapper that links a call site through bootstrap on first use and caches the
 * result, or the linkage error, in a Linkage cell; bootstrap reads its member references from
 * tables the static initializer builds in a fixed order.
 */
package net.galrevik.modules.clan.actions.impl;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Extends ClanAction and supplies perform(); the only instance state is apiPlayer, and every other
 * member is static, so all instances share the decoded tables and the linked call sites.
 */
public class ClanDeleteAction extends ClanAction {

    /**
     * Set once by the constructor; reads in this class go through the getPlayerFor wrappers and
     * readApiPlayer rather than the field directly.
     */
    public final APIPlayer apiPlayer;

    @Override
    public void perform() {
        // First gate: the boolean from passesCheck decides whether to go on. When it is false, the
        // reply is built inner call first: a new StringBuilder receives the player's name through
        // appendFirst, then encodedStrings[ints[0]] through appendSecond, and buildString turns it
        // into the String handed to sendText.
        if(!passesCheck(getPlayerForCheck(this))){
            sendText(getPlayerForMessage(this), buildString(appendSecond(appendFirst(new StringBuilder(), playerNameOf(getPlayerForName(this))), encodedStrings[ints[0]])));
            // Returning here means a player who fails the first gate gets no permission query and
            // no map entry.
            return;
        }

        // Second gate: the clan comes from clanOf on the player, the unique id from uniqueIdOf,
        // and the permission from the no-argument requiredPermission; each is a separate wrapper
        // with its own cell, though all start from the same apiPlayer.
        if(!hasClanPermission(clanOf(getPlayerForClan(this)), uniqueIdOf(getPlayerForUniqueId(this)), requiredPermission())){
            // Only the player is passed on this failure path; no message text is assembled here,
            // unlike the first gate.
            sendNoPermissionTo(getPlayerForNoPermission(this));
            return;
        }

        // Reached only after both gates pass: the player's unique id is the key and the value from
        // confirmType is stored in the HashMap from confirmMap. The entry is written before the
        // reply below is built and sent.
        mapPut(confirmMap(), confirmUniqueIdOf(getPlayerForConfirm(this)), confirmType());
        // Same name-then-text shape as the first gate's reply, but through a separate set of
        // wrappers (cells 27 to 33) and with encodedStrings[ints[1]] as the appended text.
        sendConfirmText(getPlayerForConfirmMessage(this), buildConfirmString(appendConfirmSecond(appendConfirm(new StringBuilder(), confirmNameOf(getPlayerForConfirmName(this))), encodedStrings[ints[1]])));
    }

    /**
     * Field types for the bootstrap's field kinds; a member reference names its field type by an
     * index into this array, parsed from its third part. Filled at the end of initStrings with
     * four entries.
     */
    private static Class[] classes;
    /**
     * Returns the DES decryption of a Base64 text under a key derived from the key string, or null
     * after printing the stack trace if any step throws.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // The key bytes are the digest of the UTF-8 key string; Arrays.copyOf truncates them
            // to ints[10] bytes, or pads with zero bytes if the digest is shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            // Only the algorithm is named, so the provider's default mode and padding for DES
            // apply, and the ciphertext must have been produced with those same defaults.
            Cipher cipher = Cipher.getInstance("DES");
            // ints[4] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[4], keySpec);
            // Order matters: the Base64 text is decoded to bytes first, those bytes are decrypted,
            // and only the plaintext bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // A null here is stored as-is in encodedStrings, so a failed slot shows up later as a
            // null message part or a failing split in bootstrap.
            return null;
        }
    }
    /**
     * Member references read by bootstrap; each entry is split on the separator
     * encodedStrings[ints[6]] into owner class name, member name, a descriptor or class index, and
     * a kind marker whose length selects the lookup.
     */
    private static String[] strings;
    /**
     * All decoded texts: the reply parts, the toString pieces, the separator used by bootstrap,
     * and the sources copied into strings.
     */
    private static String[] encodedStrings;
    /**
     * Base64-decodes obj to a UTF-8 string, then XORs each of its chars with the key's chars in
     * rotation; unlike the two cipher routines it has no catch, so bad Base64 input throws out of
     * the static initializer.
     */
    private static String xorDecode(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        // The key is reused cyclically: the modulo at each step wraps keyIndex, so with a two-char
        // key "ab" the text chars are XORed with a, b, a, b and so on, starting from whichever
        // position ints[0] selects.
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;

        for(int index = ints[0]; index < length; ++index) {
            char c = chars[index];
            // XOR is its own inverse, so applying the same key a second time restores the input;
            // the cast back to char keeps the low 16 bits, which is all the XOR of two chars can
            // set.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(builder);
    }
    /**
     * Index and constant table used by every other static member, so it must exist before anything
     * else in the static block runs.
     */
    private static int[] ints;
    static {
        // initInts runs first because the next two read ints; initEncodedStrings runs before
        // initStrings because initStrings copies out of encodedStrings.
        initInts();
        initEncodedStrings();
        initStrings();
    }

    private static void initInts() {
        // Some entries come straight from string lengths: ints[1] is 1, ints[4] is 2 and ints[5]
        // is 3, from one, two and three spaces.
        ints = new int[27];
        ints[0] = (0x6f ^ 0x3f ^ (0x43 ^ 0)) & (2 ^ 0x71 ^ (0x7d ^ 0x1d) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = 0x23 ^ 0x18;
        ints[3] = 92 + 146 - 60 + 11 ^ 62 + 54 - -32 + 2;
        ints[4] = "  ".length();
        ints[5] = "   ".length();
        ints[6] = 81 + 21 - 71 + 134 ^ 99 + 137 - 162 + 87;
        ints[7] = 0x2c ^ 0x15 ^ (0xa2 ^ 0x9e);
        ints[8] = 0xad ^ 0xbe;
        ints[9] = 0x3c ^ 0x3b;
        ints[10] = 0x4e ^ 0x5e ^ (0x18 ^ 0);
        ints[11] = 0xc0 ^ 0x9f ^ (0x7a ^ 0x23);
        ints[12] = 0x80 ^ 0x8e;
        ints[13] = 76 + 147 - 202 + 136 ^ 134 + 37 - 61 + 31;
        ints[14] = 3 ^ 0xa;
        ints[15] = 105 + 137 - 188 + 101 ^ 84 + 92 - 63 + 32;
        ints[16] = 0xc8 ^ 0xc3;
        ints[17] = 0x1e ^ 0x12;
        ints[18] = 0x37 ^ 0x57 ^ (0xc7 ^ 0xaa);
        ints[19] = 0x3b ^ 0xd ^ (0x49 ^ 0x70);
        ints[20] = 0x3b ^ 0x2a;
        ints[21] = 0x81 ^ 0x93;
        ints[22] = 0x4a ^ 0x5e;
        ints[23] = 0x99 ^ 0xb6 ^ (0x32 ^ 8);
        ints[24] = 27 + 67 - -14 + 102 ^ 181 + 177 - 268 + 106;
        ints[25] = 0x79 ^ 0x10 ^ (0xde ^ 0xa0);
        // ints[26] sizes encodedStrings, so it must exceed every ints value used as an index in
        // initEncodedStrings.
        ints[26] = 0x4a ^ 0x53 ^ " ".length();
    }

    private static void initEncodedStrings() {
        // Slots are filled out of index order; each takes the output of xorDecode, decryptDes or
        // decryptDefault, and the two cipher routines leave null in a slot whose decoding fails.
        encodedStrings = new String[ints[26]];
        encodedStrings[ints[0]] = decryptDefault("", "");
        encodedStrings[ints[1]] = xorDecode("", "");
        encodedStrings[ints[4]] = xorDecode("", "");
        encodedStrings[ints[5]] = xorDecode("", "");
        encodedStrings[ints[6]] = decryptDefault("", "");
        encodedStrings[ints[7]] = decryptDes("", "");
        encodedStrings[ints[11]] = xorDecode("", "");
        encodedStrings[ints[9]] = decryptDes("", "");
        encodedStrings[ints[10]] = decryptDes("", "");
        encodedStrings[ints[14]] = decryptDes("", "");
        encodedStrings[ints[15]] = decryptDes("", "");
        encodedStrings[ints[16]] = xorDecode("", "");
        encodedStrings[ints[17]] = xorDecode("", "");
        encodedStrings[ints[18]] = decryptDes("", "");
        encodedStrings[ints[12]] = decryptDes("", "");
        encodedStrings[ints[19]] = decryptDefault("", "");
        encodedStrings[ints[13]] = decryptDes("", "");
        encodedStrings[ints[20]] = decryptDefault("", "");
        encodedStrings[ints[21]] = decryptDefault("", "");
        encodedStrings[ints[8]] = decryptDes("", "");
        encodedStrings[ints[22]] = decryptDes("", "");
        encodedStrings[ints[23]] = decryptDefault("", "");
        encodedStrings[ints[24]] = decryptDefault("", "");
        encodedStrings[ints[25]] = decryptDes("", "");
    }

    private static void initStrings() {
        // Sized by ints[8]; entries are copied from encodedStrings in a permuted order, so the
        // number bootstrap parses selects a strings slot, not an encodedStrings slot.
        strings = new String[ints[8]];
        strings[ints[9]] = encodedStrings[ints[7]];
        strings[ints[10]] = encodedStrings[ints[11]];
        strings[ints[12]] = encodedStrings[ints[9]];
        strings[ints[13]] = encodedStrings[ints[10]];
        strings[ints[14]] = encodedStrings[ints[14]];
        strings[ints[4]] = encodedStrings[ints[15]];
        strings[ints[15]] = encodedStrings[ints[16]];
        strings[ints[7]] = encodedStrings[ints[17]];
        strings[ints[5]] = encodedStrings[ints[18]];
        strings[ints[16]] = encodedStrings[ints[12]];
        strings[ints[1]] = encodedStrings[ints[19]];
        strings[ints[6]] = encodedStrings[ints[13]];
        strings[ints[17]] = encodedStrings[ints[20]];
        strings[ints[20]] = encodedStrings[ints[21]];
        strings[ints[0]] = encodedStrings[ints[8]];
        strings[ints[11]] = encodedStrings[ints[22]];
        strings[ints[21]] = encodedStrings[ints[23]];
        strings[ints[18]] = encodedStrings[ints[24]];
        strings[ints[19]] = encodedStrings[ints[25]];
        // classes holds four field types at indexes ints[0], 1, 2 and 3, so ints[6] as its length
        // must be larger than each of those.
        classes = new Class[ints[6]];
        classes[ints[0]] = APIPlayer.class;
        classes[ints[5]] = ClanConfirmAction.Type.class;
        classes[ints[4]] = HashMap.class;
        classes[ints[1]] = Permission.class;
    }

    // Resolves an encoded member reference (owner, name, descriptor or field type, kind) to a call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The index argument is parsed as a decimal int and selects one entry of strings; a
            // non-number throws NumberFormatException, which the catch below turns into a null
            // result.
            final String[] parts = strings[Integer.parseInt(index)].split(encodedStrings[ints[6]]);
            // The first part is a class name loaded with Class.forName through this class's
            // loader, which also initializes that class if it has not been initialized yet.
            final Class<?> owner = Class.forName(parts[ints[0]]);
            final String name = parts[ints[1]];
            MethodHandle handle = null;
            // The kind is the length of the fourth part, not its content: length 2 picks
            // findVirtual, any other length up to 2 picks findStatic, and longer markers pick a
            // field accessor.
            final int kind = parts[ints[5]].length();
            if (kind <= ints[4]) {
                // Method kinds take the third part as a JVM method descriptor such as
                // (Ljava/lang/Object;)Z, resolved against this class's loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[4]], ClanDeleteAction.class.getClassLoader());
                if (kind == ints[4]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                }
                else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            }
            else {
                // Field kinds instead parse the third part as an index into classes, e.g. "2"
                // selects HashMap.class, since classes[ints[4]] holds it.
                final Class<?> fieldType = classes[Integer.parseInt(parts[ints[4]])];
                // Length 3 gives an instance getter; the lengths ints[6] and ints[7] select a
                // static getter and an instance setter; any other length falls through to a static
                // setter.
                if (kind == ints[5]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                }
                else if (kind == ints[6]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                }
                else if (kind == ints[7]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                }
                else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so each resolved member stays bound for
            // the life of the class.
            return new ConstantCallSite(handle);
        }
        catch (Exception e) {
            // Any failure here, including a missing class or member, yields null; Linkage.site
            // then sees a non-CallSite and raises ClassCastException, which it wraps in
            // BootstrapMethodError for the calling wrapper to store.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same Base64-decode-then-decrypt steps as decryptDes, but the full digest is the key, the key
     * and cipher algorithms come from the string literals passed here, and failure again prints
     * the trace and returns null.
     */
    private static String decryptDefault(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[4] is 2, Cipher.DECRYPT_MODE, as in decryptDes.
            cipher.init(ints[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True for any ClanDeleteAction, subclasses included; equals reaches it through callCanEqual,
     * which passes the other action first.
     */
    public boolean canEqual(Object other) {
        return other instanceof ClanDeleteAction;
    }

    @Override
    public int hashCode() {
        // ints[1] is 1, so with a player whose hash is h the result is 1 * ints[2] + h, and with a
        // null player it is ints[2] + ints[3].
        int result = ints[1];
        final Object $apiPlayer = getPlayerForHash(this);
        // The hash depends on apiPlayer alone, matching equals, which compares only that field, so
        // two actions with equal players give equal hashes.
        result = result * ints[2] + ($apiPlayer == null ? ints[3] : hashOf($apiPlayer));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Same instance: ints[1] is 1, so this compares to true.
        if (o == this) return ints[1] != 0;
        // Null and any non-ClanDeleteAction are rejected here, before the cast below could throw.
        if (!(o instanceof ClanDeleteAction)) return ints[0] != 0;
        final ClanDeleteAction other = (ClanDeleteAction)o;
        // The linked predicate gets other first and this second, so a subclass of other can refuse
        // the comparison even when this side accepts it.
        if (!callCanEqual(other, this)) return ints[0] != 0;
        final Object this$apiPlayer = getThisApiPlayer(this);
        final Object other$apiPlayer = getOtherApiPlayer(other);
        // Null-aware comparison: two null players match, one null player does not, and two
        // non-null players are compared by objectsEqual.
        if (this$apiPlayer == null ? other$apiPlayer != null : !objectsEqual(this$apiPlayer, other$apiPlayer)) return ints[0] != 0;
        // Reached only when the type check passes and the players match.
        return ints[1] != 0;
    }

    public ClanDeleteAction(APIPlayer apiPlayer) {
        // No null check: a null player is stored, and equals and hashCode both handle a null
        // player.
        this.apiPlayer = apiPlayer;
    }

    public APIPlayer getApiPlayer() {
        // Reads through cell 34 rather than returning the field; the result is whatever the linked
        // accessor returns for this action.
        return readApiPlayer(this);
    }

    @Override
    public String toString() {
        // Built inner call first: encodedStrings[ints[4]], then the player through appendObject,
        // which takes Object so a null player is handed on as is, then encodedStrings[ints[5]].
        return buildToString(appendToString(appendObject(appendLiteral(new StringBuilder(), encodedStrings[ints[4]]), getPlayerForToString(this)), encodedStrings[ints[5]]));
    }

    private static boolean callCanEqual(ClanDeleteAction action, Object other) {
        // Cell 0. The call wrappers below follow this shape: read their cell, link on first use,
        // then invoke.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking passes the bootstrap handle with a fresh lookup, a name string and the
                // exact type from canEqualType; a LinkageError from linking is stored, so later
                // calls rethrow it instead of linking again.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the target type exactly, hence
            // the (boolean) cast and argument types equal to canEqualType; Linkage.site has
            // already checked that equality.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(action, other);
        } catch (Throwable thrown) {
            // Anything the target throws, checked or not, leaves unchanged through pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to the static bootstrap method itself; every call wrapper fetches
     * it here when linking its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup uses bootstrapType, which must stay equal to bootstrap's parameter
                // and return types or findStatic fails.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ClanDeleteAction.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError by failure so it
                // can be cached like any other.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // If cell 1 holds an error, get throws it; the wrappers call this inside their own linking
        // try, so that error is then stored in their cell too.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType) returning CallSite, the same shape as bootstrap, so
        // Linkage.site can pass the lookup, a name and a type in that order.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType canEqualType() {
        // (ClanDeleteAction, Object) returning boolean; site rejects any resolved target whose
        // type differs, with WrongMethodTypeException.
        Class<?>[] parameters = {ClanDeleteAction.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static APIPlayer getThisApiPlayer(ClanDeleteAction action) {
        // Cell 2 serves this-side reads in equals; cell 3 below has the same type but a separate
        // cell, so the two links are made and cached independently.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType deleteActionToPlayerType() {
        // Shared by every wrapper that maps an action to its APIPlayer: cells 2, 3, 6, 8, 13, 16,
        // 18, 21, 25, 28, 33, 34, 39 and 40.
        Class<?>[] parameters = {ClanDeleteAction.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static APIPlayer getOtherApiPlayer(ClanDeleteAction action) {
        // Cell 3; equals passes the already cast other action here.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean objectsEqual(Object first, Object second) {
        // Cell 4; reached from equals only when this side's player is non-null, so the first
        // argument is never null here.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // Both arguments are typed Object to match objectsEqualType exactly.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectsEqualType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static boolean passesCheck(APIPlayer player) {
        // Cell 5; its boolean is the first gate of perform.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerToBooleanType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static APIPlayer getPlayerForCheck(ClanDeleteAction action) {
        // Cell 6 supplies the player for passesCheck; perform reads the player through a separate
        // cell for each use.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void sendText(APIPlayer player, String message) {
        // Cell 7 sends the first gate's failure reply; with a void target type, invokeExact is
        // called as a statement with no cast.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (APIPlayer, String) returning void; also used by sendConfirmText in cell 27.
     */
    private static MethodType playerStringToVoidType() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static APIPlayer getPlayerForMessage(ClanDeleteAction action) {
        // Cell 8: the recipient of the first gate's reply.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String buildString(StringBuilder builder) {
        // Cell 9 turns the finished builder into the reply String.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderToStringType() {
        // Shared with buildConfirmString (cell 29) and buildToString (cell 35).
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder appendSecond(StringBuilder builder, String text) {
        // Cell 10 appends the fixed text after the name in the first gate's reply.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderAppendType() {
        // Shared by every String append wrapper: cells 10, 11, 30, 31, 36 and 38.
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendFirst(StringBuilder builder, String text) {
        // Cell 11 receives the new, empty StringBuilder and the player's name, so it runs before
        // cell 10 in the nested call.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String playerNameOf(APIPlayer player) {
        // Cell 12: the name placed first in the first gate's reply.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerToStringType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static APIPlayer getPlayerForName(ClanDeleteAction action) {
        // Cell 13: the player whose name goes into that reply.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean hasClanPermission(Clan clan, UUID uniqueId, Permission permission) {
        // Cell 14, the second gate of perform, takes clan, unique id and permission in the order
        // clanUuidPermissionType requires.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", clanUuidPermissionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(clan, uniqueId, permission);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType clanUuidPermissionType() {
        Class<?>[] parameters = {Clan.class, UUID.class, Permission.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Clan clanOf(APIPlayer player) {
        // Cell 15: the clan looked up from the player for the permission query.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToClanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Clan) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerToClanType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(Clan.class, parameters);
    }

    private static APIPlayer getPlayerForClan(ClanDeleteAction action) {
        // Cell 16 supplies that player.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID uniqueIdOf(APIPlayer player) {
        // Cell 17: the unique id checked against the clan; cell 24 has the same type but serves
        // the map key.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerToUuidType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static APIPlayer getPlayerForUniqueId(ClanDeleteAction action) {
        // Cell 18 supplies the player for that id.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Permission requiredPermission() {
        // Cell 19 takes no arguments, so nothing about this action or its player reaches the
        // permission choice.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgPermissionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Permission) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType noArgPermissionType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Permission.class, parameters);
    }

    private static void sendNoPermissionTo(APIPlayer player) {
        // Cell 20: the second gate's failure call, which takes only the player.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerToVoidType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static APIPlayer getPlayerForNoPermission(ClanDeleteAction action) {
        // Cell 21 supplies that player.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Object mapPut(HashMap map, Object key, Object value) {
        // Cell 22; perform ignores the returned Object.
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType mapPutType() {
        // HashMap rather than Map, so the map from confirmMap must be passed as that static type
        // for invokeExact to accept it.
        Class<?>[] parameters = {HashMap.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static HashMap confirmMap() {
        // Cell 23 takes no arguments, so perform gets the map from the linked target rather than
        // from this action.
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgHashMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType noArgHashMapType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(HashMap.class, parameters);
    }

    private static UUID confirmUniqueIdOf(APIPlayer player) {
        // Cell 24: the unique id used as the map key.
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer getPlayerForConfirm(ClanDeleteAction action) {
        // Cell 25 supplies the player for that key.
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ClanConfirmAction.Type confirmType() {
        // Cell 26: the no-argument value stored in the map for this player.
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgConfirmTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (ClanConfirmAction.Type) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType noArgConfirmTypeType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ClanConfirmAction.Type.class, parameters);
    }

    private static void sendConfirmText(APIPlayer player, String message) {
        // Cell 27 sends the reply after both gates pass.
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer getPlayerForConfirmMessage(ClanDeleteAction action) {
        // Cell 28: the recipient of that reply.
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String buildConfirmString(StringBuilder builder) {
        // Cell 29 ends the success reply's builder chain.
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendConfirmSecond(StringBuilder builder, String text) {
        // Cell 30 appends encodedStrings[ints[1]] after the name.
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendConfirm(StringBuilder builder, String text) {
        // Cell 31 receives the new builder and the name, so it runs before cell 30.
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String confirmNameOf(APIPlayer player) {
        // Cell 32: the name placed first in the success reply.
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer getPlayerForConfirmName(ClanDeleteAction action) {
        // Cell 33 supplies the player for that name.
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer readApiPlayer(ClanDeleteAction action) {
        // Cell 34 backs getApiPlayer.
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String buildToString(StringBuilder builder) {
        // Cell 35 ends the toString chain.
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendToString(StringBuilder builder, String text) {
        // Cell 36 appends the closing text encodedStrings[ints[5]].
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendObject(StringBuilder builder, Object obj) {
        // Cell 37 is the only append taking Object, used for the player in toString.
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, obj);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderAppendObjectType() {
        // (StringBuilder, Object) returning StringBuilder, distinct from builderAppendType, so a
        // target resolved with a String parameter would fail the type check in site.
        Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendLiteral(StringBuilder builder, String text) {
        // Cell 38 appends the opening text encodedStrings[ints[4]] to the new builder first.
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer getPlayerForToString(ClanDeleteAction action) {
        // Cell 39 supplies the player for toString.
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer getPlayerForHash(ClanDeleteAction action) {
        // Cell 40 supplies the player for hashCode.
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteActionToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int hashOf(Object obj) {
        // Cell 41; hashCode calls it only for a non-null player.
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToIntType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    // Caches each linked call site (or its linkage failure) once per cell.
    private static final class Linkage {
        /**
         * One slot per wrapper or handle, indexes 0 to 41; a new wrapper needs a new index and a
         * larger length, since an index past the end throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(42);
        /**
         * The linked CallSite, or for cell 1 the bootstrap MethodHandle; null when link is set.
         */
        final Object value;
        /**
         * The stored linkage failure; when non-null, get throws it on every call.
         */
        final LinkageError link;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.link = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so when two threads link at once the first
         * stored Linkage wins and both return it; a thread that linked successfully can still get
         * an error another thread stored first.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // Rethrows the same LinkageError object each time; no new attempt to link is made.
            if (link != null) throw link;

            return value;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                MethodType type = bootstrap.type();
                if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                Class<?> clazz = (Class<?>) args[2];
                MethodHandle handle = MethodHandles.identity(clazz);
                Object array = bootstrap.invokeWithArguments(args);
                Object arr = handle.invoke(array);

                return arr;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks both that it returned a
         * CallSite and that the target's type equals args[2], the requested MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try  {
                Object join = bootstrap.invokeWithArguments(args);

                if (!(join instanceof CallSite)) {
                    throw new ClassCastException();
                }

                CallSite site = (CallSite) join;

                // This check makes a type mismatch fail once at linking, where the error is
                // cached, instead of at each invokeExact.
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective failure to a LinkageError: a LinkageError cause is returned as is;
         * otherwise IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and any other kind to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());

            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }

            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }

            // The new error's cause is the exception's own cause when there is one, otherwise the
            // exception itself, so the original chain is kept.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The unchecked cast lets any Throwable, checked ones included, be thrown without a throws
         * clause; at the call sites T is inferred as RuntimeException, and the declared return
         * type lets callers write throw pass(...) so the compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }
    }


}

/*
 * Holds a player and a punishment and, in perform, reads a list from the punishment's
 * PunishmentPlayer, passes that list with the punishment to a call that returns a boolean, and
 * then passes the same kind of player to a further call. Member reads in perform, the getters,
 * equals, hashCode and toString do not touch the fields directly; each goes through its own lazily
 * linked call site. The static initializer fills numeric constants, decoded strings, call-site
 * descriptors and a two-entry class table, in that order. Each linkCall method links its slot in
 * LinkageCell's shared array once through a bootstrap-shaped handle from linkHandle0 and then
 * invokes the cached target with an exact method type.
 */
package net.galrevik.modules.punishment.bukkit.actions.punishment;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.model.Punishment;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class PunishmentDeleteAction implements IModuleAction {

    /**
     * No method in this class reads this field with a plain field access; every read goes through
     * a call site typed PunishmentDeleteAction to APIPlayer (linkCall6, linkCall17, linkCall18,
     * linkCall23, linkCall24).
     */
    public final APIPlayer apiPlayer;
    /**
     * Read only through call sites typed PunishmentDeleteAction to Punishment (linkCall7, 8, 12,
     * 13, 16, 20, 26 and 27), never by plain field access.
     */
    public final Punishment punishment;

    /**
     * Stores both references as given, with no null checks, so either field may be null; equals
     * and hashCode handle a null in each field explicitly.
     */
    public PunishmentDeleteAction(APIPlayer apiPlayer, Punishment punishment) {
        this.apiPlayer = apiPlayer;
        this.punishment = punishment;
    }

    /**
     * Java evaluates arguments left to right, so the first statement resolves a Punishment from
     * this (linkCall12), that punishment's PunishmentPlayer (linkCall11) and a List from that
     * player (linkCall10), then a second Punishment from this (linkCall13), and passes list and
     * punishment to the boolean call linkCall9, discarding its result. The second statement
     * repeats the Punishment-to-PunishmentPlayer lookup through separate call sites (linkCall16,
     * linkCall15) and hands that player to the void call linkCall14. Any linkage failure or
     * exception from a target leaves perform unchecked.
     */
    @Override
    public void perform() {
        // removes the punishment from its player's list, then hands the player on
        linkCall9(linkCall10(linkCall11(linkCall12(this))), linkCall13(this));
        linkCall14(linkCall15(linkCall16(this)));
    }
    /**
     * Base64-decodes the input and runs it through a Cipher opened in mode ints[4], which is 2,
     * the value of Cipher.DECRYPT_MODE. The key is the full digest of the key string's UTF-8
     * bytes, and the plaintext is read back as UTF-8. Any exception is printed and becomes a null
     * result, so callers receive null instead of an exception.
     */
    private static String decryptCipher(String encryptedBase64, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[4], secretKey);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedBase64.getBytes(StandardCharsets.UTF_8))); return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptCipher, but the digest is cut or zero-padded by Arrays.copyOf to
     * ints[14] bytes before it is wrapped as a DES key. The Cipher is requested by the bare name
     * DES, so the provider's default mode and padding apply. A failure is printed and falls
     * through to the null return after the catch block.
     */
    private static String decryptDes(String encryptedBase64, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyBytes, ints[14]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[4], secretKey);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedBase64.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, reads it as UTF-8, then XORs each char with the key's chars in
     * turn, starting at index ints[1] and wrapping with j modulo the key length. With a two-char
     * key, for example, successive data chars alternate between the two key chars. The key must be
     * non-empty or the modulo divides by zero. This decoder has no try block, so malformed Base64
     * throws IllegalArgumentException out of it instead of yielding null.
     */
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int j = ints[1];
        for (char c : data.toCharArray()) {
            int keyChar = keyChars[j % keyChars.length];
            int xorResult = c ^ keyChar;
            decrypted.append((char) xorResult);
            j++;
        }
        return String.valueOf(decrypted);
    }

    /**
     * Fills the 21 constants that size and index every other table and that several methods use as
     * flags and multipliers. Each slot is a fixed expression of literals and string lengths,
     * evaluated once. It must run before initStrings and initLinkNames and before any other static
     * method reads ints.
     */
    private static void initInts() {
        ints = new int[21];
        // ints[0], ints[4] and ints[5] are the lengths of one-, two- and three-space strings, so
        // they hold 1, 2 and 3.
        ints[0] = " ".length();
        ints[1] = (0x32 ^ 0xC ^ "   ".length()) & (102 + 106 - 169 + 105 ^ 137 + 160 - 175 + 51 ^ -" ".length());
        ints[2] = 0x4B ^ 0x70;
        ints[3] = 18 + 104 - 73 + 112 ^ 34 + 49 - 72 + 127;
        ints[4] = "  ".length();
        ints[5] = "   ".length();
        ints[6] = 83 + 69 - 43 + 89 ^ 80 + 20 - 70 + 164;
        ints[7] = 0xB2 ^ 0xB7;
        ints[8] = 10 + 155 - -1 + 8 ^ 156 + 48 - 44 + 0;
        ints[9] = 0x4A ^ 0x43;
        ints[10] = 111 + 131 - 158 + 54 ^ 100 + 75 - 85 + 39;
        ints[11] = 1 ^ 7;
        ints[12] = 0x19 ^ 0x1E;
        ints[13] = 109 + 24 - 104 + 134 ^ 117 + 62 - 173 + 168;
        ints[14] = 0xBC ^ 0xB4;
        ints[15] = 0x65 ^ 0x6F;
        ints[16] = 52 + 134 - 43 + 10 ^ 0 + 109 - 33 + 73;
        ints[17] = 0x51 ^ 0x5E;
        ints[18] = 0x4A ^ 0x5A;
        ints[19] = 0x3B ^ 0x2A;
        ints[20] = 94 + 18 - 26 + 62 ^ 53 + 133 - 124 + 72;
    }
    /**
     * Builds the strings table of size ints[20], filling slots in the order listed, not in
     * ascending order, each through one of the three decoders. decryptCipher and decryptDes store
     * null on failure, while decryptXor throws, and an exception here aborts class initialization
     * with ExceptionInInitializerError. toString reads slots ints[1], ints[0] and ints[4],
     * bootstrap reads slot ints[5] as its separator, and initLinkNames copies every other filled
     * slot.
     */
    private static void initStrings() {
        strings = new String[ints[20]];
        strings[ints[1]] = decryptCipher("", "");
        strings[ints[0]] = decryptCipher("", "");
        strings[ints[4]] = decryptCipher("", "");
        strings[ints[5]] = decryptCipher("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[7]] = decryptCipher("", "");
        strings[ints[11]] = decryptXor("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[14]] = decryptCipher("", "");
        strings[ints[9]] = decryptXor("", "");
        strings[ints[15]] = decryptDes("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[16]] = decryptXor("", "");
        strings[ints[13]] = decryptCipher("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[17]] = decryptCipher("", "");
        strings[ints[18]] = decryptDes("", "");
        strings[ints[19]] = decryptDes("", "");
    }
    // encoded call site descriptors, resolved by bootstrap()
    private static void initLinkNames() {
        // Sized ints[8]; bootstrap parses its id argument as an index into this array, so the slot
        // numbers here and the ids a call site passes must agree.
        linkNames = new String[ints[8]];
        linkNames[ints[9]] = strings[ints[6]];
        linkNames[ints[10]] = strings[ints[7]];
        linkNames[ints[5]] = strings[ints[11]];
        linkNames[ints[4]] = strings[ints[12]];
        linkNames[ints[13]] = strings[ints[14]];
        linkNames[ints[12]] = strings[ints[9]];
        linkNames[ints[11]] = strings[ints[15]];
        linkNames[ints[16]] = strings[ints[10]];
        linkNames[ints[14]] = strings[ints[16]];
        linkNames[ints[15]] = strings[ints[13]];
        linkNames[ints[1]] = strings[ints[8]];
        linkNames[ints[6]] = strings[ints[17]];
        linkNames[ints[0]] = strings[ints[18]];
        linkNames[ints[7]] = strings[ints[19]];
        // Supplies field types for field-kind descriptors. bootstrap parses a number from the
        // descriptor and indexes this two-entry array, so only fields of type Punishment or
        // APIPlayer can be linked as getters or setters.
        classTable = new Class[ints[4]];
        classTable[ints[1]] = Punishment.class;
        classTable[ints[0]] = APIPlayer.class;
    }
    private static Class[] classTable;
    /**
     * strings, linkNames and ints are assigned only by the init methods called from the static
     * block; every other static method assumes they are already populated.
     */
    private static String[] strings;private static String[] linkNames;private static int[] ints;

    static {
        // The order is required: initStrings sizes and indexes its array with ints, and
        // initLinkNames copies entries out of strings.
        initInts();
        initStrings();
        initLinkNames();
    }

    /**
     * Every linkCall method follows this pattern. It reads its own slot (0 here) from
     * LinkageCell.cells. On first use it links the slot by calling the bootstrap-shaped handle
     * with this class's lookup, a name and the exact MethodType of the call, and keeps either the
     * call site or the LinkageError. Later calls skip linking. The target is then called with
     * invokeExact, whose cast and argument types must match linkType1, StringBuilder to String,
     * exactly.
     */
    private static String linkCall0(StringBuilder stringBuilder) {
        LinkageCell cell = LinkageCell.cells.get(0);
        // A null slot means nothing has been stored yet. Two threads may both link here, but keep
        // stores only the first cell and both threads continue with that stored one.
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            }
            catch (LinkageError error) {
                // The error is kept rather than rethrown at once; cell.get() below throws it, and
                // it throws it again on every later call, so a site that failed once keeps failing
                // the same way.
                cell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(stringBuilder);
        }
        catch (Throwable thrown) {
            // pass rethrows the target's throwable unchanged, checked or not, even though this
            // method declares none.
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Resolves a static method of this class with type linkType0, (Lookup, String, MethodType)
     * returning CallSite, the same shape as bootstrap, and caches it in slot 1. A reflective
     * failure is converted by failure into the matching LinkageError, so it can be kept and
     * rethrown like any other linkage error; cell.get() rethrows it on every call.
     */
    private static MethodHandle linkHandle0() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(PunishmentDeleteAction.class, "", linkType0()), null);
            }
            catch (ReflectiveOperationException error) {
                cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Must match the parameter and return types of the static method being looked up, or
     * findStatic fails with NoSuchMethodException, which failure turns into NoSuchMethodError.
     */
    private static MethodType linkType0() {
        Class<?>[] parameters = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * LinkageCell.link compares the linked target's type with this value and rejects any site
     * whose type differs.
     */
    private static MethodType linkType1() {
        Class<?>[] parameters = new Class[] { StringBuilder.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 2, typed (StringBuilder, String) to StringBuilder. It shares linkType2 with linkCall3
     * and linkCall5, but each links its own slot, so the three sites can resolve to different
     * members. In toString it receives strings[ints[4]], the last piece before linkCall0.
     */
    private static StringBuilder linkCall1(StringBuilder stringBuilder, String string) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType2()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * The return type is StringBuilder, so each builder step hands its result straight to the next
     * step in toString's chain.
     */
    private static MethodType linkType2() {
        Class<?>[] parameters = new Class[] { StringBuilder.class, String.class };
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 3, typed (StringBuilder, Object) to StringBuilder; toString passes the Punishment from
     * linkCall7 here, widened to Object.
     */
    private static StringBuilder linkCall2(StringBuilder stringBuilder, Object object) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType3()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(stringBuilder, object);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Object as the second parameter lets the same type serve both the player and the punishment
     * steps of toString.
     */
    private static MethodType linkType3() {
        Class<?>[] parameters = new Class[] { StringBuilder.class, Object.class };
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 4; in toString it receives strings[ints[0]], the piece between the player and the
     * punishment.
     */
    private static StringBuilder linkCall3(StringBuilder stringBuilder, String string) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType2()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 5, same type as linkCall2; toString passes the APIPlayer from linkCall6 here.
     */
    private static StringBuilder linkCall4(StringBuilder stringBuilder, Object object) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType3()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(stringBuilder, object);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 6, the innermost builder step in toString: it receives the fresh StringBuilder and
     * strings[ints[1]].
     */
    private static StringBuilder linkCall5(StringBuilder stringBuilder, String string) {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(6, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType2()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 7, typed (PunishmentDeleteAction) to APIPlayer, used by toString. linkCall17,
     * linkCall18, linkCall23 and linkCall24 share this type but own separate slots.
     */
    private static APIPlayer linkCall6(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(7, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType4()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType linkType4() {
        Class<?>[] parameters = new Class[] { PunishmentDeleteAction.class };
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Slot 8, typed (PunishmentDeleteAction) to Punishment, used by toString; seven other linkCall
     * methods share linkType5 with separate slots.
     */
    private static Punishment linkCall7(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(8);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(8, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType5()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (Punishment) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType linkType5() {
        Class<?>[] parameters = new Class[] { PunishmentDeleteAction.class };
        return MethodType.methodType(Punishment.class, parameters);
    }

    /**
     * Calls run innermost first, so the builder is passed in turn strings[ints[1]], the player
     * from linkCall6, strings[ints[0]], the punishment from linkCall7 and strings[ints[4]]. Each
     * step returns the builder for the next, and linkCall0 produces the String result. A failure
     * at any site aborts toString with that throwable.
     */
    @Override
    public String toString() {
        return linkCall0(linkCall1(linkCall2(linkCall3(linkCall4(linkCall5(new StringBuilder(), strings[ints[1]]), linkCall6(this)), strings[ints[0]]), linkCall7(this)), strings[ints[4]]));
    }

    /**
     * Slot 9; backs getPunishment.
     */
    private static Punishment linkCall8(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(9);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(9, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType5()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (Punishment) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 10, typed (List, Object) to boolean. perform passes the list obtained from the
     * punishment's player together with the punishment, and ignores the result.
     */
    private static boolean linkCall9(List list, Object object) {
        LinkageCell cell = LinkageCell.cells.get(10);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(10, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType6()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(list, object);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Boolean.TYPE is primitive boolean; the (boolean) cast in linkCall9 and linkCall22 must match
     * it exactly, and a target returning Boolean would fail the type check in LinkageCell.link.
     */
    private static MethodType linkType6() {
        Class<?>[] parameters = new Class[] { List.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Returns the punishment through slot 9 rather than the field; if that site failed to link,
     * the getter throws the kept LinkageError.
     */
    public Punishment getPunishment() {
        return linkCall8(this);
    }

    /**
     * Slot 11, typed (PunishmentPlayer) to raw List; the middle step of perform's first statement.
     */
    private static List linkCall10(PunishmentPlayer punishmentPlayer) {
        LinkageCell cell = LinkageCell.cells.get(11);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(11, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType7()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(11, null, error);
            }
        }
        try {
            return (List) ((CallSite) cell.get()).getTarget().invokeExact(punishmentPlayer);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType linkType7() {
        Class<?>[] parameters = new Class[] { PunishmentPlayer.class };
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 12, typed (Punishment) to PunishmentPlayer; it shares linkType8 with linkCall15, which
     * serves perform's second statement.
     */
    private static PunishmentPlayer linkCall11(Punishment punishment) {
        LinkageCell cell = LinkageCell.cells.get(12);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(12, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType8()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(12, null, error);
            }
        }
        try {
            return (PunishmentPlayer) ((CallSite) cell.get()).getTarget().invokeExact(punishment);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType linkType8() {
        Class<?>[] parameters = new Class[] { Punishment.class };
        return MethodType.methodType(PunishmentPlayer.class, parameters);
    }

    /**
     * Slot 13; the innermost call of perform's first statement, and therefore the first site
     * perform runs.
     */
    private static Punishment linkCall12(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(13);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(13, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType5()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(13, null, error);
            }
        }
        try {
            return (Punishment) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 14; the second Punishment read in perform, evaluated only after the whole list chain
     * has completed.
     */
    private static Punishment linkCall13(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(14);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(14, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType5()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(14, null, error);
            }
        }
        try {
            return (Punishment) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 15, the final call of perform. linkType9 uses Void.TYPE, and invokeExact as a bare
     * statement is typed as returning void, so the two agree.
     */
    private static void linkCall14(PunishmentPlayer punishmentPlayer) {
        LinkageCell cell = LinkageCell.cells.get(15);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(15, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType9()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(15, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(punishmentPlayer);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType linkType9() {
        Class<?>[] parameters = new Class[] { PunishmentPlayer.class };
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 16; resolves the PunishmentPlayer handed to linkCall14.
     */
    private static PunishmentPlayer linkCall15(Punishment punishment) {
        LinkageCell cell = LinkageCell.cells.get(16);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(16, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType8()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(16, null, error);
            }
        }
        try {
            return (PunishmentPlayer) ((CallSite) cell.get()).getTarget().invokeExact(punishment);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 17; the innermost call of perform's second statement.
     */
    private static Punishment linkCall16(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(17);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(17, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType5()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(17, null, error);
            }
        }
        try {
            return (Punishment) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 18; backs getApiPlayer.
     */
    private static APIPlayer linkCall17(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(18);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(18, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType4()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(18, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Returns the player through slot 18; a kept linkage error surfaces here as an unchecked
     * throw.
     */
    public APIPlayer getApiPlayer() {
        return linkCall17(this);
    }

    /**
     * Slot 19; hashCode's read of the player.
     */
    private static APIPlayer linkCall18(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(19);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(19, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType4()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(19, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 20, typed (Object) to primitive int; hashCode calls it only for a non-null player.
     */
    private static int linkCall19(Object object) {
        LinkageCell cell = LinkageCell.cells.get(20);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(20, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType10()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(20, null, error);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(object);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Integer.TYPE is primitive int, which matches the (int) cast in linkCall19 and linkCall21.
     */
    private static MethodType linkType10() {
        Class<?>[] parameters = new Class[] { Object.class };
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Slot 21; hashCode's read of the punishment.
     */
    private static Punishment linkCall20(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(21);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(21, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType5()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(21, null, error);
            }
        }
        try {
            return (Punishment) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 22; the int hash of a non-null punishment in hashCode.
     */
    private static int linkCall21(Object object) {
        LinkageCell cell = LinkageCell.cells.get(22);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(22, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType10()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(22, null, error);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(object);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * True for any PunishmentDeleteAction, including subclasses, and false for null, since
     * instanceof is false for null.
     */
    public boolean canEqual(Object other) {
        return other instanceof PunishmentDeleteAction;
    }

    /**
     * Slot 23, typed (PunishmentDeleteAction, Object) to boolean; equals passes the other object
     * first and this second.
     */
    private static boolean linkCall22(PunishmentDeleteAction punishmentDeleteAction, Object object) {
        LinkageCell cell = LinkageCell.cells.get(23);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(23, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType11()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(23, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction, object);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType linkType11() {
        Class<?>[] parameters = new Class[] { PunishmentDeleteAction.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Starts from ints[0], which is 1, and for each field multiplies by ints[2] and adds either
     * that field's hash or ints[3] when it is null. With P = ints[2] and N = ints[3], two null
     * fields give (P + N)·P + N, and a player hashing to h with a null punishment gives (P + h)·P
     * + N. int overflow wraps silently.
     */
    @Override
    public int hashCode() {
        int result = ints[0];
        Object thisApiPlayer = linkCall18(this);
        result = result * ints[2] + (thisApiPlayer == null ? ints[3] : linkCall19(thisApiPlayer));
        Object thisPunishment = linkCall20(this);
        result = result * ints[2] + (thisPunishment == null ? ints[3] : linkCall21(thisPunishment));
        return result;
    }

    /**
     * Slot 24; equals' read of this object's player.
     */
    private static APIPlayer linkCall23(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(24);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(24, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType4()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(24, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 25; equals' read of the other object's player.
     */
    private static APIPlayer linkCall24(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(25);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(25, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType4()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(25, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 26, typed (Object, Object) to boolean; equals calls it only when this object's player
     * is non-null.
     */
    private static boolean linkCall25(Object object, Object other) {
        LinkageCell cell = LinkageCell.cells.get(26);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(26, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType12()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(26, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(object, other);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType linkType12() {
        Class<?>[] parameters = new Class[] { Object.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Slot 27; equals' read of this object's punishment.
     */
    private static Punishment linkCall26(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(27);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(27, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType5()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(27, null, error);
            }
        }
        try {
            return (Punishment) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 28; equals' read of the other object's punishment.
     */
    private static Punishment linkCall27(PunishmentDeleteAction punishmentDeleteAction) {
        LinkageCell cell = LinkageCell.cells.get(28);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(28, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType5()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(28, null, error);
            }
        }
        try {
            return (Punishment) ((CallSite) cell.get()).getTarget().invokeExact(punishmentDeleteAction);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 29, the last slot in LinkageCell.cells; compares punishments only when this side is
     * non-null.
     */
    private static boolean linkCall28(Object object, Object other) {
        LinkageCell cell = LinkageCell.cells.get(29);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(29, LinkageCell.link(linkHandle0(), MethodHandles.lookup(), "", linkType12()), null);
            }
            catch (LinkageError error) {
                cell = LinkageCell.keep(29, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(object, other);
        }
        catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Checks run in a fixed order: identity, type, the reverse check through linkCall22, the
     * player, then the punishment. Every mismatch returns ints[1] != 0, and only a full match
     * returns ints[0] != 0. Because the same field reads also feed hashCode, equal objects take
     * the same path there.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            // ints[0] is 1, so comparing an object with itself yields true without reading any
            // field.
            return ints[0] != 0;
        }
        // instanceof is false for null, so a null argument takes the mismatch return here.
        if (!(object instanceof PunishmentDeleteAction)) {
            return ints[1] != 0;
        }
        PunishmentDeleteAction punishmentDeleteAction = (PunishmentDeleteAction) object;
        // The check runs on the other object with this as its argument, following the canEqual
        // pattern, so a refusal from the other side ends the comparison.
        if (!linkCall22(punishmentDeleteAction, this)) {
            return ints[1] != 0;
        }
        Object thisApiPlayer = linkCall23(this);
        Object otherApiPlayer = linkCall24(punishmentDeleteAction);
        // Two null players match, a null and a non-null do not, and linkCall25 is consulted only
        // when this side's player is non-null.
        if (thisApiPlayer == null ? otherApiPlayer != null : !linkCall25(thisApiPlayer, otherApiPlayer)) {
            return ints[1] != 0;
        }
        Object thisPunishment = linkCall26(this);
        Object otherPunishment = linkCall27(punishmentDeleteAction);
        // The same null-safe rule as for the player, applied to the punishments through
        // linkCall28.
        if (thisPunishment == null ? otherPunishment != null : !linkCall28(thisPunishment, otherPunishment)) {
            return ints[1] != 0;
        }
        return ints[0] != 0;
    }

    // resolves a call site from its encoded descriptor: owner class, member name, kind and type
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String id, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The id is parsed as a decimal index into linkNames, and that descriptor is split on
            // strings[ints[5]], which String.split treats as a regular expression. The parts give
            // the owner class name, the member name, a marker whose length selects the handle
            // kind, and either a method descriptor or a classTable index.
            String[] parts = linkNames[Integer.parseInt(id)].split(strings[ints[5]]);
            // Class.forName resolves the name with this class's defining loader; an unknown name
            // throws ClassNotFoundException, which the catch below absorbs.
            Class<?> owner = Class.forName(parts[ints[1]]);
            String name = parts[ints[0]];
            MethodHandle methodHandle = null;
            // The marker's content is ignored; only its length matters. A length of ints[4] (2) or
            // less means a method, a larger length a field accessor.
            int kind = parts[ints[5]].length();
            if (kind <= ints[4]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[4]], PunishmentDeleteAction.class.getClassLoader());
                // A length of exactly 2 gives a virtual lookup, whose handle takes the receiver as
                // its first parameter; any shorter length gives a static lookup.
                methodHandle = kind == ints[4] ? lookup.findVirtual(owner, name, descriptor) : lookup.findStatic(owner, name, descriptor);
            } else {
                Class fieldType = classTable[Integer.parseInt(parts[ints[4]])];
                // Marker length ints[5] (3) selects an instance getter, ints[6] a static getter,
                // ints[7] an instance setter, and any other length a static setter.
                methodHandle = kind == ints[5] ? lookup.findGetter(owner, name, fieldType) : (kind == ints[6] ? lookup.findStaticGetter(owner, name, fieldType) : (kind == ints[7] ? lookup.findSetter(owner, name, fieldType) : lookup.findStaticSetter(owner, name, fieldType))
                );
            }
            // ConstantCallSite fixes the target permanently, which is why each linkCall method can
            // cache its site and never relink it.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            // Any exception, such as a bad index or a failed lookup, is printed and null is
            // returned; LinkageCell.link rejects a null result with a ClassCastException wrapped
            // in BootstrapMethodError.
            exception.printStackTrace();
            return null;
        }
    }

    // caches each linked call site, or the error raised while linking it
    private static final class LinkageCell {

        /**
         * One slot per call site: indices 0 to 29 each belong to exactly one method of the outer
         * class (slot 1 to linkHandle0, the others to linkCall0 through linkCall28), so the fixed
         * length of 30 must grow with any new site.
         */
        private static final AtomicReferenceArray<LinkageCell> cells;
        /**
         * The linked object, a CallSite or, in slot 1, a MethodHandle; it is null whenever error
         * is set.
         */
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(30);
        }

        LinkageCell(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet stores the new cell only while the slot is still empty, so concurrent
         * first calls settle on one cell. The returned cell is whatever the slot holds, which may
         * be another thread's cell and may carry that thread's error.
         */
        static LinkageCell keep(int index, Object object, LinkageError linkageError) {
            LinkageCell.cells.compareAndSet(index, null, new LinkageCell(object, linkageError));
            return LinkageCell.cells.get(index);
        }

        /**
         * Throws the kept error on every call, so linking is never retried once it has failed.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the handle with (lookup, name, type) and requires a CallSite whose target type
         * equals objectArray[2]. A different type throws WrongMethodTypeException, and a
         * non-CallSite result, null included, throws ClassCastException. Both are wrapped in
         * BootstrapMethodError, as is any other non-Error throwable, while Errors pass unchanged;
         * only Errors ever leave this method.
         */
        static Object link(MethodHandle methodHandle, Object... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (object instanceof CallSite) {
                    if (!((CallSite) object).getTarget().type().equals(objectArray[2])) {
                        throw new WrongMethodTypeException();
                    }
                } else {
                    throw new ClassCastException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters, the first being Lookup. It invokes the
         * handle and passes the result through an identity handle for the class in objectArray[2];
         * invoke, not invokeExact, casts the value to that class and throws ClassCastException,
         * wrapped as BootstrapMethodError, when it does not fit.
         */
        static Object constant(MethodHandle methodHandle, Object... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the exception type picks the error:
         * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError, each carrying the original message.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause becomes the exception's own cause when it has one, otherwise the exception
            // itself, so the original stack trace remains reachable.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        // rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to T is erased at runtime, so the original throwable leaves unchanged
            // whether checked or not. The method never returns normally; its RuntimeException
            // return type only lets callers write throw pass(...) to end a code path.
            throw (T) throwable;
        }
    }

}
